/*
 * Gson-mapped wrapper that reads a JSON "content" array into a list of ExecutiveType; the list
 * stays null when the key is absent.
 */
package vn.alleren.ioffice.executive;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DieuHanh_LoaiThongTinContain {
    @SerializedName("content")
    @Expose
    private List<ExecutiveType> content = null;

    public List<ExecutiveType> getContent() {
        return content;
    }

    public void setContent(List<ExecutiveType> content) {
        this.content = content;
    }
}
