/*
 * Binds the document list to a RecyclerView. Each row shows a selection icon, a star for the mark
 * flag, place and issue date, subject, number, priority, due date and status, and a horizontal
 * list of the document's attachments. Row taps, long presses and the options button go to Listener
 * with the row's position. The star tap goes to cmdUpdateMark. Attachment name taps go to the
 * separate file listener. updateData replaces the list and redraws all rows.
 */
package vn.alleren.ioffice.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import vn.alleren.ioffice.R;
import vn.alleren.ioffice.contants.DoKhan;
import vn.alleren.ioffice.contants.TrangThaiVB;
import vn.alleren.ioffice.document.DocumentModel;
import vn.alleren.ioffice.util.DateUtils;

public class VanBanRecyclerAdapter extends RecyclerView.Adapter<VanBanRecyclerAdapter.ViewHolder> {

    /**
     * Handed to every nested file adapter, so a tap on a file name asks the screen to download it.
     */
    private TaiLieuDinhKemAdapter.Listener fileAdapterListener;
    private LayoutInflater mLayoutInflater;
    private List<DocumentModel> data;
    private Context context;
    /**
     * Each callback gets the row position and the view that was touched. cmdUpdateMark is called
     * with a null view.
     */
    public interface Listener{
        void cmdShowMenu(int pos, View view);
        void cmdLongCLick(int pos,View view);
        void cmdUpdateFav(int pos,View view);
        void cmdClickItem(int pos,View view);
        void cmdUpdateMark(int pos,View view);
    }
    /**
     * May be null; every forwarding helper checks it before calling.
     */
    private Listener listener;

    public VanBanRecyclerAdapter(Context context,List<DocumentModel> data,Listener listener,TaiLieuDinhKemAdapter.Listener fileAdapterListener){
        this.context = context;
        this.data = data;
        this.listener = listener;
        this.fileAdapterListener = fileAdapterListener;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list reference and redraws every row.
     */
    public void updateData(List<DocumentModel> data){
        this.data = data;
        notifyDataSetChanged();
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_vanban,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Returning false leaves the long press unconsumed, so the view's normal click handling
        // can still follow it.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The position is read when the event happens, not when the row was bound, so it
                // matches the row's current place in the layout.
                cmdLongCLick(holder.getLayoutPosition(),view);
                return false;
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cmdClickItem(holder.getLayoutPosition(),view);
            }
        });
        holder.btn_show_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cmdShowMenu(holder.getLayoutPosition(),view);
            }
        });
        holder.btn_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cmdUpdateFav(holder.getLayoutPosition(),view);
            }
        });

        DocumentModel model = data.get(position);
        // The selection flag decides the avatar image: the check icon when selected, the document
        // icon otherwise.
        if(model.bSelected == true){
            holder.img.setImageDrawable(context.getDrawable(R.drawable.icn_item_selected));
        }
        else{
            holder.img.setImageDrawable(context.getDrawable(R.drawable.ic_vbd));
        }

        // A null mark counts as unmarked, so the star shows unchecked.
        if(model.getMark() != null && model.getMark() ==true){
            holder.btn_fav.setImageDrawable(context.getDrawable(R.drawable.icon_start_checked));
        }
        else{
            holder.btn_fav.setImageDrawable(context.getDrawable(R.drawable.icon_start_uncheck));
        }
        // This replaces the star listener set above, so a star tap reaches cmdUpdateMark with the
        // position captured at this bind and a null view, not cmdUpdateFav.
        holder.btn_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.cmdUpdateMark(position,null);
                }
            }
        });
        //Note set adapter file
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
        // A new file adapter and a horizontal layout manager are made on every bind. The nested
        // list always shows this document's files, even when the holder is reused.
        TaiLieuDinhKemAdapter taiLieuDinhKemAdapter = new TaiLieuDinhKemAdapter(context,data.get(position).getArrFile(),fileAdapterListener);
        holder.recyclerView.setAdapter(taiLieuDinhKemAdapter);
        holder.recyclerView.setLayoutManager(linearLayoutManager);

        // Place and issue date are blank without promulgation info, so a recycled row never
        // shows those of another document.
        if(model.getDocument().getPromulgationInfo()!=null){
            holder.lbl_title.setText(model.getDocument().getPromulgationInfo().getPlace());
            holder.lbl_ngaybanhanh_1.setText(DateUtils.convertDateServer(model.getDocument().getPromulgationInfo().getDate()));
        }
        else{
            holder.lbl_title.setText("");
            holder.lbl_ngaybanhanh_1.setText("");
        }
        holder.lbl_detail.setText(model.getDocument().getSubject());
        holder.lbl_sohieu_1.setText(model.getDocument().getSid());
        // Priority and status are narrowed to ints and turned into label text by DoKhan and
        // TrangThaiVB.
        holder.lbl_dokhan_1.setText(DoKhan.converString(model.getDocument().getPriority().intValue()));
        // The due date is formatted the same way as the issue date above.
        holder.txt_ngaytao.setText(DateUtils.convertDateServer(model.getDueDate()));
        holder.lbl_trangthaivb.setText(TrangThaiVB.converString(model.getStatus().intValue()));
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty RecyclerView instead of an exception.
        return data != null ? data.size() : 0;
    }
    /**
     * These helpers forward row events to the listener and do nothing when it is null.
     */
    private void cmdShowMenu(int pos, View view){
        if(listener!= null){
            listener.cmdShowMenu(pos,view);
        }
    }
    private void cmdLongCLick(int pos,View view){
        if(listener != null){
            listener.cmdLongCLick(pos,view);
        }
    }
    private void cmdUpdateFav(int pos,View view){
        if(listener != null){
            listener.cmdUpdateFav(pos,view);
        }
    }
    private void cmdClickItem(int pos,View view){
        if(listener != null){
            listener.cmdClickItem(pos,view);
        }
    }




    /**
     * Caches the row's child views, including the nested attachment RecyclerView, which each bind
     * fills with a new adapter.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        ImageButton btn_show_options;
        RecyclerView recyclerView;
        CircleImageView img;
        ImageButton btn_fav ;
        TextView lbl_title;
        TextView lbl_detail;
        TextView lbl_sohieu_1;
        TextView lbl_ngaybanhanh_1;
        TextView lbl_dokhan_1;
        TextView txt_ngaytao;
        TextView lbl_trangthaivb;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.btn_show_options = itemView.findViewById(R.id.btn_show_options);
            this.recyclerView = itemView.findViewById(R.id.list_tailieu);
            this.img = itemView.findViewById(R.id.img);
            this.btn_fav = itemView.findViewById(R.id.btn_fav);
            this.lbl_title = itemView.findViewById(R.id.lbl_title);
            this.lbl_detail = itemView.findViewById(R.id.lbl_detail);
            this.lbl_sohieu_1 = itemView.findViewById(R.id.lbl_sohieu_1);
            this.lbl_ngaybanhanh_1 = itemView.findViewById(R.id.lbl_ngaybanhanh_1);
            this.lbl_dokhan_1 = itemView.findViewById(R.id.lbl_dokhan_1);
            this.txt_ngaytao = itemView.findViewById(R.id.txt_ngaytao);
            this.lbl_trangthaivb = itemView.findViewById(R.id.lbl_trangthaivb);
        }
    }
}
