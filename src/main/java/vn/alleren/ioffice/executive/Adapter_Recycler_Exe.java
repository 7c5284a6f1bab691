/*
 * RecyclerView adapter that shows a list of executive entries, one row per entry, inflated from
 * item_dieu_hanh. Each bind fills the row with the receivers' names joined by commas, the title,
 * the HTML content, the converted created date, and a horizontal nested list of the entry's
 * attachments. A tap on the row or on its options button passes the entry's id and the tapped view
 * to the Listener, and nothing happens if no listener was given.
 */
package vn.alleren.ioffice.executive;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import vn.alleren.ioffice.R;
import vn.alleren.ioffice.adapters.TaiLieuDinhKemAdapter;
import vn.alleren.ioffice.models.File_Attachment;
import vn.alleren.ioffice.util.DateUtils;

public class Adapter_Recycler_Exe extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Held by reference, not copied, so getItemCount and onBindViewHolder read the caller's list
     * directly, and a change to it shows only after a notify call.
     */
    private List<ExeResponeModel> data;
    private LayoutInflater mLayoutInflater;
    /**
     * May be null; cmdShowMenu and cmdClickItem check it before forwarding.
     */
    private Listener listener;
    private TaiLieuDinhKemAdapter.Listener fileAdapterListener;


    public Adapter_Recycler_Exe(Context context, List<ExeResponeModel> data, Listener listener) {
        this.context = context;
        this.data = data;
        this.listener = listener;
        mLayoutInflater = LayoutInflater.from(context);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_dieu_hanh, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Click listeners are set again on every bind, so a recycled holder forwards the id of the
        // entry bound now, not the one it first showed.
        ExeResponeModel entry = data.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cmdClickItem(entry.getId(),view);
            }
        });
        viewHolder.btn_show_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cmdShowMenu(entry.getId(),view);
            }
        });
        // Each bind makes a new horizontal layout manager and a new attachment adapter for the
        // nested list, so the files always match this row's entry.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        // Starts empty, so an entry with a null or empty receiver list shows a blank name.
        String mName = "";

        List<File_Attachment> mFileList = new ArrayList<>();
        // With no attachments the list stays empty, so a recycled row shows none of the previous
        // entry's files.
        if (entry.getAttachment() != null) {
            mFileList.addAll(entry.getAttachment());
        }
        TaiLieuDinhKemAdapter taiLieuDinhKemAdapter = new TaiLieuDinhKemAdapter(context, mFileList,fileAdapterListener);
        viewHolder.recyclerView.setAdapter(taiLieuDinhKemAdapter);
        viewHolder.recyclerView.setLayoutManager(linearLayoutManager);

        // Joins every receiver's full name with ", ", so receivers named A, B and C give "A, B,
        // C", and a single receiver gives just "A".
        if(entry.getReceiver()!= null && !entry.getReceiver().isEmpty()){
            mName = entry.getReceiver().get(0).getUser().getFullname();
            for (int index = 1; index < entry.getReceiver().size(); index++){
                mName = mName + ", "+entry.getReceiver().get(index).getUser().getFullname();
            }
        }
        viewHolder.lbl_name.setText(mName);
        viewHolder.lbl_title.setText(entry.getTitle());
        // Content is parsed as HTML, so its tags render as styling rather than as text.
        viewHolder.lbl_detail.setText(Html.fromHtml(entry.getContent()));
        viewHolder.txt_date.setText(DateUtils.convertDateServer2(entry.getCreatedDate()));
    }

    /**
     * Forwards the entry id and the tapped options button to the listener.
     */
    private void cmdShowMenu(String id, View view) {
        if (listener!=null){
            listener.cmdShowMenu(id,view);
        }
    }

    private void cmdClickItem(String id, View view) {
        if (listener!=null){
            listener.cmdClickItem(id,view);
        }
    }

    @Override
    public int getItemCount() {
        // The count is read from the live list on each call.
        return data.size();
    }


    /**
     * Looks up the row's views once when the row is inflated, so binding only sets their contents.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        TextView lbl_name, lbl_title, lbl_detail,txt_date;
        ImageButton btn_show_options;
        public ViewHolder(View itemView) {
            super(itemView);
            btn_show_options = itemView.findViewById(R.id.btn_show_options);
            recyclerView = itemView.findViewById(R.id.list_tailieu);
            lbl_name = itemView.findViewById(R.id.lbl_name);
            lbl_title = itemView.findViewById(R.id.lbl_title);
            lbl_detail = itemView.findViewById(R.id.lbl_detail);
            txt_date = itemView.findViewById(R.id.txt_date);

        }
    }


    /**
     * Both callbacks receive the id of the entry that was tapped and the view that was touched.
     */
    public interface Listener {
        void cmdShowMenu(String id,View view);
        void cmdClickItem(String id,View view);
    }
}
