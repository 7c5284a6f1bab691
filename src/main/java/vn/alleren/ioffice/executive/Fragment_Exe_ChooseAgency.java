/*
 * Lets the user pick receivers from one of two tabs in a ViewPager2 and hands the selection back
 * to the previous screen through the shared dataManager. Tapping a tab header recolours both
 * labels, swaps the underlines and switches the page, while cur_tab remembers the choice. The next
 * button reads receivers from the page on screen and, if there are any, stores them with the
 * action "SEND" and goes back.
 */
package vn.alleren.ioffice.executive;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.JsonArray;

import vn.alleren.ioffice.App;
import vn.alleren.ioffice.R;
import vn.alleren.ioffice.adapters.Tab_ChonNguoi;
import vn.alleren.ioffice.template.CustomFragment;
import vn.alleren.ioffice.util.Utility;

public class Fragment_Exe_ChooseAgency extends CustomFragment {
    private Tab_ChonNguoi adapter;
    private ViewPager2 viewPager2;
    /**
     * Only 0 or 1 is stored; being a field, it outlives the view and drives the tab restore at the
     * end of onViewCreated.
     */
    private int cur_tab = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dh_chon_dv, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Ẩn bánh phím khi click ở ngoài view
        view.setOnClickListener(v -> Utility.hideSoftKeyboard(getActivity()));
        view.findViewById(R.id.contact_back).setOnClickListener(v -> cmdBack());
        // khởi tạo adapter cho viewpager
        adapter = new Tab_ChonNguoi(getActivity());
        // khởi tạo viewpager
        viewPager2 = view.findViewById(R.id.viewPager);
        viewPager2.setAdapter(adapter);
        // lables + line
        TextView lbl_donvi = view.findViewById(R.id.lbl_donvi);
        View line_donvi = view.findViewById(R.id.line_donvi);
        TextView lbl_nhom = view.findViewById(R.id.lbl_nhom);
        View line_nhom = view.findViewById(R.id.line_nhom);
        // actions
        LinearLayout linear_choose_donvi = view.findViewById(R.id.linear_choose_donvi);
        linear_choose_donvi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen tab's label gets the highlight colour and the other label the plain
                // one.
                lbl_donvi.setTextColor(Color.parseColor("#1565C0"));
                lbl_nhom.setTextColor(Color.parseColor("#353535"));
                line_donvi.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the underline's space, so the header does not
                // shift when switching tabs.
                line_nhom.setVisibility(View.INVISIBLE);
                cmdChooseTab(0);
            }
        });
        LinearLayout linear_choose_nhom = view.findViewById(R.id.linear_choose_nhom);
        linear_choose_nhom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lbl_nhom.setTextColor(Color.parseColor("#1565C0"));
                lbl_donvi.setTextColor(Color.parseColor("#353535"));
                line_nhom.setVisibility(View.VISIBLE);
                line_donvi.setVisibility(View.INVISIBLE);
                cmdChooseTab(1);
            }
        });
        view.findViewById(R.id.btn_next).setOnClickListener(v -> cmdSendData());
        // This restores the last chosen tab, with its label colours and underline, when the view is
        // recreated.
        (cur_tab == 0 ? linear_choose_donvi : linear_choose_nhom).performClick();
    }
    private void cmdChooseTab(int index) {
        viewPager2.setCurrentItem(index);
        // Recorded after the page change so a later view recreation restores the same tab.
        cur_tab = index;
    }
    private void cmdSendData() {
        // The page index comes from viewPager2.getCurrentItem() rather than cur_tab.
        JsonArray data = adapter.getReceiverSendDH(viewPager2.getCurrentItem());
        // With no receivers chosen nothing is stored and the screen stays open.
        if (data.size() > 0) {
            App.getInstance().dataManager.arr_data_back = data;
            // The array is stored before the action flag, and both are set before cmdBack.
            App.getInstance().dataManager.action_back = "SEND";
            cmdBack();
        }
    }
}
