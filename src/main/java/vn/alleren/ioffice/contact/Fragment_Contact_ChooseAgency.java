/*
 * Lets the user pick an agency from the shared root agency list, shown as an expandable list. The
 * adapter reports taps to the listener field. That listener keeps at most one group open by
 * tracking it in curIndex, and writes the chosen agency to DataManager.curSelectedAgency before
 * going back.
 */
package vn.alleren.ioffice.contact;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;

import vn.alleren.ioffice.App;
import vn.alleren.ioffice.R;
import vn.alleren.ioffice.models.AgencyModel;
import vn.alleren.ioffice.service.DataManager;
import vn.alleren.ioffice.template.CustomFragment;

public class Fragment_Contact_ChooseAgency extends CustomFragment {
    private static final String TAG = Fragment_Contact_ChooseAgency.class.getSimpleName();

    DataManager dataManager = App.getInstance().dataManager;

    private ExpandableListView listView;
    /**
     * Index of the group toggled most recently, or -1 before any toggle.
     */
    private int curIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_db_chondv, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i(TAG, "onViewCreated");

        ExpandableAdapter_Contact_ChooseAgency adapter = new ExpandableAdapter_Contact_ChooseAgency(getContext(), dataManager.rootAgencyList, listener);
        listView = view.findViewById(R.id.item_list);
        listView.setAdapter(adapter);

        view.findViewById(R.id.contact_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdBack();
            }
        });
    }

    // Handles group toggling and agency selection from the adapter
    private ExpandableAdapter_Contact_ChooseAgency.Listener listener = new ExpandableAdapter_Contact_ChooseAgency.Listener() {

        // Toggling a different group first collapses the one held in curIndex. Example: with group
        // 2 open, a tap on group 5 collapses 2, sets curIndex to 5 and expands 5; a second tap on
        // 5 collapses it, and curIndex stays 5.
        @Override
        public void cmdToggleItem(int position, Boolean isExpanded) {
            if (position != curIndex) {
                listView.collapseGroup(curIndex);
                curIndex = position;
            }

            // Toggle item
            if (!isExpanded) {
                listView.expandGroup(position);
            } else {
                listView.collapseGroup(position);
            }
        }

        @Override
        public void cmdChooseAgency(AgencyModel obj) {
            // Both group and child rows call this method, so a child agency can be chosen as well
            // as a top-level one.
            dataManager.curSelectedAgency = obj;
            cmdBack();
        }
    };
}
