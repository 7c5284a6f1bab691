/*
 * Shows a message's receivers through a BaseAdapter and reuses row views through a ViewHolder kept
 * in each row's tag. getView binds one MyItem per row: the name and phone go into text views, and
 * Picasso loads the avatar asynchronously from the server's avatar link.
 */
package vn.alleren.ioffice.sms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import vn.alleren.ioffice.R;
import vn.alleren.ioffice.contants.Link;
import vn.alleren.ioffice.models.MyItem;

/**
 * List adapter for a message's receivers; each item holds avatar id (sKey), name (sValue) and
 * phone number (sValue1).
 */
public class Adapter_SMS_Receiver extends BaseAdapter {
    private List<MyItem> data;
    private LayoutInflater layoutInflater;

    public Adapter_SMS_Receiver(Context context, List<MyItem> data) {
        // The list is held by reference, so changes to it show only after the caller notifies the
        // adapter.
        this.data = data;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View rowView = convertView;
        // A null convertView means no recycled row is available; the new row's holder is stored in
        // its tag so that later reuse skips findViewById.
        if (rowView == null) {
            rowView = layoutInflater.inflate(R.layout.item_sms_receiver, parent, false);
            viewHolder = new ViewHolder(rowView);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // Every field is set on each call, because a recycled row still shows the previous item's
        // values.
        MyItem item = data.get(position);
        viewHolder.lbl_name.setText(item.sValue);
        viewHolder.lbl_phone.setText(item.sValue1);
        // Falls back to the sample avatar when the receiver has none or it fails to load.
        Picasso.get().load(Link.getAvatarLink(item.sKey)).error(R.drawable.user_sample).into(viewHolder.img);
        return rowView;
    }

    class ViewHolder {
        CircleImageView img;
        TextView lbl_name;
        TextView lbl_phone;

        public ViewHolder(View view) {
            this.img = view.findViewById(R.id.img);
            this.lbl_name = view.findViewById(R.id.lbl_name);
            this.lbl_phone = view.findViewById(R.id.lbl_phone);
        }
    }
}
