/*
 * Shows one received message and lets the user forward or delete it. onCreateView turns the JSON
 * parameter into curModel before any view exists, and onViewCreated then calls updateUI, which
 * reads that model. updateUI fills in the date, the text and a receiver list, and wires the
 * forward and delete buttons. Forwarding turns the model back into JSON and hands it to the
 * forward screen. Deleting goes through a confirmation popup in MainActivity, then calls the API,
 * and closes the screen only if the server reports success.
 */
package vn.alleren.ioffice.sms;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vn.alleren.ioffice.App;
import vn.alleren.ioffice.MainActivity;
import vn.alleren.ioffice.R;
import vn.alleren.ioffice.contants.Link;
import vn.alleren.ioffice.models.MyItem;
import vn.alleren.ioffice.service.ApiClient;
import vn.alleren.ioffice.service.ApiService;
import vn.alleren.ioffice.template.CustomFragment;
import vn.alleren.ioffice.util.DateUtils;
import vn.alleren.ioffice.util.Utility;

public class Fragment_SMS_Detail extends CustomFragment {
    private static final String TAG = Fragment_SMS_Detail.class.getSimpleName();

    /**
     * The message on screen; it is set only when the parameter string is not empty, and updateUI,
     * the forward command and the delete listener all read it.
     */
    SMSResponseModel curModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (!mParam1.isEmpty()) {
            Gson gson = new Gson();
            // Gson fills SMSResponseModel by matching JSON keys to its field names, so the
            // parameter must use the same names.
            curModel = gson.fromJson(mParam1, SMSResponseModel.class);
        }

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tn_chitiet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tapping any empty area of the page closes the soft keyboard.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.hideSoftKeyboard(getActivity());
            }
        });

        // The back arrow pops this screen through cmdBack, which the base fragment provides.
        view.findViewById(R.id.contact_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdBack();
            }
        });

        // This runs only after the view exists, because updateUI looks up every widget through
        // getView().
        updateUI();
    }

    private void updateUI() {
        TextView tv = getView().findViewById(R.id.lblDate);
        // The server's created date is reformatted for display by DateUtils.convertDateServer2.
        tv.setText(DateUtils.convertDateServer2(curModel.getCreatedDate()));

        tv = getView().findViewById(R.id.lbl_message);
        tv.setText(curModel.getContent());

        // Danh sach nguoi nhan
        List<MyItem> listMyItem = new ArrayList<>();
        // Only the first entry of the message's sms list supplies the receivers; later entries are
        // not shown, and a message with no entry lists no receiver.
        SMSRequestModel.Receiver receiver = curModel.getSms().isEmpty() ? null : curModel.getSms().get(0).getReceiver();
        // The receiver != null check in the loop condition covers a message with no sms entry;
        // otherwise each user gives one row.
        for (int i = 0; receiver != null && i < receiver.getUser().size(); i++) {
            SMSRequestModel.User user = receiver.getUser().get(i);
            // The avatar id comes from the app-wide dataManager, looked up by the user's id.
            String avatarId = App.getInstance().dataManager.findAvatarId(user.getId());
            // Each row shows only the user's first phone number.
            listMyItem.add(
                    new MyItem(avatarId, user.getFullname(), user.getPhoneNumber().get(0))
            );
        }

        // The list shows the rows built above; the list is empty when there is no receiver.
        Adapter_SMS_Receiver adapter_sms_receiver = new Adapter_SMS_Receiver(getActivity(), listMyItem);
        ListView listView = getView().findViewById(R.id.list_nguoi_nhan);
        listView.setAdapter(adapter_sms_receiver);

        // These listeners are set inside updateUI, so each call to it replaces them with new ones.
        getView().findViewById(R.id.btn_chuyen_tiep).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdChuyenTiep();
            }
        });

        getView().findViewById(R.id.btn_xoa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdXoa();
            }
        });
    }

    /**
     * Forwards the message by serialising the whole current model, so the forward screen can
     * rebuild it with the same SMSResponseModel class from its mParam1 string.
     */
    private void cmdChuyenTiep() {
        Gson gson = new Gson();
        String json = gson.toJson(curModel);

        Bundle bundle = new Bundle();
        bundle.putString("param1", json);

        NavController navController = NavHostFragment.findNavController(this);
        // The JSON goes under the "param1" key of the navigation arguments.
        navController.navigate(R.id.action_fragment_TN_ChiTiet_to_fragment_TN_ChuyenTiep, bundle);
    }

    /**
     * Deleting does not start here; MainActivity shows the confirmation and calls
     * listenerPopupDelete back only when the user confirms.
     */
    private void cmdXoa() {
        ((MainActivity) getActivity()).cmdShowDeleteMessage(listenerPopupDelete, "Nội dung tin nhắn vừa chọn");
    }

    private MainActivity.Listener listenerPopupDelete = new MainActivity.Listener() {
        @Override
        public void cmdConfirmDelete() {
            Log.i(TAG, "Xoa tin nhan co id " + curModel.getId());
            // The id of the message on screen is sent to the server.
            deleteMessage(curModel.getId());
        }
    };

    /**
     * Sends the delete request asynchronously while the shared progress bar is shown; both
     * callbacks hide the bar before anything else, so it is never left spinning.
     */
    private void deleteMessage(String id) {
        final MainActivity mainActivity = App.getInstance().getMainActivity();
        mainActivity.updateProcessBar(true);
        // A new ApiService is built from ApiClient for each request.
        ApiService apiService = ApiClient.getClient(getContext(), Link.API).create(ApiService.class);
        Call<ResponseBody> call = apiService.deleteMessage(id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mainActivity.updateProcessBar(false);
                Log.i(TAG, call.request().url().toString());
                // Leaves the screen once the server deletes it; else the error shows.
                if (response.isSuccessful())
                    cmdBack();
                else
                    mainActivity.cmdShowErrorPopup();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mainActivity.updateProcessBar(false);
                Log.i(TAG, call.request().url().toString());
                Log.e(TAG, t.toString());
                // After a transport failure the call is cancelled and the error popup is shown;
                // the screen stays open.
                call.cancel();
                mainActivity.cmdShowErrorPopup();
            }
        });
    }

}
