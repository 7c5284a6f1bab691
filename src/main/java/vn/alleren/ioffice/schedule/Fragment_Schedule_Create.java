/*
 * Runs a schedule-creation screen with a seven-day strip, week navigation and two tabs shown in a
 * ViewPager2. onViewCreated wires every button and builds the first week. updateLich builds the
 * visible week from an offset in weeks from today, and cmdChooseDay restyles the cells and writes
 * the picked day into App.getInstance().dataManager.dayChoose. Because dayChoose is shared app
 * state, the selection carries over when the user changes weeks. cmdChooseTab styles the two tab
 * headers, records curTab and moves the pager; the starting tab comes from mParam1 but is applied
 * only later, from onResume.
 */
package vn.alleren.ioffice.schedule;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import java.util.Calendar;
import java.util.List;

import vn.alleren.ioffice.App;
import vn.alleren.ioffice.R;
import vn.alleren.ioffice.models.MyDay;
import vn.alleren.ioffice.template.CustomFragment;
import vn.alleren.ioffice.util.DateUtils;
import vn.alleren.ioffice.util.Utility;

public class Fragment_Schedule_Create extends CustomFragment {
    private static final String TAG = Fragment_Schedule.class.getSimpleName();
    /**
     * Created in onViewCreated with the hosting activity and attached to viewPager. cmdChooseTab
     * passes its tab index straight to setCurrentItem, so tab indices 0 and 1 are page positions
     * of this adapter.
     */
    Tab_Schedule_Create adapter;
    /**
     * The week built by the last updateLich call, read at positions 0 to 6, one per day cell.
     * onViewCreated calls updateLich before it attaches the day-cell listeners, so this list is
     * filled before any cell can be tapped.
     */
    List<MyDay> arrDay;
    private ViewPager2 viewPager;
    /**
     * Offset in weeks from today: 0 is the current week and -1 the week before. It lives on the
     * fragment instance, and onViewCreated calls updateLich with it, so a recreated view reopens
     * the same week rather than today's.
     */
    private int cur_week = 0;
    /**
     * Pager page to show, 0 or 1. It is set from mParam1 at the end of onViewCreated, updated by
     * every cmdChooseTab call and reapplied by the delayed task in onResume.
     */
    private int curTab = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment__l_c_t__tao, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Taps that reach the root view itself close the soft keyboard, so touching an empty area
        // dismisses it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.hideSoftKeyboard(getActivity());
            }
        });

        // The adapter is attached here, before any path can reach cmdChooseTab, because that
        // method calls setCurrentItem on this pager.
        adapter = new Tab_Schedule_Create(getActivity());
        viewPager = view.findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);

        //region choose tab
        LinearLayout btn_don_vi = view.findViewById(R.id.btn_don_vi);
        // Each tab header passes its page index. cmdChooseTab restyles both headers, so tapping
        // one always deselects the other.
        btn_don_vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment_Schedule_Create.this.cmdChooseTab(0);
            }
        });

        LinearLayout btn_ca_nhan = view.findViewById(R.id.btn_ca_nhan);
        btn_ca_nhan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment_Schedule_Create.this.cmdChooseTab(1);
            }
        });
        //endregion

        updateLich(cur_week);

        //region button fragment
        ImageButton btn_back = view.findViewById(R.id.contact_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment_Schedule_Create.this.cmdBack();
            }
        });

        ImageButton btn_back_week = view.findViewById(R.id.btn_back_week);
        btn_back_week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The week buttons only shift the offset by one. updateLich rebuilds the strip and
                // leaves dayChoose untouched when it falls outside the new week, so stepping back
                // to that week highlights it again.
                Fragment_Schedule_Create.this.updateLich(cur_week - 1);
            }
        });

        ImageButton btn_next_week = view.findViewById(R.id.btn_next_week);
        btn_next_week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment_Schedule_Create.this.updateLich(cur_week + 1);
            }
        });

        // The seven day cells map, in this order, to arrDay positions 0 through 6. cmdChooseDay
        // uses the same index to decide which cell gets the selected style.
        LinearLayout item_cn = view.findViewById(R.id.item_cn);
        item_cn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment_Schedule_Create.this.cmdChooseDay(0);
            }
        });

        LinearLayout item_t2 = view.findViewById(R.id.item_t2);
        item_t2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment_Schedule_Create.this.cmdChooseDay(1);
            }
        });

        LinearLayout item_t3 = view.findViewById(R.id.item_t3);
        item_t3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment_Schedule_Create.this.cmdChooseDay(2);
            }
        });

        LinearLayout item_t4 = view.findViewById(R.id.item_t4);
        item_t4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment_Schedule_Create.this.cmdChooseDay(3);
            }
        });

        LinearLayout item_t5 = view.findViewById(R.id.item_t5);
        item_t5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment_Schedule_Create.this.cmdChooseDay(4);
            }
        });

        LinearLayout item_t6 = view.findViewById(R.id.item_t6);
        item_t6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment_Schedule_Create.this.cmdChooseDay(5);
            }
        });

        LinearLayout item_t7 = view.findViewById(R.id.item_t7);
        item_t7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment_Schedule_Create.this.cmdChooseDay(6);
            }
        });
        //endregion

        if (mParam1.equals("1")) {
            // When mParam1 equals "1" the screen opens on tab 0, and any other value opens it on
            // tab 1. This only records the choice; the delayed task in onResume applies it.
            // Because this runs again whenever the view is recreated, it replaces a tab the user
            // picked earlier.
            curTab = 0;
        } else {
            curTab = 1;
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // The tab is applied after a 100 ms delay posted on the pager, not directly. This runs on
        // every resume, so returning to the fragment restores curTab; a view destroyed meanwhile
        // is left alone.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getView() != null) cmdChooseTab(curTab);
            }
        }, 100);
    }

    //region button fragment
    private void cmdChooseTab(int index) {
        // getView() must be non-null here. Every caller runs after onViewCreated: the click
        // handlers, updateLich and the delayed task in onResume, which checks it.
        View view = getView();

        // Tab 0's header shows the selected icon, blue text and a visible view_donvi when index is
        // 0. Otherwise it shows the plain icon and dark grey text, and view_donvi is set to
        // INVISIBLE, so it keeps its space in the layout.
        ImageView img_donvi = view.findViewById(R.id.img_donvi);
        TextView txt_donvi = view.findViewById(R.id.txt_donvi);
        View viewDonVi = view.findViewById(R.id.view_donvi);
        if (index == 0) {
            img_donvi.setImageDrawable(getContext().getDrawable(R.drawable.icon_donvi_selected));
            txt_donvi.setTextColor(Color.parseColor("#1565C0"));

            viewDonVi.setVisibility(View.VISIBLE);
        } else {
            img_donvi.setImageDrawable(getContext().getDrawable(R.drawable.icon_donvi));
            txt_donvi.setTextColor(Color.parseColor("#353535"));

            viewDonVi.setVisibility(View.INVISIBLE);
        }

        // Tab 1's header is decided on its own test, so an index other than 0 or 1 leaves both
        // headers in the unselected style.
        ImageView img_canhan = view.findViewById(R.id.img_canhan);
        TextView txt_canhan = view.findViewById(R.id.text_canhan);
        View viewCanhan = view.findViewById(R.id.view_canhan);
        if (index == 1) {
            img_canhan.setImageDrawable(getContext().getDrawable(R.drawable.icon_canhan_selected));
            txt_canhan.setTextColor(Color.parseColor("#1565C0"));

            viewCanhan.setVisibility(View.VISIBLE);
        } else {
            img_canhan.setImageDrawable(getContext().getDrawable(R.drawable.icon_canhan));
            txt_canhan.setTextColor(Color.parseColor("#353535"));

            viewCanhan.setVisibility(View.INVISIBLE);
        }
        // curTab is stored here so that the next onResume restores this tab instead of the one
        // derived from mParam1.
        this.curTab = index;
        viewPager.setCurrentItem(index);
    }

    private void updateLich(int week) {
        // The offset is stored first, so the back and next buttons step from the week now on
        // screen.
        this.cur_week = week;

        Calendar now = Calendar.getInstance();
        // For example, week = 2 adds 14 days to today and week = -1 subtracts 7. DateUtils.getWeek
        // then builds the seven-day list from that shifted date.
        now.add(Calendar.DATE, cur_week * 7);

        // arrDay is replaced here, and cmdChooseDay reads it to look up the chosen day. That is
        // why cmdChooseDay is called only at the end of this method, after the list is rebuilt.
        arrDay = DateUtils.getWeek(now);
        View view = getView();

        TextView txt_week = view.findViewById(R.id.txt_week);
        // The week number comes from the first cell and the year from the last cell. So when the
        // cells span two calendar years, the label shows the year of the last cell.
        txt_week.setText("TU\u1ea6N " + arrDay.get(0).WEEK + " N\u0102M " + arrDay.get(6).Year);

        int indexSelect = 0;

        TextView txt_cn = view.findViewById(R.id.txt_cn);
        txt_cn.setText(String.valueOf(arrDay.get(0).Day));
        // Every dot is hidden on each rebuild. cmdChooseDay only swaps the dots' backgrounds and
        // never changes their visibility.
        view.findViewById(R.id.dot_cn).setVisibility(View.INVISIBLE);

        TextView txt_t2 = view.findViewById(R.id.txt_t2);
        txt_t2.setText(String.valueOf(arrDay.get(1).Day));
        view.findViewById(R.id.dot_t2).setVisibility(View.INVISIBLE);

        TextView txt_t3 = view.findViewById(R.id.txt_t3);
        txt_t3.setText(String.valueOf(arrDay.get(2).Day));
        view.findViewById(R.id.dot_t3).setVisibility(View.INVISIBLE);

        TextView txt_t4 = view.findViewById(R.id.txt_t4);
        txt_t4.setText(String.valueOf(arrDay.get(3).Day));
        view.findViewById(R.id.dot_t4).setVisibility(View.INVISIBLE);

        TextView txt_t5 = view.findViewById(R.id.txt_t5);
        txt_t5.setText(String.valueOf(arrDay.get(4).Day));
        view.findViewById(R.id.dot_t5).setVisibility(View.INVISIBLE);

        TextView txt_t6 = view.findViewById(R.id.txt_t6);
        txt_t6.setText(String.valueOf(arrDay.get(5).Day));
        view.findViewById(R.id.dot_t6).setVisibility(View.INVISIBLE);

        TextView txt_t7 = view.findViewById(R.id.txt_t7);
        txt_t7.setText(String.valueOf(arrDay.get(6).Day));
        view.findViewById(R.id.dot_t7).setVisibility(View.INVISIBLE);

        // if the chosen day is not in this week, indexSelect ends at 7 and no day is highlighted
        for (; indexSelect < 7; indexSelect++) {
            // Days are matched field by field on Year, Month and Day. A dayChoose taken from an
            // earlier arrDay therefore still matches the same date in a newly built week.
            MyDay day = arrDay.get(indexSelect);
            if (day.Year == App.getInstance().dataManager.dayChoose.Year &&
                    day.Month == App.getInstance().dataManager.dayChoose.Month &&
                    day.Day == App.getInstance().dataManager.dayChoose.Day) {
                break;
            }
        }
        // When no day matches, indexSelect is 7 and cmdChooseDay resets all seven cells to the
        // plain style.
        cmdChooseDay(indexSelect);
    }

    /**
     * Exactly one cell gets the selected style, and only when dow is between 0 and 6. Every other
     * cell is reset, so the previous highlight never lingers.
     */
    private void cmdChooseDay(int dow) {
        // The bound check is what lets updateLich pass 7 to mean no match. An index at or past the
        // list size leaves dayChoose unchanged. Indices 0 to 6 write that day into shared app
        // state, where the next updateLich searches for it.
        if (dow < arrDay.size()) {
            App.getInstance().dataManager.dayChoose = arrDay.get(dow);
        }
        View view = getView();

        TextView txt_cn = view.findViewById(R.id.txt_cn);
        TextView lbl_cn = view.findViewById(R.id.lbl_cn);
        View dot_cn = view.findViewById(R.id.dot_cn);
        LinearLayout item_cn = view.findViewById(R.id.item_cn);
        // The selected cell gets a white number and label, the selected dot background and
        // bg_item_day behind it. Every other cell gets a dark number, a grey label, the plain dot
        // and no background. The blocks below repeat this for indices 1 to 6.
        if (dow == 0) {
            txt_cn.setTextColor(Color.parseColor("#ffffff"));
            lbl_cn.setTextColor(Color.parseColor("#ffffff"));
            dot_cn.setBackground(getContext().getDrawable(R.drawable.bg_dot_selected));
            item_cn.setBackground(getContext().getDrawable(R.drawable.bg_item_day));
        } else {
            txt_cn.setTextColor(Color.parseColor("#353535"));
            lbl_cn.setTextColor(Color.parseColor("#979797"));
            dot_cn.setBackground(getContext().getDrawable(R.drawable.bg_dot));
            item_cn.setBackground(null);
        }

        TextView txt_t2 = view.findViewById(R.id.txt_t2);
        TextView lbl_t2 = view.findViewById(R.id.lbl_t2);
        View dot_t2 = view.findViewById(R.id.dot_t2);
        LinearLayout item_t2 = view.findViewById(R.id.item_t2);
        if (dow == 1) {
            txt_t2.setTextColor(Color.parseColor("#ffffff"));
            lbl_t2.setTextColor(Color.parseColor("#ffffff"));
            dot_t2.setBackground(getContext().getDrawable(R.drawable.bg_dot_selected));
            item_t2.setBackground(getContext().getDrawable(R.drawable.bg_item_day));
        } else {
            txt_t2.setTextColor(Color.parseColor("#353535"));
            lbl_t2.setTextColor(Color.parseColor("#979797"));
            dot_t2.setBackground(getContext().getDrawable(R.drawable.bg_dot));
            item_t2.setBackground(null);
        }

        TextView txt_t3 = view.findViewById(R.id.txt_t3);
        TextView lbl_t3 = view.findViewById(R.id.lbl_t3);
        View dot_t3 = view.findViewById(R.id.dot_t3);
        LinearLayout item_t3 = view.findViewById(R.id.item_t3);
        if (dow == 2) {
            txt_t3.setTextColor(Color.parseColor("#ffffff"));
            lbl_t3.setTextColor(Color.parseColor("#ffffff"));
            dot_t3.setBackground(getContext().getDrawable(R.drawable.bg_dot_selected));
            item_t3.setBackground(getContext().getDrawable(R.drawable.bg_item_day));
        } else {
            txt_t3.setTextColor(Color.parseColor("#353535"));
            lbl_t3.setTextColor(Color.parseColor("#979797"));
            dot_t3.setBackground(getContext().getDrawable(R.drawable.bg_dot));
            item_t3.setBackground(null);
        }

        TextView txt_t4 = view.findViewById(R.id.txt_t4);
        TextView lbl_t4 = view.findViewById(R.id.lbl_t4);
        View dot_t4 = view.findViewById(R.id.dot_t4);
        LinearLayout item_t4 = view.findViewById(R.id.item_t4);
        if (dow == 3) {
            txt_t4.setTextColor(Color.parseColor("#ffffff"));
            lbl_t4.setTextColor(Color.parseColor("#ffffff"));
            dot_t4.setBackground(getContext().getDrawable(R.drawable.bg_dot_selected));
            item_t4.setBackground(getContext().getDrawable(R.drawable.bg_item_day));
        } else {
            txt_t4.setTextColor(Color.parseColor("#353535"));
            lbl_t4.setTextColor(Color.parseColor("#979797"));
            dot_t4.setBackground(getContext().getDrawable(R.drawable.bg_dot));
            item_t4.setBackground(null);
        }

        TextView txt_t5 = view.findViewById(R.id.txt_t5);
        TextView lbl_t5 = view.findViewById(R.id.lbl_t5);
        View dot_t5 = view.findViewById(R.id.dot_t5);
        LinearLayout item_t5 = view.findViewById(R.id.item_t5);
        if (dow == 4) {
            txt_t5.setTextColor(Color.parseColor("#ffffff"));
            lbl_t5.setTextColor(Color.parseColor("#ffffff"));
            dot_t5.setBackground(getContext().getDrawable(R.drawable.bg_dot_selected));
            item_t5.setBackground(getContext().getDrawable(R.drawable.bg_item_day));
        } else {
            txt_t5.setTextColor(Color.parseColor("#353535"));
            lbl_t5.setTextColor(Color.parseColor("#979797"));
            dot_t5.setBackground(getContext().getDrawable(R.drawable.bg_dot));
            item_t5.setBackground(null);
        }

        TextView txt_t6 = view.findViewById(R.id.txt_t6);
        TextView lbl_t6 = view.findViewById(R.id.lbl_t6);
        View dot_t6 = view.findViewById(R.id.dot_t6);
        LinearLayout item_t6 = view.findViewById(R.id.item_t6);
        if (dow == 5) {
            txt_t6.setTextColor(Color.parseColor("#ffffff"));
            lbl_t6.setTextColor(Color.parseColor("#ffffff"));
            dot_t6.setBackground(getContext().getDrawable(R.drawable.bg_dot_selected));
            item_t6.setBackground(getContext().getDrawable(R.drawable.bg_item_day));
        } else {
            txt_t6.setTextColor(Color.parseColor("#353535"));
            lbl_t6.setTextColor(Color.parseColor("#979797"));
            dot_t6.setBackground(getContext().getDrawable(R.drawable.bg_dot));
            item_t6.setBackground(null);
        }

        TextView txt_t7 = view.findViewById(R.id.txt_t7);
        TextView lbl_t7 = view.findViewById(R.id.lbl_t7);
        View dot_t7 = view.findViewById(R.id.dot_t7);
        LinearLayout item_t7 = view.findViewById(R.id.item_t7);
        // Index 6 is the last valid cell, so any larger dow leaves all seven cells in the plain
        // style.
        if (dow == 6) {
            txt_t7.setTextColor(Color.parseColor("#ffffff"));
            lbl_t7.setTextColor(Color.parseColor("#ffffff"));
            dot_t7.setBackground(getContext().getDrawable(R.drawable.bg_dot_selected));
            item_t7.setBackground(getContext().getDrawable(R.drawable.bg_item_day));
        } else {
            txt_t7.setTextColor(Color.parseColor("#353535"));
            lbl_t7.setTextColor(Color.parseColor("#979797"));
            dot_t7.setBackground(getContext().getDrawable(R.drawable.bg_dot));
            item_t7.setBackground(null);
        }
    }
    //endregion
}
