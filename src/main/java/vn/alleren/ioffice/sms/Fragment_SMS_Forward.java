/*
 * Forwards the text of an existing message to receivers the user picks. onCreateView rebuilds the
 * message from its JSON parameter, and onViewCreated sets up a two-page ViewPager2 backed by
 * Tab_ChonNguoi. Two header rows switch between the pages and restyle themselves. When the user
 * sends, cmdSend asks the adapter for the receiver JSON of the page on screen and builds a request
 * with the current user as sender. sendData turns that JSON into SMSRequestModel, posts it, and
 * returns to the previous screen when the server accepts it.
 */
package vn.alleren.ioffice.sms;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import vn.alleren.ioffice.util.DateUtils;
import vn.alleren.ioffice.util.Utility;

public class Fragment_SMS_Forward extends CustomFragment {
    private static final String TAG = Fragment_SMS_Forward.class.getSimpleName();

    /**
     * The message being forwarded; only its content and created date are used.
     */
    SMSResponseModel curModel;
    private ViewPager2 viewPager2;
    /**
     * Supplies both the pages and the receiver JSON that cmdSend reads.
     */
    Tab_ChonNguoi adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The model is parsed only when a parameter is present.
        if (mParam1 != null) {
            Gson gson = new Gson();
            curModel = gson.fromJson(mParam1, SMSResponseModel.class);
        }

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tn_chuyen_tiep, container, false);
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

        ImageButton btn_back = view.findViewById(R.id.contact_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdBack();
            }
        });

        // Thiet lap viewpager2
        adapter = new Tab_ChonNguoi(getActivity());
        // The pager's position decides which page's receiver selection gets sent.
        viewPager2 = view.findViewById(R.id.viewPager);
        viewPager2.setAdapter(adapter);

        // Linear phong ban, nhom
        final TextView lbl_donvi = view.findViewById(R.id.lbl_donvi);
        final View line_donvi = view.findViewById(R.id.line_donvi);
        final TextView lbl_nhom = view.findViewById(R.id.lbl_nhom);
        final View line_nhom = view.findViewById(R.id.line_nhom);

        final LinearLayout linear_choose_donvi = view.findViewById(R.id.linear_choose_donvi);
        // Clicking the first header gives it the active colour and underline, sets the other
        // header to the inactive style, and moves the pager to page 0.
        linear_choose_donvi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lbl_donvi.setTextColor(Color.parseColor("#1565C0"));
                lbl_nhom.setTextColor(Color.parseColor("#353535"));
                line_donvi.setVisibility(View.VISIBLE);
                line_nhom.setVisibility(View.INVISIBLE);

                cmdChooseTab(0);
            }
        });

        LinearLayout linear_choose_nhom = view.findViewById(R.id.linear_choose_nhom);
        // This mirrors the first header: it highlights the second header and moves the pager to
        // page 1.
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

        updateUI();
    }

    /**
     * Only the pager page changes here; the header styling is done by the click handlers that call
     * this.
     */
    private void cmdChooseTab(int index) {
        viewPager2.setCurrentItem(index);
    }

    private void cmdSend() {
        // The receiver comes from whichever page is on screen; a null result sends nothing and
        // gives no message.
        JSONObject receiver = adapter.getReceiver(viewPager2.getCurrentItem());
        if (receiver != null) {
            JSONObject jsonObjectSend = new JSONObject();
            JSONObject jsonObjectSender = new JSONObject();

            // The logged-in user from dataManager becomes the sender.
            UserModel curUser = App.getInstance().dataManager.curUser;

            try {
                jsonObjectSender.put("id", curUser.getId());
                jsonObjectSender.put("fullname", curUser.getFullname());

                // Every phone number of the sender is copied into a JSON array under
                // "phoneNumber".
                List<String> listPhone = curUser.getPhoneNumber();
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < listPhone.size(); i++) {
                    jsonArray.put(listPhone.get(i));
                }
                jsonObjectSender.put("phoneNumber", jsonArray);

                // The request sends the original content with fixed type and status values of 1.
                jsonObjectSend.put("type", 1);
                jsonObjectSend.put("content", curModel.getContent());
                jsonObjectSend.put("status", 1);
                jsonObjectSend.put("sender", jsonObjectSender);
                jsonObjectSend.put("receiver", receiver);

                sendData(jsonObjectSend.toString());

            } catch (JSONException e) {
                // If building the JSON fails, the stack trace is printed and no request goes out.
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the forward request. The JSON string is read back through Gson into SMSRequestModel,
     * so only keys that match that class's fields reach the server.
     */
    private void sendData(String json) {
        Log.i(TAG, json);

        final MainActivity mainActivity = App.getInstance().getMainActivity();
        mainActivity.updateProcessBar(true);

        Gson gson = new Gson();
        // Gson ignores any key from cmdSend that has no matching field in SMSRequestModel.
        SMSRequestModel smsRequestModel = gson.fromJson(json, SMSRequestModel.class);

        ApiService apiService = ApiClient.getClient(getContext(), Link.API).create(ApiService.class);
        Call<ResponseBody> call = apiService.sendMessage(smsRequestModel);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Both callbacks hide the shared progress bar first.
                mainActivity.updateProcessBar(false);
                ResponseBody resp = response.body();
                if (resp != null) {
                    Log.i(TAG, resp.toString());
                }

                // Returns to the previous screen once the server takes it; else the error shows.
                if (response.isSuccessful())
                    cmdBack();
                else
                    mainActivity.cmdShowErrorPopup();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mainActivity.updateProcessBar(false);
                Log.e(TAG, t.toString());
                // On a transport failure the call is cancelled and the error popup is shown; the
                // screen stays open so the user can retry.
                call.cancel();

                mainActivity.cmdShowErrorPopup();
            }
        });
    }

    /**
     * Shows the date and text of the message being forwarded, in the same way as the detail
     * screen.
     */
    private void updateUI() {
        TextView tv = getView().findViewById(R.id.lblDate);
        tv.setText(DateUtils.convertDateServer2(curModel.getCreatedDate()));

        tv = getView().findViewById(R.id.lbl_message);
        tv.setText(curModel.getContent());
    }
}
