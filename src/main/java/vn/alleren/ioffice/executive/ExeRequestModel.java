package vn.alleren.ioffice.executive;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import vn.alleren.ioffice.models.EntryModel;
import vn.alleren.ioffice.models.File_Attachment;

/**
 * Request body for createExecute. Fragment_Exe_Create builds the JSON and Gson binds it here, so
 * every key it builds needs a field, or it is dropped from the request.
 */
public class ExeRequestModel {
    /**
     * Fields left null are omitted by Gson's default serialization, so an unset key is absent
     * rather than null.
     */
    @SerializedName("type")
    @Expose
    private Integer type;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("tag")
    @Expose
    private EntryModel tag;
    @SerializedName("content")
    @Expose
    private String content;
    @SerializedName("attachment")
    @Expose
    private List<File_Attachment> attachment;
    @SerializedName("referenceDocument")
    @Expose
    private List<EntryModel> referenceDocument;
    @SerializedName("sms")
    @Expose
    private Boolean sms;
    @SerializedName("email")
    @Expose
    private Boolean email;
    @SerializedName("creator")
    @Expose
    private Creator creator;
    @SerializedName("parent")
    @Expose
    private EntryModel parent;
    @SerializedName("receiver")
    @Expose
    private List<Receiver> receiver;

    /**
     * A user as messages name it; the account is sent only for the creator.
     */
    public static class Creator {
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("fullname")
        @Expose
        private String fullname;
        /**
         * Account has no getters and is only sent. A receiver's user leaves it null, so the user
         * goes without an account.
         */
        @SerializedName("account")
        @Expose
        private Account account;

        public String getId() {
            return id;
        }

        public String getFullname() {
            return fullname;
        }
    }

    /**
     * Carried only inside Creator.
     */
    public static class Account {
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("username")
        @Expose
        private String username;
    }

    /**
     * status 1 means the receiver has seen the message; the server sets it.
     */
    public static class Receiver {
        @SerializedName("user")
        @Expose
        private Creator user;
        @SerializedName("status")
        @Expose
        private Integer status;

        /**
         * The user is the same Creator shape the creator uses.
         */
        public Creator getUser() {
            return user;
        }

        public Integer getStatus() {
            return status;
        }
    }
}
