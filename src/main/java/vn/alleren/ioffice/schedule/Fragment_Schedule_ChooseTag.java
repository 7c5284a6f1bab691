/*
 * Android fragment with a form for adding a schedule entry for an agency on the day held in the
 * shared data manager. It has a content text, two more text fields and a start and end time chosen
 * in a popup time picker. onCreateView builds the popup and onViewCreated wires the form and popup
 * buttons. Tapping a time field records which time the popup serves, and Save writes the picked
 * time into it. cmdAdd checks that all five values are filled and builds a JSON schedule with the
 * first root agency and the current user as creator. cmdSendLichCongTac posts it and, on success,
 * marks the previous screen for reload and goes back.
 */
package vn.alleren.ioffice.schedule;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vn.alleren.ioffice.App;
import vn.alleren.ioffice.MainActivity;
import vn.alleren.ioffice.R;
import vn.alleren.ioffice.contants.Link;
import vn.alleren.ioffice.models.MyDay;
import vn.alleren.ioffice.service.ApiClient;
import vn.alleren.ioffice.service.ApiService;
import vn.alleren.ioffice.template.CustomFragment;
import vn.alleren.ioffice.util.Utility;

public class Fragment_Schedule_ChooseTag extends CustomFragment {
    /**
     * Log entries from this fragment carry Fragment_Schedule's simple name, not this class's name.
     */
    private final static String TAG = Fragment_Schedule.class.getSimpleName();
    private PopupWindow mypopupWindow;
    private TimePicker timePicker;
    /**
     * Which time the open popup edits: 1 for the start field, 2 for the end field; set in
     * cmdChonGio and read in cmdSetGio, where any other value writes nothing.
     */
    private int typeGio;
    /**
     * The picker fields start at the picker's own time and change only through the listener. If
     * the user saves without moving the picker, the last values are kept.
     */
    int selectedHour = 9, selectedMinute = 0;
    /**
     * This placeholder is replaced in cmdAdd by the shared chosen day, read at submit time so a
     * day picked on the create screen's week strip is used.
     */
    private MyDay dayChoose = new MyDay();

    /**
     * Each holds an "HH:mm" string once a time is saved; an empty value means no time was chosen
     * and makes cmdAdd return without sending.
     */
    private String time_frome = "";
    private String time_to = "";


    /**
     * Copies every wheel change into selectedHour and selectedMinute, which cmdSetGio reads after
     * the popup is dismissed.
     */
    TimePicker.OnTimeChangedListener timeSetListener = new TimePicker.OnTimeChangedListener() {

        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            selectedHour = hourOfDay;
            selectedMinute = minute;

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_chon_gio, null);
        // The popup content is inflated with no parent because it is shown in the PopupWindow, and
        // it is built before onViewCreated so the picker can be found there. The true flag makes
        // the full-screen popup focusable.
        mypopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        return inflater.inflate(R.layout.fragment_ct_dkdon_vi, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.hideSoftKeyboard(getActivity());
            }
        });
        view.findViewById(R.id.contain_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.hideSoftKeyboard(getActivity());
            }
        });
        view.findViewById(R.id.txt_tu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdChonGio(1);
            }
        });
        view.findViewById(R.id.txt_den).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdChonGio(2);
            }
        });
        timePicker = mypopupWindow.getContentView().findViewById(R.id.timepicker);
        // The 24-hour view gives hours 0 to 23, which fit the two-digit hour of the stored "HH:mm"
        // value.
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener(timeSetListener);
        selectedHour = timePicker.getHour();
        selectedMinute = timePicker.getMinute();
        mypopupWindow.getContentView().findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdSetGio();
            }
        });
        mypopupWindow.getContentView().findViewById(R.id.btn_cancel_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdCloseMenu();
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdBack();
            }
        });
        view.findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdAdd();
            }
        });

    }


    private void cmdChonGio(int type) {
        typeGio = type;
        // Shows the popup centred over the fragment's root view, which only exists after
        // onCreateView.
        mypopupWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);
    }

    private void cmdCloseMenu() {
        mypopupWindow.dismiss();
    }

    private void cmdSetGio() {
        cmdCloseMenu();
        // The shown text has spaces around the colon while the stored value has none: hour 14,
        // minute 30 shows "14 : 30" and stores "14:30".
        String time = String.format("%02d : %02d", selectedHour, selectedMinute);
        if (typeGio == 1) {
            time_frome = String.format("%02d:%02d", selectedHour, selectedMinute);
            ((TextView) getView().findViewById(R.id.txt_tu)).setText(time);
        }
        if (typeGio == 2) {
            time_to = String.format("%02d:%02d", selectedHour, selectedMinute);
            ((TextView) getView().findViewById(R.id.txt_den)).setText(time);
        }
    }

    private void cmdAdd() {
        dayChoose = App.getInstance().dataManager.dayChoose;
        // Trimming makes a field holding only spaces fail the check below.
        String edt_noidung = ((EditText) getView().findViewById(R.id.edt_noidung)).getText().toString().trim();
        String edt_thanh_phan = ((EditText) getView().findViewById(R.id.edt_thanh_phan)).getText().toString().trim();
        String edt_address = ((EditText) getView().findViewById(R.id.edt_dia_diem)).getText().toString().trim();

        // Any missing value ends the method silently: nothing is shown and no request is made.
        if (time_frome.isEmpty() || time_to.isEmpty() || edt_noidung.isEmpty() || edt_thanh_phan.isEmpty() || edt_address.isEmpty()) {
            return;
        }

        JSONObject schedule = new JSONObject();
        JSONObject schedule_type = new JSONObject();
        JSONObject schedule_time = new JSONObject();

        JSONObject other_thanh_phan = new JSONObject();
        JSONObject other_dia_diem = new JSONObject();

        JSONArray other = new JSONArray();
        JSONObject schedule_create = new JSONObject();

        JSONObject schedule_agency = new JSONObject();


        try {
            /// type
            schedule_type.put("id", 1);
            schedule.put("type", schedule_type);

            schedule.put("year", dayChoose.Year);
            schedule.put("week", dayChoose.WEEK);
            /// time
            schedule_time.put("from", String.format("%d-%02d-%02d", dayChoose.Year, dayChoose.Month, dayChoose.Day) + "T" + time_frome + ":00.000+0700");
            schedule_time.put("to", String.format("%d-%02d-%02d", dayChoose.Year, dayChoose.Month, dayChoose.Day) + "T" + time_to + ":00.000+0700");
            schedule.put("time", schedule_time);

            schedule.put("content", edt_noidung);
            // The content text is reused as the description.
            schedule.put("description", edt_noidung);
            schedule.put("status", 1);

            /// agency
            if (!App.getInstance().dataManager.rootAgencyList.isEmpty())
                schedule_agency.put("id", App.getInstance().dataManager.rootAgencyList.get(0).getId());
            schedule.put("agency", schedule_agency);
            /// other
            other_thanh_phan.put("order", 1);
            other_thanh_phan.put("key", "thanh-phan");
            other_thanh_phan.put("name", "Thành phần");
            other_thanh_phan.put("value", edt_thanh_phan);

            other_dia_diem.put("order", 2);
            other_dia_diem.put("key", "dia-diem");
            other_dia_diem.put("name", "Địa điểm");
            other_dia_diem.put("value", edt_address);

            // The two entries are added in the same order as their "order" values 1 and 2.
            other.put(other_thanh_phan);
            other.put(other_dia_diem);

            schedule.put("other", other);

            /// creator
            schedule_create.put("id", App.getInstance().dataManager.curUser.getId());
            schedule_create.put("fullname", App.getInstance().dataManager.curUser.getFullname());
            schedule.put("creator", schedule_create);


        } catch (JSONException e) {
            // A JSONException only prints its stack trace; the partly filled object is still sent.
            e.printStackTrace();
        }


        cmdSendLichCongTac(schedule.toString());


    }


    private void cmdSendLichCongTac(String str) {
        Log.i(TAG, "cmdSendLichCongTac: " + str);
        Gson mGson = new Gson();

        // Gson maps the JSON string into a ScheduleRequest and by default ignores keys that have
        // no matching field.
        ScheduleRequest scheduleRequest = mGson.fromJson(str, ScheduleRequest.class);

        MainActivity mMain = App.getInstance().getMainActivity();
        // The progress bar is hidden in onResponse once the server answers.
        mMain.updateProcessBar(true);

        ApiService service = ApiClient.getClient(getContext(), Link.API).create(ApiService.class);
        Call<ResponseBody> call = service.createSchedule(scheduleRequest);
        // The request runs in the background; a failure logs the URL and the error before showing
        // the error popup.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.i(TAG, call.request().url().toString());
                Log.i(TAG, response.toString());

                mMain.updateProcessBar(false);
                // The RELOAD flag is set before going back so the previous screen refreshes its
                // list. It is set only after a successful response; an error keeps the form.
                if (!response.isSuccessful()) {
                    mMain.cmdShowErrorPopup();
                    return;
                }
                App.getInstance().dataManager.action_back = "RELOAD";
                cmdBack();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.i(TAG, call.request().url().toString());
                Log.e(TAG, t.toString());
                // The failed call is cancelled before the error popup is shown, and the form stays
                // open.
                call.cancel();

                mMain.cmdShowErrorPopup();
            }
        });
    }

}
