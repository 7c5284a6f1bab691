package vn.alleren.ioffice.schedule;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Request body for createSchedule. The create screens build the JSON and Gson binds it here, so
 * every key they build needs a field, or it is dropped from the request.
 */
public class ScheduleRequest {
    @SerializedName("type")
    @Expose
    private Type type;
    @SerializedName("year")
    @Expose
    private Integer year;
    @SerializedName("week")
    @Expose
    private Integer week;
    @SerializedName("time")
    @Expose
    private Time time;
    @SerializedName("content")
    @Expose
    private String content;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("agency")
    @Expose
    private Person agency;
    @SerializedName("owner")
    @Expose
    private Person owner;
    @SerializedName("other")
    @Expose
    private List<Other> other;
    @SerializedName("creator")
    @Expose
    private Person creator;

    /**
     * Carries only a numeric id. It has no getter because it is only sent.
     */
    public static class Type {
        @SerializedName("id")
        @Expose
        private Integer id;
    }

    /**
     * Server timestamps such as "2024-03-05T08:30:00.000+0700".
     */
    public static class Time {
        /**
         * Matches the SimpleDateFormat pattern yyyy-MM-dd'T'HH:mm:ss.SSSZ. Z reads an offset like
         * +0700, which has no colon.
         */
        @SerializedName("from")
        @Expose
        private String from;
        @SerializedName("to")
        @Expose
        private String to;

        public String getFrom() {
            return from;
        }
    }

    /**
     * An agency or a user by id; fullname is set for users only.
     */
    public static class Person {
        @SerializedName("id")
        @Expose
        private String id;
        /**
         * Null for an agency, so Gson leaves it out of the request.
         */
        @SerializedName("fullname")
        @Expose
        private String fullname;

        public String getId() {
            return id;
        }
    }

    /**
     * Extra field of an entry: key "thanh-phan" (attendees) or "dia-diem" (place).
     */
    public static class Other {
        /**
         * None of these fields has a setter. Gson fills them from the JSON the create screens
         * build.
         */
        @SerializedName("order")
        @Expose
        private Integer order;
        @SerializedName("key")
        @Expose
        private String key;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("value")
        @Expose
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
