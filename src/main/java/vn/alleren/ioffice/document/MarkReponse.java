/*
 * Request body for the mark update, which Gson serializes as a single "mark" boolean field.
 */
package vn.alleren.ioffice.document;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MarkReponse{

    @Expose
    @SerializedName("mark")
    private Boolean mark;
    public  MarkReponse(boolean mark){
        this.mark = mark;
    }
}
