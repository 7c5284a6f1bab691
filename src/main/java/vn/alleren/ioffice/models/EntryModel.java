package vn.alleren.ioffice.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of an id/name reference, such as a message's tag.
 */
public class EntryModel {
    /**
     * There are no setters. Gson writes these fields directly.
     */
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
