/*
 * Shows file attachments in a RecyclerView, one item per file with its name and a type icon.
 * Tapping the name passes the file's id and name to the Listener, but only when the id is
 * non-empty. VanBanRecyclerAdapter builds one of these for each document row and hands the same
 * listener to all of them.
 */
package vn.alleren.ioffice.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import vn.alleren.ioffice.R;
import vn.alleren.ioffice.models.File_Attachment;

public class TaiLieuDinhKemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<File_Attachment> data;
    private Context context;
    public interface Listener{
        /**
         * Gets the id and display name of the file whose name was tapped.
         */
        void cmdDownFile(String fileId,String fileName);
    }

    private LayoutInflater mLayoutInflater;
    private Listener mListener;
    public TaiLieuDinhKemAdapter(Context context, List<File_Attachment> data,Listener listener){
        this.context =context;
        this.data = data;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mListener = listener;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent so the RecyclerView's layout parameters apply, with
        // attachToRoot false because RecyclerView attaches the view itself.
        View view = mLayoutInflater.inflate(R.layout.item_file_dinhkem,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        File_Attachment model = data.get(position);
        // The cast is sound because onCreateViewHolder only ever creates this adapter's
        // ViewHolder.
        ViewHolder viewHolder = (ViewHolder)holder;
        viewHolder.lbl_ten.setText(model.getFilename());
        // Only four MIME types pick an icon; any other or null type shows the document icon, not
        // the recycled holder's previous image.
        viewHolder.img.setImageDrawable(context.getDrawable(R.drawable.icon_doc));
        if(model.getExtension() != null){
            if(model.getExtension().equals("application/pdf")){
                viewHolder.img.setImageDrawable(context.getDrawable(R.drawable.icon_pdf));
            }
            if(model.getExtension().equals("application/msword")){
                viewHolder.img.setImageDrawable(context.getDrawable(R.drawable.icon_doc));
            }
            if(model.getExtension().equals("application/vnd.ms-excel")){
                viewHolder.img.setImageDrawable(context.getDrawable(R.drawable.icon_doc));
            }
            if(model.getExtension().equals("image/png")){
                viewHolder.img.setImageDrawable(context.getDrawable(R.drawable.icon_doc));
            }
        }
        // Set on every bind, capturing this position's model, so a reused holder downloads the
        // file it now shows.
        viewHolder.lbl_ten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cmdDownFile(model.getId(),model.getFilename());
            }
        });
    }
    /**
     * An empty id stops the call here, so the listener only ever sees files that have an id; a
     * null listener also stops it.
     */
    private void cmdDownFile(String fileId,String fileName){
        if(fileId.isEmpty()==false){
            if(mListener != null){
                mListener.cmdDownFile(fileId,fileName);
            }
        }
    }
    @Override
    public int getItemCount() {
        // A null list gives zero items, so a document with no file list shows an empty strip.
        return data != null ? data.size():0;
    }
    class ViewHolder extends RecyclerView.ViewHolder{
        ImageView img;
        TextView lbl_ten;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.img = itemView.findViewById(R.id.img);
            this.lbl_ten = itemView.findViewById(R.id.lbl_ten);
        }
    }

}
