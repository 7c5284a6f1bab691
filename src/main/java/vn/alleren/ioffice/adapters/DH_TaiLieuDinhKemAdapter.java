/*
 * Lists file attachments in a ListView, one row per file with its name, formatted size, a type
 * icon and a delete button. Each row's views are looked up once and kept in a ViewHolder stored as
 * the row's tag, so recycled rows skip the lookups. Tapping delete passes the file's id to the
 * Listener, if there is one. The caller can swap in a new list with updateData.
 */
package vn.alleren.ioffice.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import vn.alleren.ioffice.R;
import vn.alleren.ioffice.models.File_Attachment;
import vn.alleren.ioffice.util.Utility;

public class DH_TaiLieuDinhKemAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<File_Attachment> data;
    /**
     * May be null; cmdChooseItem then drops delete taps without error.
     */
    private Listener listener;
    public interface Listener{
        void ChooseItem(View view,String fileID);
    }
    public DH_TaiLieuDinhKemAdapter(Context context,List<File_Attachment> data,Listener listener){
        this.context = context;
        this.data = data;
        this.listener = listener;
        layoutInflater = LayoutInflater.from(context);
    }
    /**
     * Keeps the given list reference rather than a copy and redraws every row; a null list is
     * allowed because getCount reports zero rows for it.
     */
    public void updateData(List<File_Attachment> data){
        this.data = data;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return data != null ? data.size():0;
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the row position, so ids change when the list changes.
        return i;
    }
    /**
     * Holds the row's child views, found once when the row is inflated, so rebinding a recycled
     * row does no findViewById calls.
     */
    class ViewHolder{
        TextView lbl_title;
        ImageView img;
        TextView lbl_size;
        ImageButton btn_delete;
        public ViewHolder(View rootView) {
            this.lbl_title = rootView.findViewById(R.id.lbl_title);
            this.img = rootView.findViewById(R.id.img);
            this.lbl_size = rootView.findViewById(R.id.lbl_size);
            this.btn_delete = rootView.findViewById(R.id.btn_delete);
        }
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        View rowview = view;
        // ListView passes a previously used row back as view when it has one; only a fresh row is
        // inflated and given a holder.
        if(rowview == null){
            // Inflated with no parent, so the layout parameters on the row's root in XML are not
            // applied from a parent here.
            rowview = layoutInflater.inflate(R.layout.item_dh_tailieu,null);
            holder = new ViewHolder(rowview);
            rowview.setTag(holder);
        }else{
            holder = (ViewHolder)rowview.getTag();
        }

        File_Attachment model = data.get(i);

        holder.lbl_title.setText(model.getFilename());
        // The size is narrowed to an int before Utility formats it as text.
        holder.lbl_size.setText(Utility.getStringSize(model.getSize().intValue()));

        // The icon is only picked for the four listed MIME types; any other type, or a null one,
        // shows the document icon rather than whatever the recycled row last showed.
        holder.img.setImageDrawable(context.getDrawable(R.drawable.icon_doc));
        if(model.getExtension() != null){
            if(model.getExtension().equals("application/pdf")){
                holder.img.setImageDrawable(context.getDrawable(R.drawable.icon_pdf));
            }
            if(model.getExtension().equals("application/msword")){
                holder.img.setImageDrawable(context.getDrawable(R.drawable.icon_doc));
            }
            if(model.getExtension().equals("application/vnd.ms-excel")){
                holder.img.setImageDrawable(context.getDrawable(R.drawable.icon_doc));
            }
            if(model.getExtension().equals("image/png")){
                holder.img.setImageDrawable(context.getDrawable(R.drawable.icon_doc));
            }
        }
        // A new listener is set on each bind, so a recycled row reports the id of the file it
        // shows now, not the one it showed before.
        holder.btn_delete.setOnClickListener((v)->{
            cmdChooseItem(v,model.getId());
        });
        return rowview;
    }
    /**
     * Forwards the tapped button and the file id; a null listener makes this do nothing.
     */
    private void cmdChooseItem(View view,String fId){
        if(listener != null){
            listener.ChooseItem(view,fId);
        }
    }
}
