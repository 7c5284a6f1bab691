/*
 * Screen for writing a message and choosing its receivers. Receiver pages come from Tab_ChonNguoi
 * inside a ViewPager2, and two tab headers switch between them and restyle themselves. On send,
 * the trimmed text, the current page's receiver JSON and the current user's details are combined
 * into one JSON object. Gson converts it into SMSRequestModel, which is posted through
 * sendMessage. A success closes the screen; a failure shows the error popup and keeps the screen
 * open.
 */
package vn.alleren.ioffice.sms;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;

import java.util.List;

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
import vn.alleren.ioffice.adapters.Tab_ChonNguoi;
import vn.alleren.ioffice.contants.Link;
import vn.alleren.ioffice.models.UserModel;
import vn.alleren.ioffice.service.ApiClient;
import vn.alleren.ioffice.service.ApiService;
import vn.alleren.ioffice.template.CustomFragment;
import vn.alleren.ioffice.util.Utility;

public class Fragment_SMS_Create extends CustomFragment {

    private static final String TAG = Fragment_SMS_Create.class.getSimpleName();

    Tab_ChonNguoi adapter;
    private ViewPager2 viewPager2;

    public Fragment_SMS_Create(){
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tn_gui, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.hideSoftKeyboard(getActivity());
            }
        });

        view.findViewById(R.id.contact_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdBack();
            }
        });

        // Each page of Tab_ChonNguoi gives its receiver JSON through getReceiver(position); the
        // tab clicks below use page 0 for agencies and page 1 for groups.
        adapter = new Tab_ChonNguoi(getActivity());
        viewPager2 = view.findViewById(R.id.viewPager);
        viewPager2.setAdapter(adapter);

        TextView lbl_donvi = view.findViewById(R.id.lbl_donvi);
        View line_donvi = view.findViewById(R.id.line_donvi);
        TextView lbl_nhom = view.findViewById(R.id.lbl_nhom);
        View line_nhom = view.findViewById(R.id.line_nhom);

        LinearLayout l = view.findViewById(R.id.linear_choose_donvi);
        l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped header gets the active color and a visible underline, the other
                // header turns grey with its underline hidden, and then the page switches.
                lbl_donvi.setTextColor(Color.parseColor("#1565C0"));
                lbl_nhom.setTextColor(Color.parseColor("#353535"));
                line_donvi.setVisibility(View.VISIBLE);
                line_nhom.setVisibility(View.INVISIBLE);
                // Header styling is set only by these clicks, because this fragment registers no
                // page-change callback.
                cmdChooseTab(0);
            }
        });

        l = view.findViewById(R.id.linear_choose_nhom);
        l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lbl_nhom.setTextColor(Color.parseColor("#1565C0"));
                lbl_donvi.setTextColor(Color.parseColor("#353535"));
                line_nhom.setVisibility(View.VISIBLE);
                line_donvi.setVisibility(View.INVISIBLE);
                cmdChooseTab(1);
            }
        });


        view.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdSend();
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.hideSoftKeyboard(getActivity());
            }
        });
    }

    /**
     * Builds the request from the text box and the current page's receivers, and silently does
     * nothing when either is missing.
     */
    private void cmdSend(){
        Utility.hideSoftKeyboard(getActivity());

        EditText editText = getView().findViewById(R.id.editText1);
        String str = editText.getText().toString().trim();
        // Only the page on screen counts, so switching tabs changes which selection is sent.
        JSONObject receiver = adapter.getReceiver(viewPager2.getCurrentItem());

        // The text is trimmed first, so text made only of whitespace counts as empty and nothing
        // is sent.
        if(receiver == null || str.isEmpty())
            return;

        JSONObject json = new JSONObject();
        JSONObject sender = new JSONObject();

        UserModel curUser = App.getInstance().dataManager.curUser;
        try {
            sender.put("id", curUser.getId());
            sender.put("fullname", curUser.getFullname());
            List<String> arrPhone = curUser.getPhoneNumber();
            JSONArray arr_phone_user = new JSONArray();
            for(int i = 0;i < arrPhone.size();i++){
                arr_phone_user.put(arrPhone.get(i));
            }

            sender.put("phoneNumber", arr_phone_user);
            json.put("type", 1);
            json.put("content", str);
            json.put("status", 1);
            json.put("sender", sender);
            json.put("receiver", receiver);
            // Sending happens only after every put has succeeded; a JSONException is logged and
            // nothing is sent.
            sendData(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The JSON text is read back by Gson into SMSRequestModel, which Retrofit then posts. Gson
     * skips keys that have no matching field, so the keys built in cmdSend must match that model.
     */
    private void sendData(String body){
        MainActivity mainActivity = App.getInstance().getMainActivity();
        mainActivity.updateProcessBar(true);
        Log.i(TAG, body);
        Gson  gson = new  Gson();
        SMSRequestModel smsRequestModel = gson.fromJson(body, SMSRequestModel.class);
        ApiService apiService = ApiClient.getClient(getContext(), Link.API).create(ApiService.class);
        Call<ResponseBody> call = apiService.sendMessage(smsRequestModel);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> _call, Response<ResponseBody> response) {
                mainActivity.updateProcessBar(false);
                Log.i(TAG, response.toString());
                // The screen closes once the server takes it; an error status or a network failure
                // shows the error and keeps the screen.
                if (response.isSuccessful())
                    cmdBack();
                else
                    mainActivity.cmdShowErrorPopup();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mainActivity.updateProcessBar(false);
                Log.e(TAG, t.toString());
                call.cancel();
                mainActivity.cmdShowErrorPopup();
            }
        });
    }

    /**
     * Only the page changes here; the header styling is done by the click handlers.
     */
    private void cmdChooseTab(int index){
        viewPager2.setCurrentItem(index);
    }
}
