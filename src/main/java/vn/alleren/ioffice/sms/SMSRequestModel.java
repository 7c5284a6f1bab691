package vn.alleren.ioffice.sms;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Request body for sendMessage. The compose and forward screens build the JSON and Gson binds it
 * here, so every key they build needs a field, or it is dropped from the request.
 */
public class SMSRequestModel {
    @SerializedName("type")
    @Expose
    private Integer type;
    @SerializedName("content")
    @Expose
    private String content;
    /**
     * No setters or constructors anywhere here, so Gson's reflection is the only thing that fills
     * these fields.
     */
    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("sender")
    @Expose
    private User sender;
    @SerializedName("receiver")
    @Expose
    private Receiver receiver;

    /**
     * Whole agencies and single users, plus every chosen user's phone numbers.
     */
    public static class Receiver {
        @SerializedName("user")
        @Expose
        private List<User> user;
        @SerializedName("agency")
        @Expose
        private List<Agency> agency;
        /**
         * This is a flat list beside user and agency. Each User also carries its own phoneNumber
         * list.
         */
        @SerializedName("phoneNumber")
        @Expose
        private List<String> phoneNumber;

        public List<User> getUser() {
            return user;
        }

        public List<Agency> getAgency() {
            return agency;
        }
    }

    /**
     * Serves both as the sender and as each receiver user.
     */
    public static class User {
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("fullname")
        @Expose
        private String fullname;
        @SerializedName("phoneNumber")
        @Expose
        private List<String> phoneNumber;

        public String getId() {
            return id;
        }

        public String getFullname() {
            return fullname;
        }

        public List<String> getPhoneNumber() {
            return phoneNumber;
        }
    }

    /**
     * An agency's name is a list of names per language.
     */
    public static class Agency {
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("name")
        @Expose
        private List<Name> name;

        public List<Name> getName() {
            return name;
        }
    }

    /**
     * One entry of an agency's name list, tagged with its languageId.
     */
    public static class Name {
        @SerializedName("languageId")
        @Expose
        private Integer languageId;
        @SerializedName("name")
        @Expose
        private String name;

        public String getName() {
            return name;
        }
    }
}
