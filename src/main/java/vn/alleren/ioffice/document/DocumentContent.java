package vn.alleren.ioffice.document;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of one page of the document forwarding search.
 */
public class DocumentContent {
    @SerializedName("content")
    @Expose
    private List<DocumentModel> content;

    /**
     * Null when the response has no content key, because Gson leaves the field unset.
     */
    public List<DocumentModel> getContent() {
        return content;
    }
}
