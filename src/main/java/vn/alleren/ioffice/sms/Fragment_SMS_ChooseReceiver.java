/*
 * Lets the user pick message receivers either from agencies (type 1) or from receiver groups (type
 * 2), each shown as an expandable row whose children are its members. loadData fills datas from
 * spinnerData according to the spinner choice and sends one member-list request per row.
 * handelData gives each answer to its row and, once the last answer of the round arrives, sends
 * getMixUser lookups for members that dataManager does not know yet, then redraws. The callbacks
 * share batch, which drops answers from a superseded load, and totalAction, which counts answers
 * still due. getReceiver and getReceiverSendDH turn the current check marks into the two receiver
 * payload formats.
 */
package vn.alleren.ioffice.sms;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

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
import vn.alleren.ioffice.models.AgencyModel;
import vn.alleren.ioffice.models.MyItem;
import vn.alleren.ioffice.models.UserModel;
import vn.alleren.ioffice.service.ApiClient;
import vn.alleren.ioffice.service.ApiService;
import vn.alleren.ioffice.template.CustomFragment;
import vn.alleren.ioffice.util.Utility;

public class Fragment_SMS_ChooseReceiver extends CustomFragment {

    private static final String TAG = Fragment_SMS_ChooseReceiver.class.getSimpleName();

    /**
     * Search text sent with every member request; it is empty until a search and trimmed by
     * performSearch.
     */
    private String keyword = "";
    /**
     * Page index sent with member requests; only performSearch sets it, always back to 0.
     */
    private int page = 0;
    /**
     * Rows shown by the adapter, which holds this same list, so it is cleared and refilled rather
     * than replaced. Rows are the MyItem objects of spinnerData, so their check marks and arrChild
     * lists stay on those objects across reloads.
     */
    private List<MyItem> datas = new ArrayList<MyItem>();

    private ExpandableListView listView;
    ExpandableAdapter_SMS_ChooseTag adapter;

    /**
     * Row opened last through cmdToggleItem; loadData resets it to -1 because row positions
     * change.
     */
    private int curIndex = -1;
    /**
     * Current check-all state; each press of the button flips it and applies it to every row and
     * member.
     */
    private boolean bCheckAll = false;
    /**
     * Spinner position: 0 loads every entry, any other position loads only that entry.
     */
    private int selectedGroup = 0;
    /**
     * Answers still due in the current round; loadData sets it to the row count, getMixUser to the
     * lookup count, and each callback counts it down.
     */
    private int totalAction = 0;
    /**
     * Counts loadData calls, so that answers from an earlier batch are dropped.
     */
    private int batch = 0;

    public int type;    // 2 : Nhóm; 1 : Đơn vị

    /**
     * Used when the system re-creates the page; the type then comes back from the arguments.
     */
    public Fragment_SMS_ChooseReceiver() {
    }

    /**
     * The type is kept in the arguments too, for a re-created page.
     */
    public Fragment_SMS_ChooseReceiver(int _type){
        type = _type;
        Bundle args = new Bundle();
        // The type is stored as text, so onCreate has to parse it back.
        args.putString(ARG_PARAM1, String.valueOf(_type));
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Integer.parseInt throws NumberFormatException when the stored text is not a number.
        type = Integer.parseInt(mParam1);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tn_chon_nguoi, container, false);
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

        // Headings default to the agency wording; type 2 switches both to the group wording.
        String chooseHeading = "Chọn đơn vị", nameHeading = "Họ tên/Đơn vị";
        if(type == 2){
            chooseHeading = "Chọn nhóm người nhận";
            nameHeading = "Tên nhóm";
        }
        ((TextView) view.findViewById(R.id.lbl_chonnhom)).setText(chooseHeading);
        ((TextView) view.findViewById(R.id.lbl_nhom)).setText(nameHeading);
        Spinner spinner = view.findViewById(R.id.spinner_donvi);
        // spinnerData is built here and loadData reads it. The spinner listener also calls
        // loadData, and the batch counter lets only the latest of these loads take effect.
        initSpinner(spinner);

        // The adapter shows datas itself, so changes made by loadData and handelData appear after
        // notifyDataSetChanged.
        adapter = new ExpandableAdapter_SMS_ChooseTag(getContext(), datas, listener);
        listView = view.findViewById(R.id.item_list);
        listView.setAdapter(adapter);

        view.findViewById(R.id.btn_check_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSelected(!bCheckAll);
            }
        });

        EditText edt= view.findViewById(R.id.edt_name);
        edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key starts a search; any other action returns false so its
                // default handling still runs.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    Utility.hideSoftKeyboard(getActivity());
                    performSearch(edt.getText().toString());
                    return true;
                }

                return false;
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.hideSoftKeyboard(getActivity());
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads each time the page starts, keeping the current keyword and spinner choice.
        loadData();
    }

    /**
     * A new search starts again from page 0 and reloads every selected row.
     */
    private void performSearch(String s){
        keyword = s.trim();
        page = 0;
        loadData();
    }

    /**
     * Callbacks from the adapter's rows: one opens or closes a row, the other checks or unchecks a
     * whole row.
     */
    private ExpandableAdapter_SMS_ChooseTag.Listener listener = new ExpandableAdapter_SMS_ChooseTag.Listener() {
        @Override
        public void cmdToggleItem(int index, Boolean bClose) {
            // Only one row stays open: opening a different row first collapses the one opened
            // before.
            if(index != curIndex){
                listView.collapseGroup(curIndex);
                curIndex = index;
            }

            if (!bClose)
                listView.expandGroup(index);
            else
                listView.collapseGroup(index);
        }

        @Override
        public void cmdChooseAgency(MyItem item) {
            // The members follow the row's new state; for example, toggling an unchecked row with
            // 3 members checks the row and all 3 members.
            item.bChon = !item.bChon;
            for(int i = 0;i < item.arrChild.size();i++){
                item.arrChild.get(i).bChon = item.bChon;
            }
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Sets every row and member to the given state, redraws the list and swaps the button icon to
     * match.
     */
    private void updateSelected(boolean _bCheckAll){
        bCheckAll = _bCheckAll;
        for(int i = 0;i < datas.size();i ++){
            datas.get(i).bChon = bCheckAll;
            for(int j = 0;j < datas.get(i).arrChild.size();j++){
                datas.get(i).arrChild.get(j).bChon = bCheckAll;
            }
        }
        adapter.notifyDataSetChanged();
        ImageButton btn = getView().findViewById(R.id.btn_check_all);
        if(bCheckAll)
            btn.setImageDrawable(getContext().getDrawable(R.drawable.checkbox_checked));
        else
            btn.setImageDrawable(getContext().getDrawable(R.drawable.checkbox));
    }

    private List<MyItem> spinnerData;
    /**
     * Position 0 is always "Tất cả" with key "0", and selectedGroup 0 means every other entry.
     * Agencies are added for type 1, and group entries from listNhomNguoi for type 2.
     */
    private void initSpinner(Spinner spinner){


        spinnerData = new ArrayList<MyItem>();
        MyItem myItem = new MyItem("0", "Tất cả");
        spinnerData.add(myItem);

        // Type 1 reads listDonVi; any other type reads listNhomNguoi.
        if(type == 1){
            for(int i = 0;i < App.getInstance().dataManager.listDonVi.size();i ++){
                AgencyModel agencyModel = App.getInstance().dataManager.listDonVi.get(i);
                spinnerData.add(new MyItem(agencyModel.getId(), agencyModel.getName()));
            }
        }else{
            for(int i = 0;i < App.getInstance().dataManager.listNhomNguoi.size();i ++){
                AgencyModel agencyModel = App.getInstance().dataManager.listNhomNguoi.get(i);
                spinnerData.add(new MyItem(agencyModel.getId(), agencyModel.getName()));
            }
        }



        // ArrayAdapter shows each MyItem by its toString text.
        ArrayAdapter<MyItem> spinnerArrayAdapter = new ArrayAdapter<MyItem>(getContext(), R.layout.cus_spinner_tinnhan, spinnerData);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.cus_spinner_tinnhan_drop);
        spinner.setAdapter(spinnerArrayAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG, "Vi tri " + position);
                // Each selection reloads the rows from the chosen position.
                updateDVSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void updateDVSelected(int position){
        selectedGroup = position;
        loadData();
    }

    private void loadData(){
        // Worked example: with spinner entries [Tất cả, A, B, C], position 0 gives rows A, B, C
        // and position 2 gives only row B.
        curIndex = -1;
        datas.clear();
        if(selectedGroup == 0){
            for(int i = 1;i < spinnerData.size();i++)
                datas.add(spinnerData.get(i));
        }else{
            datas.add(spinnerData.get(selectedGroup));
        }

        // With no agencies or groups loaded, no request is sent and the progress bar is left
        // alone.
        if(datas.size() == 0)
            return;

        MainActivity mainActivity = App.getInstance().getMainActivity();
        mainActivity.updateProcessBar(true);
        ApiService apiService = ApiClient.getClient(getContext(), Link.API).create(ApiService.class);
        // One answer is expected per row; for example, 3 rows mean 3 answers before the round
        // ends.
        totalAction = datas.size();
        // Each load gets a new batch number, captured by its callbacks; answers from an older load
        // see a different number and return without touching the counter or the rows.
        final int curBatch = ++batch;
        for(int i = 0;i < datas.size();i++){
            Call<ResponseBody> call;
            if(type == 1){
                call = apiService.getListUserAndExperienceByAgency(datas.get(i).sKey, keyword, page, Link.MAX_ITEM);
            }else{
                call = apiService.getListUserAndExperienceByTag(datas.get(i).sKey, keyword, page, Link.MAX_ITEM);
            }
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> _call, Response<ResponseBody> response) {
                    if(curBatch != batch)
                        return;
                    // Counted down before handelData, because handelData ends the round when the
                    // count is below 1.
                    totalAction--;
                    Log.d(TAG, _call.request().url().toString());
                    boolean bCorrect = false;
                    if (response.isSuccessful()) {
                        bCorrect = true;
                        ResponseBody body = response.body();
                        try {
                            String s = body.string();
                            Log.d(TAG, s);
                            handelData(s, _call.request().url().toString());
                        } catch (IOException e) {
                            bCorrect = false;
                            e.printStackTrace();
                        }
                    }
                    // A row whose members could not be read gets none, and the batch still ends.
                    if (!bCorrect) {
                        mainActivity.cmdShowErrorPopup();
                        handelData("", _call.request().url().toString());
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if(curBatch != batch)
                        return;
                    totalAction--;
                    Log.e(TAG, "error " + t.toString());
                    call.cancel();
                    // After a network failure the popup appears only when no other answer is still
                    // due, and the row is still given an empty member list.
                    if(totalAction < 1)
                        mainActivity.cmdShowErrorPopup();
                    handelData("", call.request().url().toString());
                }
            });
        }
    }

    /**
     * Finds the row by the id in the request URL's query: agency-id for type 1, tag-id otherwise.
     * If the parameter is absent, the id is null and no row matches.
     */
    private void handelData(String data, String url){
        Log.i(TAG, "handelData");
        String idQueryKey = "agency-id";
        if(type == 2){
            idQueryKey = "tag-id";
        }
        String id = Uri.parse(url).getQueryParameter(idQueryKey);
        List<MyItem> arr = App.getInstance().dataManager.parseDataFullname_Experience(data);
        // Every row with that key gets the same parsed member list.
        for(int i = 0;i < datas.size();i++){
            if(datas.get(i).sKey.equals(id)){
                datas.get(i).arrChild = arr;
            }
        }

        // totalAction was already counted down in onResponse
        if(totalAction < 1){
            App.getInstance().getMainActivity().updateProcessBar(false);

            // Collects distinct member ids that dataManager cannot find yet. For example, members
            // u1, u2 in row A and u2, u3 in row B, with u1 known, give requests for u2 and u3.
            List<String> arrRequest = new ArrayList<String>();
            for(int i = 0;i < datas.size();i++){
                List<MyItem> arrChild = datas.get(i).arrChild;
                for(int j = 0;j < arrChild.size();j++ ){
                    String sKey = arrChild.get(j).sKey;
                    if((App.getInstance().dataManager.findUserId(sKey) == null) && (!checkExist(sKey, arrRequest))){
                        arrRequest.add(sKey);
                    }
                }
            }

            // If every member is already known, the list redraws at once; otherwise it redraws
            // after getMixUser finishes.
            if(arrRequest.isEmpty())
                adapter.notifyDataSetChanged();
            else
                getMixUser(arrRequest);
        }
    }
    /**
     * Linear search, used to keep each missing id in the request list once.
     */
    private boolean checkExist(String id, List<String> arr){
        for(int i = 0;i < arr.size();i++){
            if(arr.get(i).equals(id))
                return true;
        }
        return false;
    }

    /**
     * Sends one getUserInfo request per missing id, stores each parsed user through addUser, and
     * redraws after the last answer.
     */
    private void getMixUser(List<String> arrRequest){
        Log.i(TAG, "getMixUser");
        MainActivity mainActivity = App.getInstance().getMainActivity();
        mainActivity.updateProcessBar(true);
        ApiService apiService = ApiClient.getClient(getContext(), Link.API).create(ApiService.class);
        // totalAction is reused here; the member round has already reached zero when this runs.
        totalAction = arrRequest.size();
        // The batch number is kept, not incremented, so a newer loadData also drops these answers.
        final int curBatch = batch;
        for(int i = 0;i < arrRequest.size();i ++){
            Call<ResponseBody> call = apiService.getUserInfo(arrRequest.get(i));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> _call, Response<ResponseBody> response) {
                    if(curBatch != batch)
                        return;
                    totalAction--;
                    Log.d(TAG, _call.request().url().toString());
                    boolean bCorrect = false;
                    if (response.isSuccessful()) {
                        bCorrect = true;
                        ResponseBody body = response.body();
                        try {
                            String s = body.string();
                            Log.d(TAG, s);
                            UserModel u = App.getInstance().dataManager.loadUserInfo(s);
                            App.getInstance().dataManager.addUser(u);

                            // The list redraws only after the last lookup has succeeded.
                            if(totalAction < 1){
                                mainActivity.updateProcessBar(false);
                                adapter.notifyDataSetChanged();
                            }

                        } catch (IOException e) {
                            bCorrect = false;
                            e.printStackTrace();
                        }
                    }
                    // Forcing the count to 0 means each later success in this round takes it below
                    // 1 and redraws.
                    if (!bCorrect){
                        totalAction = 0;
                        mainActivity.cmdShowErrorPopup();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if(curBatch != batch)
                        return;
                    totalAction = 0;
                    Log.e(TAG, "error " + t.toString());
                    call.cancel();
                    mainActivity.cmdShowErrorPopup();
                }
            });
        }

    }

    /**
     * A checked row goes into the agency array as a whole, and its members are not added one by
     * one. In an unchecked row, each checked member goes into the user array with the phone
     * numbers dataManager finds for that member. Every such number is also added to the top-level
     * phoneNumber array, duplicates included.
     */
    public JSONObject getReceiver() throws JSONException {
        JSONObject json = new JSONObject();
        List<String> arrPhone = new ArrayList<String>();
        JSONArray arrAgency = new JSONArray();
        JSONArray arrUser = new JSONArray();

        for(int i = 0;i<datas.size();i++){
            if(datas.get(i).bChon){
                // Chọn đơn vị
                JSONObject obj = new JSONObject();
                obj.put("languageId", 228);
                obj.put("name", datas.get(i).sValue);
                JSONArray arr_name = new JSONArray();
                arr_name.put(obj);

                JSONObject agency = new JSONObject();
                agency.put("id", datas.get(i).sKey);
                agency.put("name", arr_name);

                arrAgency.put(agency);
            }else{
                List<MyItem> arrChild = datas.get(i).arrChild;
                for (int j = 0;j<arrChild.size();j++){
                    MyItem child = arrChild.get(j);
                    if(child.bChon){
                        JSONObject user = new JSONObject();
                        user.put("id", child.sKey);
                        user.put("fullname", child.sValue);

                        List<String> arrPhone_user = App.getInstance().dataManager.findPhoneNumber(child.sKey);
                        JSONArray arr_phone_user = new JSONArray();
                        for(int p = 0;p < arrPhone_user.size();p++){
                            arr_phone_user.put(arrPhone_user.get(p));
                            arrPhone.add(arrPhone_user.get(p));
                        }

                        user.put("phoneNumber", arr_phone_user);

                        arrUser.put(user);
                    }
                }
            }
        }
        json.put("user", arrUser);
        json.put("agency", arrAgency);
        JSONArray arr_phone = new JSONArray();
        for(int i = 0;i< arrPhone.size();i++){
            arr_phone.put(arrPhone.get(i));
        }
        json.put("phoneNumber", arr_phone);

        return json;
    }

    /**
     * Lists every checked member of every row, whether the row itself is checked or not, as
     * {"user": {id, fullname}}, and leaves out the current user.
     */
    public JsonArray getReceiverSendDH(){
        String userID = App.getInstance().dataManager.curUser.getId();
        JsonArray listUser = new JsonArray();
        for(int i = 0;i<datas.size();i++){
            List<MyItem> arrChild = datas.get(i).arrChild;
                for (int j = 0;j<arrChild.size();j++){
                    MyItem child = arrChild.get(j);
                    if(child.bChon && !child.sKey.equals(userID)){
                        JsonObject jsonObject = new JsonObject();
                        JsonObject user = new JsonObject();
                        user.addProperty("id", child.sKey);
                        user.addProperty("fullname", child.sValue);
                        jsonObject.add("user", user);
                        listUser.add(jsonObject);
                }
            }
        }

        return listUser;
    }
}
