package vn.alleren.ioffice.schedule;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of one schedule entry. bExpand is the list row's attendee expansion only.
 */
public class ScheduleResponse {
    @SerializedName("id")
    @Expose
    private String id;
    /**
     * Reuses the request's Time, so entries read back in the same timestamp format.
     */
    @SerializedName("time")
    @Expose
    private ScheduleRequest.Time time;
    @SerializedName("content")
    @Expose
    private String content;
    /**
     * Null when the entry has no extra fields. Entries are told apart by key, not by position.
     */
    @SerializedName("other")
    @Expose
    private List<ScheduleRequest.Other> other;
    @SerializedName("creator")
    @Expose
    private ScheduleRequest.Person creator;

    /**
     * transient and never parsed, so every loaded entry starts collapsed and a reload collapses it
     * again.
     */
    private transient boolean bExpand = false;

    public String getId() {
        return id;
    }

    public ScheduleRequest.Time getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public List<ScheduleRequest.Other> getOther() {
        return other;
    }

    public ScheduleRequest.Person getCreator() {
        return creator;
    }

    public boolean getbExpand() {
        return bExpand;
    }

    /**
     * Flips the row between showing two attendees and showing all of them.
     */
    public void toggleExpand() {
        bExpand = !bExpand;
    }
}
