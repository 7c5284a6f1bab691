/*
 * Shows a seven-day strip for one week above a pager of three schedule lists, and keeps the chosen
 * day and tab in step with both. onViewCreated builds the pager and wires the tab buttons, week
 * arrows and day items, then draws the week and picks the tab. updateLich fills the strip for the
 * week cur_week weeks from today and reselects the shared chosen day if it falls in that week.
 * cmdChooseDay stores the day in App's dataManager and has the adapter refresh the page on screen
 * before restyling the seven items, while cmdChooseTab restyles the three tab buttons and moves
 * the pager. cur_week, curTab and arr_fragment live on the fragment, so a view made again returns
 * to the same week, tab and pages; arrDay must be filled by updateLich before cmdChooseDay runs.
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

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import java.util.Calendar;
import java.util.List;

import vn.alleren.ioffice.App;
import vn.alleren.ioffice.R;
import vn.alleren.ioffice.models.MyDay;
import vn.alleren.ioffice.template.CustomFragment;
import vn.alleren.ioffice.util.DateUtils;
import vn.alleren.ioffice.util.Utility;

public class Fragment_Schedule extends CustomFragment {
    private static final String TAG = Fragment_Schedule.class.getSimpleName();

    private ViewPager2 viewPager;
    private Tab_Schedule adapter;
    private Fragment[] arr_fragment = new Fragment[3];

    /**
     * Offset in whole weeks of the week on screen from today's week: 0 is the current week, -1 the
     * one before. It is a field rather than view state, so onViewCreated redraws the same week
     * when the view is made again.
     */
    private int cur_week = 0;
    /**
     * Index of the chosen tab, 0 to 2 in button order; onViewCreated and onResume apply it again.
     */
    private int curTab = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it; the fragment framework adds the returned
        // view to container itself.
        return inflater.inflate(R.layout.fragment_lich_cong_tac, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A tap on the bare background closes the soft keyboard; clickable children such as the
        // buttons below take their own taps first.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.hideSoftKeyboard(getActivity());
            }
        });
        // Positions 0, 1 and 2 are the pager pages, tab numbers and button order. Each list gets
        // its own type string, "1", "2" and "3". They are made once: a view created again on
        // return restores these same pages in the pager.
        if (arr_fragment[0] == null) {
            arr_fragment[0] = new Fragment_Schedule_List("1"); // lịch đơn vị
            arr_fragment[1] = new Fragment_Schedule_List("2"); // lịch lãnh đạo
            arr_fragment[2] = new Fragment_Schedule_List("3"); // lịch cá nhân
        }

        // A new adapter is made for each view but over the same arr_fragment pages. It and
        // viewPager must be set before updateLich runs, because cmdChooseDay calls
        // adapter.updateData with viewPager.getCurrentItem().
        adapter = new Tab_Schedule(this, arr_fragment);
        viewPager = view.findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);

        LinearLayout btn_don_vi = view.findViewById(R.id.btn_don_vi);
        btn_don_vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdChooseTab(0);
            }
        });

        LinearLayout btn_lanh_dao = view.findViewById(R.id.btn_lanh_dao);
        btn_lanh_dao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdChooseTab(1);
            }
        });

        LinearLayout btn_ca_nhan = view.findViewById(R.id.btn_ca_nhan);
        btn_ca_nhan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdChooseTab(2);
            }
        });

        // Draws the stored week before any tab is chosen, so the day refresh inside it uses
        // whatever page the pager shows at this moment; cmdChooseTab(curTab) at the end then moves
        // the pager to the saved tab.
        updateLich(cur_week);

        ImageButton contact_back = view.findViewById(R.id.contact_back);
        contact_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cmdBack();
            }
        });

        // The arrows move one week at a time and redraw the strip; the chosen day stays
        // highlighted only if it also lies in the new week, otherwise no item is highlighted.
        ImageButton btn_back_week = view.findViewById(R.id.btn_back_week);
        btn_back_week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateLich(cur_week - 1);
            }
        });

        ImageButton btn_next_week = view.findViewById(R.id.btn_next_week);
        btn_next_week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateLich(cur_week + 1);
            }
        });

        // Each day item passes its position in arrDay, 0 for item_cn through 6 for item_t7, the
        // same order in which updateLich fills the texts.
        LinearLayout item_cn = view.findViewById(R.id.item_cn);
        item_cn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cmdChooseDay(0);
            }
        });

        LinearLayout item_t2 = view.findViewById(R.id.item_t2);
        item_t2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cmdChooseDay(1);
            }
        });

        LinearLayout item_t3 = view.findViewById(R.id.item_t3);
        item_t3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cmdChooseDay(2);
            }
        });

        LinearLayout item_t4 = view.findViewById(R.id.item_t4);
        item_t4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cmdChooseDay(3);
            }
        });

        LinearLayout item_t5 = view.findViewById(R.id.item_t5);
        item_t5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cmdChooseDay(4);
            }
        });

        LinearLayout item_t6 = view.findViewById(R.id.item_t6);
        item_t6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cmdChooseDay(5);
            }
        });

        LinearLayout item_t7 = view.findViewById(R.id.item_t7);
        item_t7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cmdChooseDay(6);
            }
        });

        cmdChooseTab(curTab);
    }

    /**
     * Marks tab 0, 1 or 2 as chosen and shows its page. Each button has an icon, a label and an
     * underline view: the chosen one gets the _selected icon, #1565C0 text and a visible
     * underline, the others the plain icon, #353535 text and an INVISIBLE underline, which still
     * takes its space so the bar does not shift. It reads getView(), so it may run only while the
     * view exists.
     */
    private void cmdChooseTab(int tab) {
        curTab = tab;

        View view = getView();
        ImageView img_donvi = view.findViewById(R.id.img_donvi);
        TextView txt_donvi = view.findViewById(R.id.txt_donvi);
        View view_donvi = view.findViewById(R.id.view_donvi);
        if(tab==0){
            img_donvi.setImageDrawable(getContext().getDrawable(R.drawable.icon_donvi_selected));
            txt_donvi.setTextColor(Color.parseColor("#1565C0"));
            view_donvi.setVisibility(View.VISIBLE);
        }else{
            img_donvi.setImageDrawable(getContext().getDrawable(R.drawable.icon_donvi));
            txt_donvi.setTextColor(Color.parseColor("#353535"));
            view_donvi.setVisibility(View.INVISIBLE);
        }

        ImageView img_lanhdao = view.findViewById(R.id.img_lanhdao);
        TextView text_lanhdao = view.findViewById(R.id.text_lanhdao);
        View view_lanhdao = view.findViewById(R.id.view_lanhdao);
        if(tab==1){
            img_lanhdao.setImageDrawable(getContext().getDrawable(R.drawable.icon_lanhdao_selected));
            text_lanhdao.setTextColor(Color.parseColor("#1565C0"));
            view_lanhdao.setVisibility(View.VISIBLE);
        }else{
            img_lanhdao.setImageDrawable(getContext().getDrawable(R.drawable.icon_lanhdao));
            text_lanhdao.setTextColor(Color.parseColor("#353535"));
            view_lanhdao.setVisibility(View.INVISIBLE);
        }

        ImageView img_canhan = view.findViewById(R.id.img_canhan);
        TextView text_canhan = view.findViewById(R.id.text_canhan);
        View view_canhan = view.findViewById(R.id.view_canhan);
        if(tab==2){
            img_canhan.setImageDrawable(getContext().getDrawable(R.drawable.icon_canhan_selected));
            text_canhan.setTextColor(Color.parseColor("#1565C0"));
            view_canhan.setVisibility(View.VISIBLE);
        }else{
            img_canhan.setImageDrawable(getContext().getDrawable(R.drawable.icon_canhan));
            text_canhan.setTextColor(Color.parseColor("#353535"));
            view_canhan.setVisibility(View.INVISIBLE);
        }

        // Pages and buttons share the same index, so the page shown matches the highlighted
        // button.
        viewPager.setCurrentItem(tab);
    }

    /**
     * The days of the week on screen, read by index 0 to 6 with item 0 shown in item_cn.
     * updateLich sets it and cmdChooseDay reads it, so updateLich must run first.
     */
    List<MyDay> arrDay;

    /**
     * Redraws the strip for the week holding today moved by week times seven days; for example
     * week -1 adds -7 days, and DateUtils.getWeek builds the list for the week of that date. The
     * list must hold at least seven days, since indexes 0 to 6 are read.
     */
    private void updateLich(int week) {
        cur_week = week;
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, cur_week * 7 );
        arrDay = DateUtils.getWeek(calendar);

        View view = getView();

        TextView txt_week = view.findViewById(R.id.txt_week);
        // The week number comes from the first day and the year from the seventh, so a week
        // starting in December and ending in January shows the later year.
        txt_week.setText("TUẦN " + arrDay.get(0).WEEK + " NĂM " + arrDay.get(6).Year);

        TextView txt_cn = view.findViewById(R.id.txt_cn);
        String strDayCn = String.valueOf(arrDay.get(0).Day);
        // Only the first of a month also shows its month: a day with Day 1 and Month 5 reads
        // "1/5", any other day just its number, which marks where a month begins inside the strip.
        txt_cn.setText((arrDay.get(0).Day == 1) ? strDayCn  + "/" + arrDay.get(0).Month : strDayCn);
        View dot_cn = view.findViewById(R.id.dot_cn);
        // Every dot is hidden each time a week is drawn; cmdChooseDay later changes only the dot's
        // background, not its visibility.
        dot_cn.setVisibility(View.INVISIBLE);

        TextView txt_t2 = view.findViewById(R.id.txt_t2);
        String strDayT2 = String.valueOf(arrDay.get(1).Day);
        txt_t2.setText((arrDay.get(1).Day == 1) ? strDayT2  + "/" + arrDay.get(1).Month : strDayT2);
        View dot_t2 = view.findViewById(R.id.dot_t2);
        dot_t2.setVisibility(View.INVISIBLE);

        TextView txt_t3 = view.findViewById(R.id.txt_t3);
        String strDayT3 = String.valueOf(arrDay.get(2).Day);
        txt_t3.setText((arrDay.get(2).Day == 1) ? strDayT3  + "/" + arrDay.get(2).Month : strDayT3);
        View dot_t3 = view.findViewById(R.id.dot_t3);
        dot_t3.setVisibility(View.INVISIBLE);

        TextView txt_t4 = view.findViewById(R.id.txt_t4);
        String strDayT4 = String.valueOf(arrDay.get(3).Day);
        txt_t4.setText((arrDay.get(3).Day == 1) ? strDayT4  + "/" + arrDay.get(3).Month : strDayT4);
        View dot_t4 = view.findViewById(R.id.dot_t4);
        dot_t4.setVisibility(View.INVISIBLE);

        TextView txt_t5 = view.findViewById(R.id.txt_t5);
        String strDayT5 = String.valueOf(arrDay.get(4).Day);
        txt_t5.setText((arrDay.get(4).Day == 1) ? strDayT5  + "/" + arrDay.get(4).Month : strDayT5);
        View dot_t5 = view.findViewById(R.id.dot_t5);
        dot_t5.setVisibility(View.INVISIBLE);

        TextView txt_t6 = view.findViewById(R.id.txt_t6);
        String strDayT6 = String.valueOf(arrDay.get(5).Day);
        txt_t6.setText((arrDay.get(5).Day == 1) ? strDayT6  + "/" + arrDay.get(5).Month : strDayT6);
        View dot_t6 = view.findViewById(R.id.dot_t6);
        dot_t6.setVisibility(View.INVISIBLE);

        TextView txt_t7 = view.findViewById(R.id.txt_t7);
        String strDayT7 = String.valueOf(arrDay.get(6).Day);
        txt_t7.setText((arrDay.get(6).Day == 1) ? strDayT7  + "/" + arrDay.get(6).Month : strDayT7);
        View dot_t7 = view.findViewById(R.id.dot_t7);
        dot_t7.setVisibility(View.INVISIBLE);

        //tim ngay dang chon trong tuan; khong co thi index = 7 (khong chon ngay nao)
        int index = 7;
        for (int i = 0; i < 7; i++) {
            MyDay day = arrDay.get(i);
            // Days are matched on Year, Month and Day against the shared dayChoose, not on object
            // identity, so a MyDay from a freshly built week still matches the one stored earlier.
            if (day.Year == App.getInstance().dataManager.dayChoose.Year
                    && day.Month == App.getInstance().dataManager.dayChoose.Month
                    && day.Day == App.getInstance().dataManager.dayChoose.Day) {
                index = i;
                break;
            }
        }
        // With no match index stays 7, and cmdChooseDay then keeps dayChoose as it was and clears
        // every highlight.
        cmdChooseDay(index);
    }

    /**
     * Selects the day at position dow of arrDay. For 0 to 6 it stores that MyDay as the app-wide
     * dayChoose and has the adapter refresh the page on screen, then restyles all seven items so
     * only item dow stands out with white text and label, the selected dot and the bg_item_day
     * background. A dow not below arrDay.size(), as 7 is when the list holds seven days, changes
     * no data and leaves every item plain: #353535 text, #979797 label, plain dot and no
     * background.
     */
    private void cmdChooseDay(int dow) {
        if(dow<arrDay.size()){
            App.getInstance().dataManager.dayChoose = arrDay.get(dow);
            // Passes viewPager.getCurrentItem() rather than curTab, so the refresh follows the
            // page actually on screen, which can differ from curTab while the view is being built.
            adapter.updateData(viewPager.getCurrentItem());
        }

        View view = getView();

        TextView txt_cn = view.findViewById(R.id.txt_cn);
        TextView lbl_cn = view.findViewById(R.id.lbl_cn);
        View dot_cn  = view.findViewById(R.id.dot_cn);
        LinearLayout item_cn = view.findViewById(R.id.item_cn);
        if(dow==0){
            txt_cn.setTextColor(Color.parseColor("#ffffff"));
            lbl_cn.setTextColor(Color.parseColor("#ffffff"));
            dot_cn.setBackground(getContext().getDrawable(R.drawable.bg_dot_selected));
            item_cn.setBackground(getContext().getDrawable(R.drawable.bg_item_day));
        }else{
            txt_cn.setTextColor(Color.parseColor("#353535"));
            lbl_cn.setTextColor(Color.parseColor("#979797"));
            dot_cn.setBackground(getContext().getDrawable(R.drawable.bg_dot));
            // A null background removes bg_item_day, so only the selected item keeps it.
            item_cn.setBackground(null);
        }

        TextView txt_t2 = view.findViewById(R.id.txt_t2);
        TextView lbl_t2 = view.findViewById(R.id.lbl_t2);
        View dot_t2 = view.findViewById(R.id.dot_t2);
        LinearLayout item_t2 = view.findViewById(R.id.item_t2);
        if(dow==1){
            txt_t2.setTextColor(Color.parseColor("#ffffff"));
            lbl_t2.setTextColor(Color.parseColor("#ffffff"));
            dot_t2.setBackground(getContext().getDrawable(R.drawable.bg_dot_selected));
            item_t2.setBackground(getContext().getDrawable(R.drawable.bg_item_day));
        }else{
            txt_t2.setTextColor(Color.parseColor("#353535"));
            lbl_t2.setTextColor(Color.parseColor("#979797"));
            dot_t2.setBackground(getContext().getDrawable(R.drawable.bg_dot));
            item_t2.setBackground(null);
        }

        TextView txt_t3 = view.findViewById(R.id.txt_t3);
        TextView lbl_t3 = view.findViewById(R.id.lbl_t3);
        View dot_t3 = view.findViewById(R.id.dot_t3);
        LinearLayout item_t3 = view.findViewById(R.id.item_t3);
        if(dow==2){
            txt_t3.setTextColor(Color.parseColor("#ffffff"));
            lbl_t3.setTextColor(Color.parseColor("#ffffff"));
            dot_t3.setBackground(getContext().getDrawable(R.drawable.bg_dot_selected));
            item_t3.setBackground(getContext().getDrawable(R.drawable.bg_item_day));
        }else{
            txt_t3.setTextColor(Color.parseColor("#353535"));
            lbl_t3.setTextColor(Color.parseColor("#979797"));
            dot_t3.setBackground(getContext().getDrawable(R.drawable.bg_dot));
            item_t3.setBackground(null);
        }

        TextView txt_t4 = view.findViewById(R.id.txt_t4);
        TextView lbl_t4 = view.findViewById(R.id.lbl_t4);
        View dot_t4 = view.findViewById(R.id.dot_t4);
        LinearLayout item_t4 = view.findViewById(R.id.item_t4);
        if(dow==3){
            txt_t4.setTextColor(Color.parseColor("#ffffff"));
            lbl_t4.setTextColor(Color.parseColor("#ffffff"));
            dot_t4.setBackground(getContext().getDrawable(R.drawable.bg_dot_selected));
            item_t4.setBackground(getContext().getDrawable(R.drawable.bg_item_day));
        }else{
            txt_t4.setTextColor(Color.parseColor("#353535"));
            lbl_t4.setTextColor(Color.parseColor("#979797"));
            dot_t4.setBackground(getContext().getDrawable(R.drawable.bg_dot));
            item_t4.setBackground(null);
        }

        TextView txt_t5 = view.findViewById(R.id.txt_t5);
        TextView lbl_t5 = view.findViewById(R.id.lbl_t5);
        View dot_t5 = view.findViewById(R.id.dot_t5);
        LinearLayout item_t5 = view.findViewById(R.id.item_t5);
        if(dow==4){
            txt_t5.setTextColor(Color.parseColor("#ffffff"));
            lbl_t5.setTextColor(Color.parseColor("#ffffff"));
            dot_t5.setBackground(getContext().getDrawable(R.drawable.bg_dot_selected));
            item_t5.setBackground(getContext().getDrawable(R.drawable.bg_item_day));
        }else{
            txt_t5.setTextColor(Color.parseColor("#353535"));
            lbl_t5.setTextColor(Color.parseColor("#979797"));
            dot_t5.setBackground(getContext().getDrawable(R.drawable.bg_dot));
            item_t5.setBackground(null);
        }

        TextView txt_t6 = view.findViewById(R.id.txt_t6);
        TextView lbl_t6 = view.findViewById(R.id.lbl_t6);
        View dot_t6 = view.findViewById(R.id.dot_t6);
        LinearLayout item_t6 = view.findViewById(R.id.item_t6);
        if(dow==5){
            txt_t6.setTextColor(Color.parseColor("#ffffff"));
            lbl_t6.setTextColor(Color.parseColor("#ffffff"));
            dot_t6.setBackground(getContext().getDrawable(R.drawable.bg_dot_selected));
            item_t6.setBackground(getContext().getDrawable(R.drawable.bg_item_day));
        }else{
            txt_t6.setTextColor(Color.parseColor("#353535"));
            lbl_t6.setTextColor(Color.parseColor("#979797"));
            dot_t6.setBackground(getContext().getDrawable(R.drawable.bg_dot));
            item_t6.setBackground(null);
        }

        TextView txt_t7 = view.findViewById(R.id.txt_t7);
        TextView lbl_t7 = view.findViewById(R.id.lbl_t7);
        View dot_t7 = view.findViewById(R.id.dot_t7);
        LinearLayout item_t7 = view.findViewById(R.id.item_t7);
        if(dow==6){
            txt_t7.setTextColor(Color.parseColor("#ffffff"));
            lbl_t7.setTextColor(Color.parseColor("#ffffff"));
            dot_t7.setBackground(getContext().getDrawable(R.drawable.bg_dot_selected));
            item_t7.setBackground(getContext().getDrawable(R.drawable.bg_item_day));
        }else{
            txt_t7.setTextColor(Color.parseColor("#353535"));
            lbl_t7.setTextColor(Color.parseColor("#979797"));
            dot_t7.setBackground(getContext().getDrawable(R.drawable.bg_dot));
            item_t7.setBackground(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When dataManager.action_back holds "RELOAD" on resume, the chosen tab is applied again
        // 100 ms later through a runnable posted on the pager.
        if (App.getInstance().dataManager.action_back.equals("RELOAD")) {
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The view may be destroyed within those 100 ms, and cmdChooseTab reads
                    // getView(), so the check skips the call in that case.
                    if (getView() != null) cmdChooseTab(curTab);
                }
            }, 100);
        }
        // Cleared on every resume, so one "RELOAD" leads to at most one reapply.
        App.getInstance().dataManager.action_back = "";
    }
}
