/*
 * Shows a list of sent SMS messages in a RecyclerView, one row per SMSResponseModel, and passes
 * taps on to a Listener supplied by the owner. The adapter keeps the caller's list reference
 * rather than its own copy, so the owner edits that list and then calls a notify method. A tap on
 * a row, or on its options button, reports the row's current layout position, and the owner looks
 * the message up in its list by that index.
 */
package vn.alleren.ioffice.sms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import vn.alleren.ioffice.R;
import vn.alleren.ioffice.util.DateUtils;

public class Adapter_Recycler_SMS extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Listener listener;
    private List<SMSResponseModel> mDatas;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Inflated against the parent but not attached, so the RecyclerView does the attaching and
        // the parent's layout params still apply.
        View view = mLayoutInflater.inflate(R.layout.item_tinnhan, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not when the holder was created,
                // because the same holder is reused for other rows.
                recyclerViewListClicked(v, viewHolder.getLayoutPosition());
            }
        });

        viewHolder.btn_show_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdShowMenu(v, viewHolder.getLayoutPosition());
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //Set text
        SMSResponseModel m = mDatas.get(position);
        // Names are gathered across every SMS entry of the message. Within each entry, users come
        // first and then agencies.
        List<String> names = new ArrayList<>();

        List<SMSResponseModel.SMS> arrReceiver = m.getSms();
        //Lay ra du lieu danh sach nguoi nhan
        for(int i = 0; i < arrReceiver.size(); i++){
            SMSResponseModel.SMS sms = arrReceiver.get(i);
            //Lay ten nhan vien
            for(SMSRequestModel.User u: sms.getReceiver().getUser()){
                names.add(u.getFullname());
            }

            //Lay ten chi nhanh
            for(SMSRequestModel.Agency ag: sms.getReceiver().getAgency()){
                // An agency contributes only the first entry of its name list.
                names.add(ag.getName().get(0).getName());
            }

        }

        //Hien thi danh sach ten nguoi nhan
        String strName = names.isEmpty() ? "" : names.get(0);
        // The summary shows at most two names plus a count of the rest. For example, [A, B, C, D]
        // gives "A, B...+2", two names give "A, B", one name gives just that name, and no names
        // give an empty string.
        if(names.size() > 2){
            strName += ", " + names.get(1) + "...+" + (names.size() - 2);
        }
        else if(names.size() == 2){
            strName += ", " + names.get(1);
        }

        ViewHolder vhItem = (ViewHolder) holder;
        vhItem.lbl_names.setText(strName);
        vhItem.lbl_message.setText(m.getContent());
        vhItem.lblDate.setText(DateUtils.convertDateServer2(m.getCreatedDate()));

    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        if(mDatas != null)
            return mDatas.size();
        return 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView lbl_names;
        private TextView lbl_message;
        private TextView lblDate;
        private ImageButton btn_show_options;
        public ViewHolder(View itemView) {
            super(itemView);
            lbl_names = itemView.findViewById(R.id.lbl_names);
            lbl_message = itemView.findViewById(R.id.lbl_message);
            lblDate = itemView.findViewById(R.id.lblDate);
            btn_show_options = itemView.findViewById(R.id.btn_show_options);
        }
    }

    public Adapter_Recycler_SMS(Context context, List<SMSResponseModel> datas , Listener listener) {
        mContext = context;
        mDatas = datas;
        mLayoutInflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * Both forwarding methods do nothing when no listener was given.
     */
    public void cmdShowMenu(View view, int position){
        if(listener != null){
            listener.cmdShowMenu(view, position);
        }
    }

    public void recyclerViewListClicked(View view,int position){
        if(listener != null){
            listener.recyclerViewListClicked(view, position);
        }
    }

    public interface Listener{
        void recyclerViewListClicked(View view, int position);
        void cmdShowMenu(View view, int position);
    }
}
