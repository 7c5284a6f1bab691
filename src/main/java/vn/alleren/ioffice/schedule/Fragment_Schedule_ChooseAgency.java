/*
 * Android fragment with a form for adding a schedule entry on the day held in the shared data
 * manager. The form takes a content text, two more text fields and a start and end time chosen in
 * a popup time picker. onCreateView builds the popup and onViewCreated wires the form and popup
 * buttons. Tapping a time field records which time the popup serves, and Save writes the picked
 * time into that field. cmdAdd checks that all five values are filled, builds a JSON schedule with
 * the current user as owner and creator, and cmdSendLichCongTac posts it, going back on success.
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

public class Fragment_Schedule_ChooseAgency extends CustomFragment {
    /**
     * Log entries from this fragment carry Fragment_Schedule's simple name, not this class's name.
     */
    private final static String TAG = Fragment_Schedule.class.getSimpleName();
    private PopupWindow mypopupWindow;
    private TimePicker timePicker;
    /**
     * Which time the open popup edits: 1 for the start field, 2 for the end field; cmdChonGio sets
     * it and cmdSetGio reads it, and any other value makes Save write nothing.
     */
    private int typeGio;
    /**
     * The picker fields start at the picker's own time, but they change only through the listener.
     * If Save is pressed without touching the picker, the last stored values are used.
     */
    int selectedHour = 9, selectedMinute = 0;
    /**
     * Each holds an "HH:mm" string once a time is saved; an empty value means no time was chosen
     * and makes cmdAdd return without sending.
     */
    private String time_frome = "";
    private String time_to = "";


    /**
     * Keeps selectedHour and selectedMinute in step with the wheel, so cmdSetGio can read them
     * after the popup is closed.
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
        // The popup content is inflated with no parent because it lives in the PopupWindow, not in
        // the fragment's container. It is built here so onViewCreated can find its picker; the
        // true flag makes the full-screen popup focusable.
        View contentView = inflater.inflate(R.layout.dialog_chon_gio, null);
        mypopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        return inflater.inflate(R.layout.fragment_ct_dkcanhan, container, false);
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
        // The 24-hour view gives hours 0 to 23, matching the two-digit hour used in the "HH:mm"
        // value and the timestamp.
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
        Log.i(TAG, "Show popup cho gio: " + type);
        typeGio = type;
        // Anchors the popup at the centre of the fragment's root view, so it needs the view from
        // onCreateView.
        mypopupWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);
    }

    private void cmdCloseMenu() {
        mypopupWindow.dismiss();
    }

    private void cmdSetGio() {
        cmdCloseMenu();
        // The shown text has spaces around the colon but the stored value does not: hour 9, minute
        // 5 shows "09 : 05" and stores "09:05".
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
        // Each text is trimmed, so input made only of spaces counts as empty in the check below.
        String edt_noidung = ((EditText) getView().findViewById(R.id.edt_noidung)).getText().toString().trim();
        String edt_thanh_phan = ((EditText) getView().findViewById(R.id.edt_thanh_phan)).getText().toString().trim();
        String edt_address = ((EditText) getView().findViewById(R.id.edt_dia_diem)).getText().toString().trim();

        MyDay dayChoose = App.getInstance().dataManager.dayChoose;

        // A missing value ends the method with no message and no request.
        if (time_frome.isEmpty() || time_to.isEmpty() || edt_noidung.isEmpty() || edt_thanh_phan.isEmpty() || edt_address.isEmpty()) {
            return;
        }


        JSONObject schedule = new JSONObject();
        JSONObject schedule_type = new JSONObject();
        JSONObject schedule_time = new JSONObject();
        JSONObject schedule_owner = new JSONObject();

        JSONObject other_thanh_phan = new JSONObject();
        JSONObject other_dia_diem = new JSONObject();

        JSONArray other = new JSONArray();
        JSONObject schedule_create = new JSONObject();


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
            // The content text is sent both as the content and as the description.
            schedule.put("description", edt_noidung);
            schedule.put("status", 1);

            /// owner
            schedule_owner.put("id", App.getInstance().dataManager.curUser.getId());
            schedule_owner.put("fullname", App.getInstance().dataManager.curUser.getFullname());
            schedule.put("owner", schedule_owner);

            /// other
            other_thanh_phan.put("order", 1);
            other_thanh_phan.put("key", "thanh-phan");
            other_thanh_phan.put("name", "Thành phần");
            other_thanh_phan.put("value", edt_thanh_phan);

            other_dia_diem.put("order", 2);
            other_dia_diem.put("key", "dia-diem");
            other_dia_diem.put("name", "Địa điểm");
            other_dia_diem.put("value", edt_address);

            other.put(other_thanh_phan);
            other.put(other_dia_diem);

            schedule.put("other", other);

            /// creator
            schedule_create.put("id", App.getInstance().dataManager.curUser.getId());
            schedule_create.put("fullname", App.getInstance().dataManager.curUser.getFullname());
            schedule.put("creator", schedule_create);


        } catch (JSONException e) {
            // On a JSONException only the stack trace is printed, and whatever was put into the
            // object so far is still sent.
            e.printStackTrace();
        }


        cmdSendLichCongTac(schedule.toString());
    }


    private void cmdSendLichCongTac(String str) {
        Log.i(TAG, "cmdSendLichCongTac: " + str);
        Gson mGson = new Gson();

        // The JSON string is mapped into a ScheduleRequest by Gson, which by default ignores keys
        // the class has no field for.
        ScheduleRequest scheduleRequest = mGson.fromJson(str, ScheduleRequest.class);

        MainActivity mMain = App.getInstance().getMainActivity();
        // The progress bar shown here is hidden again in onResponse.
        mMain.updateProcessBar(true);

        ApiService service = ApiClient.getClient(getContext(), Link.API).create(ApiService.class);
        Call<ResponseBody> call = service.createSchedule(scheduleRequest);
        // The request runs in the background; an unsuccessful response or a failure shows the
        // error popup and leaves the form as it is, and only a successful response goes back.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.i(TAG, call.request().url().toString());
                Log.i(TAG, response.toString());

                mMain.updateProcessBar(false);
                if (!response.isSuccessful()) {
                    mMain.cmdShowErrorPopup();
                    return;
                }
                cmdBack();
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.i(TAG, call.request().url().toString());
                Log.e(TAG, t.toString());
                // The call is cancelled after a failure before the error popup is shown.
                call.cancel();

                mMain.cmdShowErrorPopup();
            }
        });
    }
}
