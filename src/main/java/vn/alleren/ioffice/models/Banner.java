package vn.alleren.ioffice.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Home carousel settings: image file ids and the seconds each is shown.
 */
public class Banner {
    @SerializedName("images")
    @Expose
    private List<String> images;
    /**
     * Seconds per image. Null when the key is missing.
     */
    @SerializedName("time")
    @Expose
    private Integer time;

    /**
     * Entries are file ids. The list is null when the key is missing.
     */
    public List<String> getImages() {
        return images;
    }

    public Integer getTime() {
        return time;
    }
}
