/*
 * Adapter that shows one executive entry as a list with one row per receiver, inflated from
 * item_dh_chitiet. Every row repeats the entry's tag name, HTML content, sent date and
 * attachments, and adds its own receiver's name, a summary of the first receiver plus a count of
 * the others, and lists of receivers with status 1 and with any other status. curSelectExpand and
 * bExpand are shared by all rows: the expand button changes them through toogleItem, and each bind
 * reads them to show or hide that section, so at most one row is open. setData swaps the whole
 * model and rebinds, and the options button reports only the tapped view to the Listener.
 */
package vn.alleren.ioffice.executive;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import vn.alleren.ioffice.R;
import vn.alleren.ioffice.adapters.TaiLieuDinhKemAdapter;
import vn.alleren.ioffice.util.DateUtils;

public class Apdater_Recycler_ExeInfo extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ExeResponeModel data;
    private LayoutInflater mLayoutInflater;
    private Listener listener;
    /**
     * Index of the row last chosen for expansion, -1 until the first tap.
     */
    private int curSelectExpand = -1;
    /**
     * Whether the row at curSelectExpand is open; it has no meaning while curSelectExpand is -1.
     */
    private boolean bExpand = false;
    /**
     * Passed to every attachment adapter created in onBindViewHolder.
     */
    private  TaiLieuDinhKemAdapter.Listener fileAdapterListener;

    public Apdater_Recycler_ExeInfo(Context context, ExeResponeModel data, Listener listener,TaiLieuDinhKemAdapter.Listener fileAdapterListener) {
        this.context = context;
        this.data = data;
        this.listener = listener;
        this.fileAdapterListener = fileAdapterListener;
        mLayoutInflater = LayoutInflater.from(context);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_dh_chitiet, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Replaces the model and rebinds all rows, so the row count is read again from the new
     * receiver list. The expansion state is kept, so the same row index stays open after the swap.
     */
    public void setData(ExeResponeModel exeResponeModel){
        this.data = exeResponeModel;
       notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        TaiLieuDinhKemAdapter taiLieuDinhKemAdapter = new TaiLieuDinhKemAdapter(context,data.getAttachment(),fileAdapterListener);

        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.recyclerView.setAdapter(taiLieuDinhKemAdapter);
        viewHolder.recyclerView.setLayoutManager(linearLayoutManager);

        // Tag, content and date come from the entry, not the receiver, so every row shows the same
        // values.
        viewHolder.txt_loaithongtin.setText(data.getTag().getName());
        viewHolder.txt_noidung.setText(Html.fromHtml(data.getContent()));
        viewHolder.txt_ngay.setText(DateUtils.convertDateServer(data.getSentDate()));

        // The row's own receiver is taken by position, while the summary below always starts from
        // the first receiver.
        viewHolder.txt_name.setText(data.getReceiver().get(position).getUser().getFullname());
        String receiver = data.getReceiver().get(0).getUser().getFullname();
        // With three receivers the first of them named A, the summary becomes "A <b>+2</b>" and
        // renders as A followed by a bold +2; with one receiver it is just the name.
        if(data.getReceiver().size()>1){
            receiver = receiver+" <b>"+"+"+(data.getReceiver().size()-1)+"</b>";
        }
        viewHolder.txt_name_more.setText(Html.fromHtml(receiver));
        String daxem = "";
        String chuaxem = "";
        // Status 1 puts a receiver in the seen list and any other value puts it in the unseen
        // list. Each line is a bold name, spaces, the entry's sent date from convertDateServer4
        // and a line break, so every line carries the same date.
        for (int index = 0; index<data.getReceiver().size(); index++){
            if(data.getReceiver().get(index).getStatus() == 1){
                daxem = daxem + "<b>"+data.getReceiver().get(index).getUser().getFullname()+"</b>   "+ DateUtils.convertDateServer4(data.getSentDate())+"<br/>";
            }else{
                chuaxem = chuaxem + "<b>"+data.getReceiver().get(index).getUser().getFullname()+"</b>   "+DateUtils.convertDateServer4(data.getSentDate())+"<br/>";
            }
        }

        viewHolder.txt_daxem.setText(Html.fromHtml(daxem));
        viewHolder.txt_chuaxem.setText(Html.fromHtml(chuaxem));

        // The click uses the position given to this bind, and toogleItem rebinds the rows it
        // touches.
        viewHolder.btn_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toogleItem(position);
            }
        });
        // The section is shown only for the selected row while it is open. Every other case hides
        // it explicitly, since a recycled holder may still be visible from an earlier bind.
        if (curSelectExpand == position && bExpand){
            viewHolder.btn_expand.setImageDrawable(context.getDrawable(R.drawable.icon_up_black));
            viewHolder.view_1.setVisibility(View.VISIBLE);

            viewHolder.img_1.setVisibility(View.VISIBLE);
            viewHolder.img_1.setVisibility(View.VISIBLE);
            viewHolder.lbl_1.setVisibility(View.VISIBLE);
            viewHolder.txt_daxem.setVisibility(View.VISIBLE);
            viewHolder.lbl_2.setVisibility(View.VISIBLE);
            viewHolder.txt_chuaxem.setVisibility(View.VISIBLE);

        }else{
            viewHolder.btn_expand.setImageDrawable(context.getDrawable(R.drawable.icon_down_black));
            viewHolder.view_1.setVisibility(View.GONE);
            viewHolder.img_1.setVisibility(View.GONE);
            viewHolder.lbl_1.setVisibility(View.GONE);
            viewHolder.txt_daxem.setVisibility(View.GONE);
            viewHolder.lbl_2.setVisibility(View.GONE);
            viewHolder.txt_chuaxem.setVisibility(View.GONE);

        }

        // Only the button is passed on, so the listener learns neither the receiver nor the
        // position.
        viewHolder.btn_show_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cmdShowMenu(view);
            }
        });
    }

    /**
     * Tapping the expanded row collapses it and tapping again reopens it; tapping another row
     * expands that one and rebinds the one expanded before, so it collapses.
     */
    private void toogleItem(int position) {
        // Example: with row 2 open, a tap on row 0 sets bExpand to true and rebinds row 2, which
        // is now collapsed because curSelectExpand no longer matches it. It then sets
        // curSelectExpand to 0 and rebinds row 0 open; a second tap on row 0 only flips bExpand
        // and closes it.
        if (curSelectExpand == position){
            bExpand = !bExpand;
        }else{
            bExpand = true;
            if (curSelectExpand >= 0) notifyItemChanged(curSelectExpand);
            curSelectExpand = position;
        }
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        // One row per receiver, and zero rows when the receiver list is null; data itself must not
        // be null.
        return data.getReceiver()!= null? data.getReceiver().size(): 0;
    }


    /**
     * Holds every view the bind touches, looked up once per inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        CircleImageView img;
        TextView txt_name, txt_name_more,txt_daxem, txt_chuaxem, txt_loaithongtin, txt_noidung, txt_ngay, lbl_1, lbl_2;
        ImageButton btn_expand,btn_show_options;
        ImageView img_1;
        View view_1;
        public ViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.list_tailieu);
            img = itemView.findViewById(R.id.img);
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_name_more = itemView.findViewById(R.id.txt_name_more);
            btn_expand = itemView.findViewById(R.id.btn_expand);
            btn_show_options = itemView.findViewById(R.id.btn_show_options);
            img_1 = itemView.findViewById(R.id.img_1);
            lbl_1 = itemView.findViewById(R.id.lbl_1);
            txt_daxem = itemView.findViewById(R.id.txt_daxem);
            lbl_2 = itemView.findViewById(R.id.lbl_2);
            txt_chuaxem = itemView.findViewById(R.id.txt_chuaxem);
            view_1 = itemView.findViewById(R.id.view_1);
            txt_loaithongtin = itemView.findViewById(R.id.txt_loaithongtin);
            txt_noidung = itemView.findViewById(R.id.txt_noidung);
            txt_ngay = itemView.findViewById(R.id.txt_ngay);
        }
    }


    private void cmdShowMenu(View view){
        // Does nothing when no listener was given.
        if (listener!=null) listener.cmdShowMenu(view);
    }

    /**
     * Called with the tapped options button.
     */
    public interface Listener {
        void cmdShowMenu(View v);

    }
}
