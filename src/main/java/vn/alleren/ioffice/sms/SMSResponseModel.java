/*
 * Gson binds the server's JSON for a sent conversation into this model by the serialized field
 * names; the getters only read those bound values. Each SMS entry reuses the request model's
 * Receiver, so sent and received messages share one receiver shape.
 */
package vn.alleren.ioffice.sms;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of one sent conversation; each sms entry holds the receivers it went to.
 */
public class SMSResponseModel {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("content")
    @Expose
    private String content;
    @SerializedName("createdDate")
    @Expose
    private String createdDate;
    @SerializedName("sms")
    @Expose
    private List<SMS> sms;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public List<SMS> getSms() {
        return sms;
    }

    /**
     * One send inside the conversation; its receiver carries the users, agencies and phone
     * numbers.
     */
    public static class SMS {
        @SerializedName("receiver")
        @Expose
        private SMSRequestModel.Receiver receiver;

        public SMSRequestModel.Receiver getReceiver() {
            return receiver;
        }
    }
}
