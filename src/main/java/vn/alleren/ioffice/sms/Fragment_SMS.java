/*
 * Lists the current user's messages. On each start it resets paging and fetches pages from
 * searchMessage one after another, appending each parsed SMSResponseModel to the list the adapter
 * also holds, until the server marks the last page. A row tap opens a detail screen, and the
 * options button opens a popup to forward or delete the chosen message; detail and forward both
 * receive the message as JSON in the "param1" argument. Deleting asks MainActivity for
 * confirmation, removes the row locally and then calls the delete API. The reload counter lets
 * callbacks from an older reload return without touching the list or the flags.
 */
package vn.alleren.ioffice.sms;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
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
import vn.alleren.ioffice.contants.Link;
import vn.alleren.ioffice.service.ApiClient;
import vn.alleren.ioffice.service.ApiService;
import vn.alleren.ioffice.service.DataManager;
import vn.alleren.ioffice.template.CustomFragment;
import vn.alleren.ioffice.util.Utility;

public class Fragment_SMS extends CustomFragment {
    private RecyclerView recyclerView;
    private Adapter_Recycler_SMS adapter;
    /**
     * Shared with the adapter by reference, so every change here needs a notify call before the
     * adapter draws it.
     */
    private List<SMSResponseModel> datas = new ArrayList<SMSResponseModel>();
    /**
     * Set once the server reports the last page or a request fails. While it is true, scrolling
     * starts no new loads until the next reload.
     */
    private boolean bLast = false;
    private boolean isLoading = false;
    /**
     * More is loaded when the last visible index is within two rows of the end. For example, with
     * 20 rows and index 18 visible, 20 <= 18 + 2 holds and a load starts.
     */
    private int visibleThreshold = 2;
    /**
     * Zero-based page index sent with each search request.
     */
    private int page = 0;
    /**
     * Counts reloads, so that page answers from an earlier reload are dropped.
     */
    private int reload = 0;
    private String owner;
    private String keyword = "";
    private List<String> receviers = new ArrayList<>();
    private List<String> recevier_groups = new ArrayList<>();
    private String from_date = "";
    private String to_date = "";
    /**
     * Passed as the type argument of every search request.
     */
    private int type = 1;

    /**
     * Set when a row's options button is tapped and read by the forward and delete actions, so
     * both act on the last row whose menu was opened.
     */
    private SMSResponseModel curTinNhanSelected = null;
    private PopupWindow mypopupWindow;

    private MainActivity.Listener listenerPopupDelete = new MainActivity.Listener(){
        @Override
        public void cmdConfirmDelete() {
            // Deletes whichever message was last selected in the options popup.
            deleteMessage(curTinNhanSelected.getId());
        }
    };

    /**
     * Read once, when the fragment object is created.
     */
    DataManager dataManager = App.getInstance().dataManager;

    /**
     * Kept so the anonymous adapter listener can look up this fragment's nav controller.
     */
    private Fragment_SMS curInstance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With no container, no view is returned, so onViewCreated and everything it sets up do
        // not run.
        if (container == null) {
            return null;
        }

        // The owner id sent with every search comes from the signed-in user held by DataManager.
        owner = dataManager.curUser.getId();

        curInstance = this;

        // Create popupwindow
        final View popupWindowView = inflater.inflate(R.layout.popup_tinhan_menu, null);
        // Fixed width of 500 pixels with height fitted to the content; the last argument makes the
        // popup focusable while shown.
        mypopupWindow = new PopupWindow(popupWindowView, 500 , ViewGroup.LayoutParams.WRAP_CONTENT, true);

        return inflater.inflate(R.layout.fragment_tinnhan, container, false);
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

        ImageButton contact_back = view.findViewById(R.id.contact_back);
        contact_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdBack();
            }
        });

        // Must be created before onStart runs reloadData, because reloadData notifies this
        // adapter.
        adapter = new Adapter_Recycler_SMS(getActivity(), datas, listener);

        recyclerView = view.findViewById(R.id.item_list);
        recyclerView.setAdapter(adapter);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        LinearLayout btn_option_chuyen_tiep = mypopupWindow.getContentView().findViewById(R.id.btn_option_chuyen_tiep);
        btn_option_chuyen_tiep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdChuyenTiep();
            }
        });

        LinearLayout btn_option_xoa = mypopupWindow.getContentView().findViewById(R.id.btn_option_xoa);
        btn_option_xoa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdXoa();
            }
        });

        ImageButton btn_add_message = view.findViewById(R.id.btn_add_message);
        btn_add_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdGuiTinNhan(v);
            }
        });

        //Bat su kien load khi kendo xuong day roi
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();


                // Both guards are needed: bLast stops requests past the end, and isLoading stops a
                // second request while one is in flight.
                if ((!bLast) && (!isLoading)
                        && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                    loadMore();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning from the detail, send or forward screens fetches the
        // list again from page 0.
        reloadData();
    }

    private void reloadData(){
        page = 0;
        bLast = false;
        // isLoading is cleared even if a request is still in flight; that request's callback is
        // then dropped by the reload check.
        isLoading  = false;
        reload++;

        // The list is cleared before the first page arrives, and the adapter is told at once.
        datas.clear();
        adapter.notifyDataSetChanged();
        loadData();
    }


    private Adapter_Recycler_SMS.Listener listener = new Adapter_Recycler_SMS.Listener() {
        @Override
        public void recyclerViewListClicked(View v, int position) {
            // The tapped row goes to the detail screen as Gson JSON under "param1".
            SMSResponseModel m = datas.get(position);
            Gson gson = new Gson();
            String str = gson.toJson(m);

            Bundle bundle = new Bundle();
            bundle.putString("param1", str);
            NavHostFragment.findNavController(Fragment_SMS.this.curInstance)
                    .navigate(R.id.action_fragment_TinNhan_to_fragment_TN_ChiTiet, bundle);
        }

        @Override
        public void cmdShowMenu(View v, int position) {
            curTinNhanSelected = datas.get(position);
            // Shown just below the tapped button, raised by 10 pixels.
            mypopupWindow.showAsDropDown(v, 0, -10);
        }
    };

    private void cmdGuiTinNhan(View v){
        NavHostFragment.findNavController(this)
                .navigate(R.id.action_fragment_TinNhan_to_fragment_TN_Gui);
    }

    private void cmdChuyenTiep(){
        hidePopup();
        Gson gson = new Gson();
        // Uses the same "param1" key and JSON form as the detail screen.
        String strSelected = gson.toJson(this.curTinNhanSelected);

        Bundle bundle = new Bundle();
        bundle.putString("param1", strSelected);
        NavHostFragment.findNavController(this)
                .navigate(R.id.action_fragment_TinNhan_to_fragment_TN_ChuyenTiep, bundle);
    }

    private void cmdXoa(){
        hidePopup();

        //Goi popup confirm delete
        MainActivity activity = (MainActivity) getActivity();
        activity.cmdShowDeleteMessage(listenerPopupDelete, "Nội dung tin nhắn vừa chọn");
    }

    private void hidePopup(){
        mypopupWindow.dismiss();
    }

    /**
     * Next Page
     */
    private void loadMore() {
        Log.i(TAG, "loadMore");
        // The page is advanced before the request, so the request asks for the next page.
        page++;
        loadData();
    }

    /**
     * Load data
     */
    private void loadData() {
        final MainActivity mainActivity = App.getInstance().getMainActivity();
        mainActivity.updateProcessBar(true);
        Log.i(TAG, "loadData");
        isLoading = true;

        ApiService api = ApiClient.getClient(getContext(), Link.API).create(ApiService.class);
        // Only owner, type, page and Link.MAX_ITEM are sent with the search.
        Call<ResponseBody> call = api.searchMessage(owner, type, page, Link.MAX_ITEM);
        // Captured so each callback can tell whether a reload has happened since this request was
        // sent.
        final int curReload = reload;
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A stale answer returns before the progress bar is hidden, leaving that to the
                // newer request.
                if (curReload != reload)
                    return;
                mainActivity.updateProcessBar(false);

                isLoading = false;

                Log.i(TAG, call.request().url().toString());

                boolean isSuccess = false;
                if (response.isSuccessful()) {
                    isSuccess = true;

                    ResponseBody responseBody = response.body();
                    try {
                        String result = responseBody.string();
                        Log.d(TAG, result);

                        // DataManager decides from the raw response text whether this is the last
                        // page.
                        bLast = App.getInstance().dataManager.checkLastItem(result);

                        JSONObject jsonObject = new JSONObject(result);


                        //Convert json array sang JSONArray
                        JSONArray jsonArray = jsonObject.getJSONArray("content");

                        for(int i=0; i <jsonArray.length(); i++) {
                            String json = jsonArray.getString(i);
                            Gson gson = new Gson();
                            SMSResponseModel tn = gson.fromJson(json, SMSResponseModel.class);

                            // Items are added to the shared list as they parse. The adapter is
                            // notified when the last page is reached or a page fails.
                            datas.add(tn);
                        }

                        if (!bLast) {
                            // Pages are chained: each successful page that is not the last
                            // requests the next one straight away, so one reload reads every page
                            // in order.
                            page++;
                            loadData();
                        } else if (getView() != null) {
                            // An empty result shows the "no data" label. Any result hides it
                            // again, since a reload after a delete may flip the state either way.
                            // With another screen open the view is gone and the list is drawn on
                            // return.
                            if(datas.size() == 0){
                                View view = getView();
                                View lbl_thongbao = view.findViewById(R.id.lbl_thongbao);
                                lbl_thongbao.setVisibility(View.VISIBLE);
                            }
                            else {
                                View view = getView();
                                View lbl_thongbao = view.findViewById(R.id.lbl_thongbao);
                                lbl_thongbao.setVisibility(View.GONE);
                            }
                            adapter.notifyDataSetChanged();
                        }

                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Only a non-2xx response shows the error popup, with the pages read so far. A
                // parse failure after a success is just logged.
                if (!isSuccess) {
                    adapter.notifyDataSetChanged();
                    mainActivity.cmdShowErrorPopup();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (curReload != reload)
                    return;
                // Unlike an HTTP error, which leaves bLast unchanged so scrolling can try again, a
                // transport failure ends paging for this reload.
                bLast = true;
                isLoading = false;
                Log.e(TAG, "error " + t.toString());
                call.cancel();
                adapter.notifyDataSetChanged();
                mainActivity.cmdShowErrorPopup();
            }
        });
    }

    /**
     * Xoa tin nhan
     */
    private void deleteMessage(String sMsgId){
        // Only the first row with a matching id is removed. The delete request is sent only if
        // such a row exists, and the row is gone from the list before the server answers.
        for(int i = 0; i < datas.size(); i++){
            SMSResponseModel  msgRemoved = datas.get(i);
            if(msgRemoved.getId().equals(sMsgId)){
                datas.remove(i);
                adapter.notifyDataSetChanged();

                callApiDelete(sMsgId);

                break;
            }
        }
    }

    private void callApiDelete(String sMsgId){
        final MainActivity mainActivity = App.getInstance().getMainActivity();
        mainActivity.updateProcessBar(true);
        ApiService api = ApiClient.getClient(getContext(), Link.API).create(ApiService.class);
        Call<ResponseBody> call = api.deleteMessage(sMsgId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mainActivity.updateProcessBar(false);
                Log.i(TAG, call.request().url().toString());
                // The list is not reloaded here; a failed delete only shows the error popup.
                if (!response.isSuccessful())
                    mainActivity.cmdShowErrorPopup();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mainActivity.cmdShowErrorPopup();
                Log.i(TAG, call.request().url().toString());
                Log.e(TAG, t.toString());
                call.cancel();
            }
        });
    }

    private static final String TAG = Fragment_SMS.class.getSimpleName();
}
