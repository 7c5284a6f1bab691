/*
 * Binds a list of Item_Adapter_Home entries (label, drawable icon, badge count) to rows inflated
 * from one of two layouts, chosen once by the isHome flag given to the constructor. Each
 * ViewHolder attaches its own click handler to the whole row, and that handler reports the row's
 * layout position through recyclerViewListClicked to the optional Listener supplied by the host.
 */
package vn.alleren.ioffice.home;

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

public class Adapter_Recycler_Home extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context     mContext;
    private List<Item_Adapter_Home> mDatas;
    private LayoutInflater mLayoutInflater;
    private Adapter_Recycler_Home.Listener listener;
    private Boolean isHome = false ;

    public Adapter_Recycler_Home(Context context, List<Item_Adapter_Home> mDatas, Adapter_Recycler_Home.Listener listener,Boolean isHome) {
        this.mContext = context;
        this.mDatas = mDatas;
        mLayoutInflater = LayoutInflater.from(mContext);
        this.listener = listener;
        this.isHome = isHome;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both layouts must define the icon, text and lbl_notification ids, since ViewHolder looks
        // them up without checking which layout was used.
        View v = isHome ?  mLayoutInflater.inflate(R.layout.item_trangchu, parent, false):mLayoutInflater.inflate(R.layout.item_drawer, parent, false);
        return new Adapter_Recycler_Home.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Item_Adapter_Home item = mDatas.get(position);
        Adapter_Recycler_Home.ViewHolder itemViewHolder = (Adapter_Recycler_Home.ViewHolder) holder;
        itemViewHolder.text.setText(item.sLable);
        // iIcon must be a drawable resource id; getDrawable throws if it does not resolve.
        itemViewHolder.icon.setImageDrawable(mContext.getDrawable(item.iIcon));

        // Any count of zero or more shows the badge, so 0 displays "0"; only negative values such
        // as -1 hide it. INVISIBLE keeps the badge's space, so the label does not shift between
        // rows.
        if(item.nNotification  >  -1){
            itemViewHolder.lbl_notification.setVisibility(View.VISIBLE);
            itemViewHolder.lbl_notification.setText(String.valueOf(item.nNotification));
        }else{
            itemViewHolder.lbl_notification.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return mDatas != null ? mDatas.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon ;
        private TextView text,lbl_notification;

        public ViewHolder(View itemView) {
            super(itemView);
            lbl_notification = itemView.findViewById(R.id.lbl_notification);
            icon = itemView.findViewById(R.id.icon);
            text = itemView.findViewById(R.id.text);
            itemView.setOnClickListener(listener);
        }

        private View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLayoutPosition is read at click time, so the reported position is where the
                // row sits now, not where it was when bound.
                recyclerViewListClicked(v,getLayoutPosition());
            }
        };

    }

    public void recyclerViewListClicked(View view,int position) {
        // Clicks are dropped when no listener was supplied.
        if (listener != null) {
            listener.recyclerViewListClicked(view,position);
        }
    }

    public interface Listener {
        void recyclerViewListClicked(View v, int position);
    }
}
