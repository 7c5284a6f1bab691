/*
 * Backs an expandable list for choosing recipients: each group is a MyItem and its arrChild
 * entries are its children, and both are drawn from the same row layout with a name and a check
 * button. The adapter only draws state. It never changes bChon or expansion itself, but reports
 * check and toggle taps to the Listener. A check icon therefore changes only when the owner
 * updates the items and the list is redrawn, for example through updateData.
 */
package vn.alleren.ioffice.sms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import vn.alleren.ioffice.R;
import vn.alleren.ioffice.models.MyItem;

public class ExpandableAdapter_SMS_ChooseTag extends BaseExpandableListAdapter {
    private Context context;
    private List<MyItem> data;
    private LayoutInflater layoutInflater;
    private Listener listener;

    public ExpandableAdapter_SMS_ChooseTag(Context context, List<MyItem> data, Listener listener) {
        super();
        this.context = context;
        this.data = data;
        this.listener = listener;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the whole list reference and redraws; the new list is used as given.
     */
    public void updateData(List<MyItem> data){
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // The group count comes straight from the list, so data must not be null.
        return data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // arrChild must be non-null for every group the list asks about.
        return data.get(groupPosition).arrChild.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return data.get(groupPosition).arrChild.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so an id names a slot, not an item; hasStableIds says so by
        // returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolderGroup vhGroup = null;
        if (convertView == null) {
            // Inflated without a parent, so the layout params on the XML root are not applied. The
            // holder is stored as the view's tag so that a reused view skips the lookups.
            convertView = layoutInflater.inflate(R.layout.item_tn_nguoinhan, null);
            vhGroup = new ViewHolderGroup(convertView);
            convertView.setTag(vhGroup);
        } else {
            vhGroup = (ViewHolderGroup) convertView.getTag();
        }

        // The toggle icon tracks expansion: group_1 when expanded, group_2 when collapsed.
        if (isExpanded) {
            vhGroup.tbn_toogleItem.setImageDrawable(context.getDrawable(R.drawable.group_1));
        } else
            vhGroup.tbn_toogleItem.setImageDrawable(context.getDrawable(R.drawable.group_2));

        // A new listener is set on every bind because the view may now show another group.
        // isExpanded is the value at drawing time, so the owner receives the state as it was
        // before the tap.
        vhGroup.tbn_toogleItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdToggleItem(groupPosition, isExpanded);
            }
        });

        final MyItem model = (MyItem) getGroup(groupPosition);
        vhGroup.lbl_name.setText(model.sValue);

        vhGroup.btn_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A group passes its own item, and a child passes its item through the same
                // callback, so the owner cannot tell them apart by the method alone.
                cmdChooseAgency(model);
            }
        });

        // Both branches set the icon, so a reused view never keeps the previous item's check
        // state.
        if (model.bChon) {
            vhGroup.btn_check.setImageDrawable(context.getDrawable(R.drawable.checkbox_checked));
        } else
            vhGroup.btn_check.setImageDrawable(context.getDrawable(R.drawable.checkbox));

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolderItem vh = null;
        if (convertView == null) {
            // Children use the same layout as groups, with the toggle hidden by ViewHolderItem.
            convertView = layoutInflater.inflate(R.layout.item_tn_nguoinhan, null);
            vh = new ViewHolderItem(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolderItem) convertView.getTag();
        }

        final MyItem model = (MyItem) getChild(groupPosition, childPosition);
        vh.lbl_name.setText(model.sValue);
        vh.btn_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cmdChooseAgency(model);
            }
        });

        if (model.bChon) {
            vh.btn_check.setImageDrawable(context.getDrawable(R.drawable.checkbox_checked));
        } else
            vh.btn_check.setImageDrawable(context.getDrawable(R.drawable.checkbox));

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children cannot be selected through the list, so their check button is the only way to
        // act on them.
        return false;
    }

    class ViewHolderItem {
        TextView lbl_name;
        ImageButton tbn_toogleItem, btn_check;

        public ViewHolderItem(View v) {
            this.lbl_name = v.findViewById(R.id.lbl_name);
            this.tbn_toogleItem = v.findViewById(R.id.tbn_toogleItem);
            // INVISIBLE rather than GONE keeps the button's space in the row, so the rest of the
            // row is laid out as in a group row.
            this.tbn_toogleItem.setVisibility(View.INVISIBLE);
            this.btn_check = v.findViewById(R.id.btn_check);
        }
    }

    class ViewHolderGroup {
        TextView lbl_name;
        ImageButton tbn_toogleItem, btn_check;

        public ViewHolderGroup(View v) {
            this.lbl_name = v.findViewById(R.id.lbl_name);
            this.tbn_toogleItem = v.findViewById(R.id.tbn_toogleItem);
            this.btn_check = v.findViewById(R.id.btn_check);
        }
    }

    /**
     * Both forwarding methods do nothing without a listener.
     */
    private void cmdToggleItem(int group_pos, Boolean isExpanded) {
        if (listener != null) {
            listener.cmdToggleItem(group_pos, isExpanded);
        }
    }

    private void cmdChooseAgency(MyItem model) {
        if (listener != null) {
            listener.cmdChooseAgency(model);
        }
    }

    public interface Listener {
        void cmdChooseAgency(MyItem model);

        void cmdToggleItem(int group_pos, Boolean isExpanded);
    }

    private static final String TAG = ExpandableAdapter_SMS_ChooseTag.class.getSimpleName();
}
