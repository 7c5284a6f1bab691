/*
 * Gson fills these fields from JSON by their SerializedName keys, nesting Document and, inside it,
 * PromulgationInfo. setMark is the only setter, so mark is the one value the app changes after
 * parsing.
 */
package vn.alleren.ioffice.document;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import vn.alleren.ioffice.models.File_Attachment;

/**
 * Gson model of a document forwarded to the user: the document itself, the forwarding's status,
 * due date, star mark and attachments. bSelected is the list's selection state only.
 */
public class DocumentModel {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("document")
    @Expose
    private Document document;
    /**
     * Boxed, so a missing key leaves null rather than 0; callers must check for null before
     * unboxing.
     */
    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("dueDate")
    @Expose
    private String dueDate;
    /**
     * Null when the server omits it, which is distinct from false.
     */
    @SerializedName("mark")
    @Expose
    private Boolean mark;
    @SerializedName("attachment")
    @Expose
    private List<File_Attachment> arrFile;

    /**
     * transient keeps it out of Gson parsing and output, so every parsed item starts unselected.
     */
    public transient boolean bSelected = false;

    public String getId() {
        return id;
    }

    public Document getDocument() {
        return document;
    }

    public Integer getStatus() {
        return status;
    }

    public String getDueDate() {
        return dueDate;
    }

    public Boolean getMark() {
        return mark;
    }

    public void setMark(Boolean mark) {
        this.mark = mark;
    }

    public List<File_Attachment> getArrFile() {
        return arrFile;
    }

    public static class Document {
        @SerializedName("sid")
        @Expose
        private String sid;
        @SerializedName("subject")
        @Expose
        private String subject;
        /**
         * Holds the int that DoKhan.converString labels for values 1 to 4; check it for null
         * before unboxing.
         */
        @SerializedName("priority")
        @Expose
        private Integer priority;
        @SerializedName("promulgationInfo")
        @Expose
        private PromulgationInfo promulgationInfo;

        public String getSid() {
            return sid;
        }

        public String getSubject() {
            return subject;
        }

        public Integer getPriority() {
            return priority;
        }

        public PromulgationInfo getPromulgationInfo() {
            return promulgationInfo;
        }
    }

    public static class PromulgationInfo {
        @SerializedName("place")
        @Expose
        private String place;
        /**
         * Kept as the raw string from the JSON; no date parsing happens here.
         */
        @SerializedName("date")
        @Expose
        private String date;

        public String getPlace() {
            return place;
        }

        public String getDate() {
            return date;
        }
    }
}
