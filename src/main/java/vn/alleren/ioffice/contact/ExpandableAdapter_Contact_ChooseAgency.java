/*
 * Feeds an ExpandableListView with agencies: each group is an entry of the given list, and its
 * children come from that agency's getArrChild list, one level deep. Group and child rows use the
 * same layout; a child hides the expand button, and both kinds of row offer a check button. The
 * adapter only reports taps to the Listener. The expand button sends the group position and the
 * expanded state at bind time, and the check button sends the agency of its row, so the caller
 * decides how to expand and what to select.
 */
package vn.alleren.ioffice.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import vn.alleren.ioffice.R;
import vn.alleren.ioffice.models.AgencyModel;

public class ExpandableAdapter_Contact_ChooseAgency extends BaseExpandableListAdapter {

    private Context context;
    private List<AgencyModel> data;
    private LayoutInflater layoutInflater;
    /**
     * May be null, in which case cmdToggleItem and cmdChooseAgency ignore the taps.
     */
    private Listener listener;

    public interface Listener {
        void cmdToggleItem(int position, Boolean isExpanded);
        void cmdChooseAgency(AgencyModel obj);
    }

    public ExpandableAdapter_Contact_ChooseAgency(Context context, List<AgencyModel> datas, Listener listener) {
        this.context = context;
        this.data = datas;
        this.listener = listener;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Only one level of children is read; a child's own getArrChild is never used here.
        return data.get(groupPosition).getArrChild().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return data.get(groupPosition).getArrChild().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds reports false to match, so a child id is unique
        // only within its group.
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
    public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        ViewHolderGroup viewHolderGroup;

        if(view == null) {
            // Inflated with no parent, so layout params on the root of the layout file are not
            // applied.
            view = layoutInflater.inflate(R.layout.item_db_nguoinhan, null);
            viewHolderGroup = new ViewHolderGroup(view);
            view.setTag(viewHolderGroup);
        } else {
            viewHolderGroup = (ViewHolderGroup)view.getTag();
        }

        // The icon reflects the expanded state that the list passes in for this bind.
        if (isExpanded) {
            viewHolderGroup.tbn_toogleItem.setImageDrawable(context.getDrawable(R.drawable.group_1));
        } else {
            viewHolderGroup.tbn_toogleItem.setImageDrawable(context.getDrawable(R.drawable.group_2));
        }

        // Click listeners are set again on every bind, so a reused view calls back with this row's
        // position and agency rather than those of the row it showed before.
        viewHolderGroup.tbn_toogleItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdToggleItem(groupPosition, isExpanded);
            }
        });

       final AgencyModel obj = (AgencyModel) this.getGroup(groupPosition);
        viewHolderGroup.lbl_name.setText(obj.getName());

        viewHolderGroup.btn_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdChooseAgency(obj);
            }
        });

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean b, View view, ViewGroup viewGroup) {
        ViewHolderItem viewHolderItem;

        if(view == null) {
            view = layoutInflater.inflate(R.layout.item_db_nguoinhan, null);
            viewHolderItem = new ViewHolderItem(view);
            view.setTag(viewHolderItem);
        } else {
            viewHolderItem = (ViewHolderItem)view.getTag();
        }

        // Child rows are also AgencyModel instances and are chosen through the same callback as
        // groups.
        final AgencyModel obj = (AgencyModel) this.getChild(groupPosition, childPosition);
        viewHolderItem.lbl_name.setText(obj.getName());

        viewHolderItem.btn_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdChooseAgency(obj);
            }
        });
        return view;
    }

    private void cmdToggleItem(int postion, Boolean isExpanded) {
        if(this.listener != null) {
            listener.cmdToggleItem(postion, isExpanded);
        }
    }

    private void cmdChooseAgency(AgencyModel obj) {
        if(this.listener != null) {
            listener.cmdChooseAgency(obj);
        }
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return false;
    }

    class ViewHolderGroup {
        TextView lbl_name;
        ImageButton tbn_toogleItem, btn_check;

        public ViewHolderGroup(View view) {
            lbl_name = view.findViewById(R.id.lbl_name);
            tbn_toogleItem = view.findViewById(R.id.tbn_toogleItem);
            btn_check = view.findViewById(R.id.btn_check);
        }
    }

    class ViewHolderItem {
        TextView lbl_name;
        ImageButton tbn_toogleItem, btn_check;

        public ViewHolderItem(View view) {
            lbl_name = view.findViewById(R.id.lbl_name);
            tbn_toogleItem = view.findViewById(R.id.tbn_toogleItem);
            // INVISIBLE rather than GONE, so the hidden button still takes up its space in the
            // layout.
            tbn_toogleItem.setVisibility(View.INVISIBLE);
            btn_check = view.findViewById(R.id.btn_check);
        }
    }
}
