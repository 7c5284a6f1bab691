/*
 * Gson data model for one executive entry, with each field bound to a JSON key by @SerializedName.
 * Both adapters read it: the list rows use id, title, content, attachments, receivers and created
 * date, and the detail view also uses tag and sent date. Dates stay as server strings and are
 * converted by DateUtils only at display time, and receiver and creator reuse nested types from
 * ExeRequestModel.
 */
package vn.alleren.ioffice.executive;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import vn.alleren.ioffice.models.EntryModel;
import vn.alleren.ioffice.models.File_Attachment;

public class ExeResponeModel {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("tag")
    @Expose
    private EntryModel tag;
    @SerializedName("title")
    @Expose
    private String title;
    /**
     * Holds HTML-marked text; both adapters render it with Html.fromHtml.
     */
    @SerializedName("content")
    @Expose
    private String content;
    @SerializedName("attachment")
    @Expose
    private List<File_Attachment> attachment = null;
    @SerializedName("receiver")
    @Expose
    private List<ExeRequestModel.Receiver> receiver = null;
    @SerializedName("creator")
    @Expose
    private ExeRequestModel.Creator creator;
    @SerializedName("mark")
    @Expose
    private Boolean mark;
    @SerializedName("type")
    @Expose
    private Integer type;
    @SerializedName("sentDate")
    @Expose
    private String sentDate;
    @SerializedName("createdDate")
    @Expose
    private String createdDate;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setTag(EntryModel tag) {
        this.tag = tag;
    }

    public EntryModel getTag() {
        return tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setAttachment(List<File_Attachment> attachment) {
        this.attachment = attachment;
    }

    public List<File_Attachment> getAttachment() {
        return attachment;
    }

    public void setReceiver(List<ExeRequestModel.Receiver> receiver) {
        this.receiver = receiver;
    }

    public List<ExeRequestModel.Receiver> getReceiver() {
        return receiver;
    }

    public void setCreator(ExeRequestModel.Creator creator) {
        this.creator = creator;
    }

    public ExeRequestModel.Creator getCreator() {
        return creator;
    }

    public void setMark(Boolean mark) {
        this.mark = mark;
    }

    public Boolean getMark() {
        return mark;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
    }

    public void setSentDate(String sentDate) {
        this.sentDate = sentDate;
    }

    public String getSentDate() {
        return sentDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getCreatedDate() {
        return createdDate;
    }
}
