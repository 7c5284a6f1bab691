/*
 * Hosts two Fragment_Exe_List pages in a ViewPager2: the received list ("1") at index 0 and the
 * sent list ("2") at index 1. Two header buttons and cmdChonTab switch pages, highlight the chosen
 * tab and store its index in cur_tab, which onViewCreated applies again when the view is rebuilt.
 * A search bar can be shown and hidden, and the trimmed text entered is kept in search. When
 * resuming with the RELOAD back action while a tab other than the first is chosen, the sent list
 * is reloaded and shown.
 */
package vn.alleren.ioffice.executive;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.viewpager2.widget.ViewPager2;

import vn.alleren.ioffice.App;
import vn.alleren.ioffice.R;
import vn.alleren.ioffice.template.CustomFragment;
import vn.alleren.ioffice.util.Utility;

public class Fragment_Executive extends CustomFragment {
    private static final String TAG = Fragment_Executive.class.getSimpleName();

    /**
     * Kept on the fragment instance, so a rebuilt view reopens the last chosen tab.
     */
    private int cur_tab = 0;
    /**
     * Filled with new list fragments each time the view is created; its order fixes which list
     * each page and tab shows.
     */
    private final Fragment[] arr_fragment = new Fragment[2];
    private ViewPager2 viewPager;
    private String search;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dieuhanh, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The type string picks the endpoint in Fragment_Exe_List: "2" lists by creator, any other
        // value by receiver.
        arr_fragment[0] = new Fragment_Exe_List("1");
        arr_fragment[1] = new Fragment_Exe_List("2");

        // A tap on the root view closes the soft keyboard.
        view.setOnClickListener(v -> Utility.hideSoftKeyboard(getActivity()));

        View btnBack = view.findViewById(R.id.contact_back);
        btnBack.setOnClickListener(v -> cmdBack());

        View btnSearch = view.findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(v -> cmdShowSearchView());

        View btnAddNew = view.findViewById(R.id.btn_add_new);
        btnAddNew.setOnClickListener(v -> cmdAddNew());

        EditText edt_name = view.findViewById(R.id.edt_name);
        edt_name.setOnEditorActionListener((v, actionID, event) -> {
            // Only the search key is consumed; other editor actions return false and get the
            // default handling.
            if (actionID == EditorInfo.IME_ACTION_SEARCH) {
                Utility.hideSoftKeyboard(getActivity());

                String txt = edt_name.getText().toString();
                performSearch(txt);
                return true;
            }
            return false;
        });

        View btn_close = view.findViewById(R.id.btn_close_search);
        btn_close.setOnClickListener(v -> {
            Utility.hideSoftKeyboard(getActivity());
            // Clears both the stored text and the field before the bar is hidden.
            search = "";
            edt_name.setText(search);
            hideSeachView();
        });

        //Hiện màn hình chính
        View header = view.findViewById(R.id.layout_header);
        header.setVisibility(View.VISIBLE);

        View btn_da_nhan = view.findViewById(R.id.btn_da_nhan);
        btn_da_nhan.setOnClickListener(v -> cmdChonTab(0));

        View btn_da_gui = view.findViewById(R.id.btn_da_gui);
        btn_da_gui.setOnClickListener(v -> cmdChonTab(1));

        Tab_Executive tab_executive = new Tab_Executive(this, arr_fragment);
        viewPager = view.findViewById(R.id.viewPager);
        viewPager.setAdapter(tab_executive);

        // Runs after the pager's adapter is set, because cmdChonTab moves the pager.
        cmdChonTab(cur_tab);
    }

    private void cmdShowSearchView() {
        search = "";
        View root = getView();
        LinearLayout search_view = root.findViewById(R.id.layout_search);
        search_view.setVisibility(View.VISIBLE);
    }

    private void hideSeachView() {
        Utility.hideSoftKeyboard(getActivity());
        View root = getView();
        LinearLayout search_view = root.findViewById(R.id.layout_search);
        search_view.setVisibility(View.GONE);
        LinearLayout header = root.findViewById(R.id.layout_header);
        header.setVisibility(View.VISIBLE);
    }

    private void performSearch(String txt) {
        search = txt.trim();
        hideSeachView();
    }

    /**
     * Index 0 highlights the received tab; any other value highlights the sent tab, so the two
     * colours and underlines always swap together.
     */
    private void cmdChonTab(int index) {
        cur_tab = index;

        View root = getView();
        TextView txt_da_nhan = root.findViewById(R.id.txt_da_nhan);
        View line_da_nhan = root.findViewById(R.id.line_da_nhan);

        TextView txt_da_gui = root.findViewById(R.id.txt_da_gui);
        View line_da_gui = root.findViewById(R.id.line_da_gui);

        if (index == 0) {
            txt_da_nhan.setTextColor(Color.parseColor("#1565C0"));
            txt_da_gui.setTextColor(Color.parseColor("#353535"));
            line_da_nhan.setVisibility(View.VISIBLE);
            line_da_gui.setVisibility(View.INVISIBLE);
        } else {
            txt_da_nhan.setTextColor(Color.parseColor("#353535"));
            txt_da_gui.setTextColor(Color.parseColor("#1565C0"));
            line_da_nhan.setVisibility(View.INVISIBLE);
            line_da_gui.setVisibility(View.VISIBLE);
        }
        // Switches the pager page to match the highlighted tab.
        viewPager.setCurrentItem(index);
    }

    private void cmdAddNew() {
        NavHostFragment.findNavController(this).navigate(R.id.action_fragment_DieuHanh_to_fragment_DH_Tao);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs only when the stored back action is RELOAD and a tab past the first was chosen.
        if (App.getInstance().dataManager.action_back.equals("RELOAD") && cur_tab > 0) {
            Log.i(TAG, "onResume");
            // Waits 100 ms before showing the created tab again so the pager is ready for the change
            // after resume; by then the user may have left the screen.
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // cmdChonTab reads views from getView(), so the posted task does nothing once
                    // the view is gone.
                    if (getView() == null) {
                        return;
                    }
                    ((Fragment_Exe_List) arr_fragment[1]).setReloadData(true);
                    cmdChonTab(1);
                }
            }, 100);
        }

        // Cleared on every resume, so a RELOAD request is acted on at most once.
        App.getInstance().dataManager.action_back = "";
    }
}
