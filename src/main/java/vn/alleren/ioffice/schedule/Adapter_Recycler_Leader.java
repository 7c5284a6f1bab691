/*
 * Lists MyItem entries as tappable names and styles each row by its bChon flag, with a bold font
 * and one text color for selected rows and a medium font and another color for the rest. The
 * adapter never changes bChon itself. A tap only forwards the bound position and the view to the
 * Listener. A changed selection therefore shows only after the host updates the items and calls
 * updateData, which swaps the list reference and redraws every row.
 */
package vn.alleren.ioffice.schedule;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import vn.alleren.ioffice.R;
import vn.alleren.ioffice.models.MyItem;

public class Adapter_Recycler_Leader extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private Listener listener;
    private List<MyItem> data;
    private LayoutInflater layoutInflater;

    public Adapter_Recycler_Leader(Context context, List<MyItem> data, Listener listener) {
        this.context = context;
        this.data = data;
        this.listener = listener;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public void updateData(List<MyItem> data) {
        this.data = data;
        // notifyDataSetChanged rebinds all rows, since the adapter cannot tell which items
        // changed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = layoutInflater.inflate(R.layout.item_ct_chon_lanh_dao, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final MyItem item = data.get(position);
        if (item.bChon) {
            ((ViewHolder) holder).txt_user_name.setTextColor(Color.parseColor("#1565C0"));
            // Both branches set color and typeface because rows are recycled; setting only one
            // would leave the previous row's style behind.
            Typeface face = ResourcesCompat.getFont(context, R.font.montserrat_bold);
            ((ViewHolder) holder).txt_user_name.setTypeface(face);
        } else{
            ((ViewHolder) holder).txt_user_name.setTextColor(Color.parseColor("#353535"));
            Typeface face= ResourcesCompat.getFont(context, R.font.montserrat_medium);
            ((ViewHolder) holder).txt_user_name.setTypeface(face);
        }

        ((ViewHolder) holder).txt_user_name.setText(item.sValue);
        ((ViewHolder) holder).txt_user_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured when this row was bound, which matches the list
                // index while changes go through updateData and its full rebind.
                cmdChooseItem(position, v);
            }
        });

    }

    private void cmdChooseItem(int p, View v) {
        if(listener!=null) {
            listener.cmdChooseItem(p, v);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (data == null ? 0 : data.size());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView txt_user_name;

        public ViewHolder(View itemView) {
            super(itemView);
            txt_user_name = itemView.findViewById(R.id.txt_user_name);

        }
    }

    public interface Listener {
        void cmdChooseItem(int position, View view);
    }
}
