/*
 * Shows a list of strings in a ListView, one text row per entry, and passes the tapped string to a
 * Listener. Rows are reused through a ViewHolder kept in each row's tag.
 */
package vn.alleren.ioffice.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import vn.alleren.ioffice.R;

public class VanBanSearchAdapter extends BaseAdapter {
    private List<String> data;
    private Context context;
    private LayoutInflater layoutInflater;
    private Listener listener;
    public interface Listener{
        void chooseItem(String s);
    }
    public VanBanSearchAdapter(Context context, List<String> data,Listener listener){
        this.context = context;
        this.data = data;
        this.listener = listener;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // There is no null check here, so the list given to the constructor must not be null.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View rowView = convertView;
        if(rowView == null){
            // Inflated without a parent, and only when ListView has no old row to reuse.
            rowView = layoutInflater.inflate(R.layout.item_vanban_search,null);
            viewHolder = new ViewHolder(rowView);
            rowView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)rowView.getTag();
        }

        String item = (String)getItem(position);
        viewHolder.lbl_title.setText(item);

        // Set on each bind with the string this row shows now, so a reused row reports its current
        // text.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseItem(item);
            }
        });
        return rowView;
    }
    /**
     * The tapped string is dropped when no listener was given.
     */
    private void chooseItem(String s){
        if(listener != null){
            listener.chooseItem(s);
        }
    }
    class ViewHolder{
        TextView lbl_title;
        public ViewHolder(View view){
            this.lbl_title = view.findViewById(R.id.lbl_title);
        }
    }
}
