package vn.alleren.ioffice.models;

import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of an attached file. extension holds the file's MIME type. A file picked on the
 * device but not yet uploaded has bLocal set and its uri; both stay out of the JSON.
 */
public class File_Attachment {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("filename")
    @Expose
    private String filename;
    /**
     * Boxed, so it is null when the server omits it.
     */
    @SerializedName("size")
    @Expose
    private Integer size;
    /**
     * Holds a MIME type such as "application/pdf", not a dotted file name ending.
     */
    @SerializedName("extension")
    @Expose
    private String extension;

    /**
     * transient keeps both out of Gson, so a parsed attachment is never local and has no uri.
     */
    public transient boolean bLocal = false;
    public transient Uri uri;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
