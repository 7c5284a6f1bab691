/*
 * Composes an executive information item in one of four modes: a new item, or a reply, reply-all
 * or forward of the item given as JSON in mParam1, with mParam2 "1", "2" or "3" choosing among the
 * last three. The user types a title and content, picks a tag from a spinner filled from a list
 * cached in App's dataManager, attaches documents through the system picker and toggles SMS and
 * email. Replies send directly from the Next button. New items and forwards first navigate to
 * another screen, and the send runs from onStart once dataManager.action_back reads "SEND", using
 * the receivers left in arr_data_back. Sending uploads every attachment that has a local uri,
 * writes the returned server ids back into datasFile, then cmdCallApiSendData builds the JSON
 * request and cmdSendThongTinDieuHanh posts it.
 */
package vn.alleren.ioffice.executive;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vn.alleren.ioffice.App;
import vn.alleren.ioffice.MainActivity;
import vn.alleren.ioffice.R;
import vn.alleren.ioffice.adapters.DH_TaiLieuDinhKemAdapter;
import vn.alleren.ioffice.contants.Link;
import vn.alleren.ioffice.models.File_Attachment;
import vn.alleren.ioffice.models.UserAuth;
import vn.alleren.ioffice.service.ApiClient;
import vn.alleren.ioffice.service.ApiService;
import vn.alleren.ioffice.template.CustomFragment;
import vn.alleren.ioffice.template.NonScrollListView;
import vn.alleren.ioffice.util.ReadPathUtil;
import vn.alleren.ioffice.util.Utility;

public class Fragment_Exe_Create extends CustomFragment {
    private static final String TAG = Fragment_Exe_Create.class.getSimpleName();
    /**
     * Request code that onActivityResult matches to pick out results from the document picker.
     */
    private static final int READ_REQUEST_CODE = 1337;
    private static String sType = "*/*";
    DH_TaiLieuDinhKemAdapter adapter;

    /**
     * Category sent with getExecutiveTag to fetch the tags this spinner offers.
     */
    private String category_id = Link.TAG_LOAI_TT_DH;
    /**
     * Id of the selected tag, sent as tag.id; it stays empty until the spinner reports a
     * selection.
     */
    private String tag_id = "";
    private int page = 0;

    /**
     * Title and content are captured only when the title is non-empty, and are read later by
     * cmdCallApiSendData, so they survive the round trip through the next screen.
     */
    private String title;
    private String noidung;
    /**
     * Positions in datasFile of the entries that carry a local uri; rebuilt on every send, and the
     * upload handlers use it to write server ids back to the right entries.
     */
    private List<Integer> arrIdFileLocal = new ArrayList<>();
    /**
     * Source of the spinner; spinner position i is element i of this list.
     */
    List<ExecutiveType> datasExecutiveType = new ArrayList<>();
    /**
     * Attachments shown and sent: existing server attachments from a forward and newly picked
     * files that still carry their uri.
     */
    List<File_Attachment> datasFile = new ArrayList<>();

    /**
     * SMS and email flags go into the request as "sms" and "email"; as fields they outlive a
     * recreated view, and onViewCreated redraws the checkboxes from them.
     */
    private boolean bSms = false;
    private boolean bEmail = false;
    /**
     * Counter for the temporary ids of picked files, so the remove listener can find them before
     * an upload replaces those ids.
     */
    private int idLocal = 0;

    /**
     * Stays null for a new item; otherwise holds the item being replied to or forwarded.
     */
    private ExeResponeModel curModel = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container there is no view to inflate into, so no view is created.
        if (container == null) {
            return null;
        }
        // An empty or missing mParam1 means a new item; otherwise the item being replied to or
        // forwarded is parsed from it, once, so a recreated view keeps the files added since.
        if (curModel == null && mParam1 != null && !mParam1.isEmpty()) {
            curModel = new Gson().fromJson(mParam1, ExeResponeModel.class);
        }
        return inflater.inflate(R.layout.fragment__d_h__tao, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tapping the background or the card dismisses the keyboard.
        view.setOnClickListener(v -> Utility.hideSoftKeyboard(getActivity()));
        view.findViewById(R.id.card_view).setOnClickListener(v -> Utility.hideSoftKeyboard(getActivity()));
        view.findViewById(R.id.contact_back).setOnClickListener(v -> cmdBack());
        // Tags are fetched once per app run and cached in dataManager.listExeType; when the cache
        // is filled, the spinner is built at once without a network call.
        if (App.getInstance().dataManager.listExeType.size() == 0) {
            loadDSLoaiThongTinDH();
        } else {
            datasExecutiveType = App.getInstance().dataManager.listExeType;
            updateUI();
        }
        view.findViewById(R.id.btn_attachment).setOnClickListener(v -> cmdAddFile());

        // The adapter is given the datasFile list; code that later replaces datasFile must call
        // updateData so the list view shows the new contents.
        adapter = new DH_TaiLieuDinhKemAdapter(getContext(), datasFile, listener);
        ((NonScrollListView) view.findViewById(R.id.list_ykien)).setAdapter(adapter);

        ImageButton btnSms = view.findViewById(R.id.btn_check_sms);
        // Each tap passes the negation of the current flag, so the checkbox toggles.
        btnSms.setOnClickListener(v -> cmdUpdateSms(v, !bSms));
        if (bSms) {
            btnSms.setImageDrawable(getContext().getDrawable(R.drawable.checkbox_checked));
        } else {
            btnSms.setImageDrawable(getContext().getDrawable(R.drawable.checkbox));
        }

        ImageButton btnEmail = view.findViewById(R.id.btn_check_email);
        btnEmail.setOnClickListener(v -> cmdUpdateEmail(v, !bEmail));
        if (bEmail) {
            btnEmail.setImageDrawable(getContext().getDrawable(R.drawable.checkbox_checked));
        } else {
            btnEmail.setImageDrawable(getContext().getDrawable(R.drawable.checkbox));
        }

        // With curModel present, mParam2 picks the mode and what the Next button does; a reply or
        // reply-all sends at once, while a forward goes on to the next screen first.
        if (curModel != null) {
            if (mParam2.equals("1")) {
                proccessPhanHoi(mParam1);
            }
            if (mParam2.equals("2")) {
                processPhanHoiAll(mParam1);
            }
            if (mParam2.equals("3")) {
                processChuyenTiep(mParam1);
            }
        } else {
            Log.i(TAG, "Tao moi dieu hanh");
            proccessTaoMoi();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs when the screen returns from the destination cmdNext opens. The flag is cleared
        // before the upload starts so a later restart of this screen cannot send the item a second
        // time.
        if (App.getInstance().dataManager.action_back.equals("SEND")) {
            Log.i(TAG, "SEND NHA");
            App.getInstance().dataManager.action_back = "";
            processUploadFile();
        }
    }

    private void cmdNext() {
        String sTitle = ((EditText) getView().findViewById(R.id.txt_tieude)).getText().toString().trim();
        String sNoiDung = ((EditText) getView().findViewById(R.id.txt_noidung)).getText().toString().trim();
        // An empty title leaves the screen as it is, with no navigation and no message.
        if (!sTitle.isEmpty()) {
            title = sTitle;
            noidung = sNoiDung;
            Utility.hideSoftKeyboard(getActivity());
            // The receivers and the flag are cleared first, so onStart sends only if the next
            // screen sets "SEND" again and the receiver list comes from that visit.
            App.getInstance().dataManager.arr_data_back = null;
            App.getInstance().dataManager.action_back = "";
            NavHostFragment.findNavController(Fragment_Exe_Create.this).navigate(R.id.action_fragment_DH_Tao_to_fragment_DH_Chon_DV);
        }
    }

    private void processChuyenTiep(String jsondata) {
        ((TextView) getView().findViewById(R.id.document_title)).setText("CHUYỂN TIẾP THÔNG TIN ĐIỀU HÀNH");
        ((EditText) getView().findViewById(R.id.txt_tieude)).setText(curModel.getTitle());
        // The original content is prefixed with a separator and rendered as HTML, so the <br/>
        // becomes a line break and the original markup is shown formatted.
        String noidung = "---------- Chuyển tiếp thông tin điều hành ---------<br/>" + curModel.getContent();
        ((EditText) getView().findViewById(R.id.txt_noidung)).setText(Html.fromHtml(noidung));
        if (curModel.getAttachment() != null) {
            // Forwarded attachments are sent again under their existing ids; processUploadFile
            // uploads only the entries that have a uri.
            datasFile = curModel.getAttachment();
            adapter.updateData(datasFile);
        }
        updateTotalSize();

        getView().findViewById(R.id.btn_next).setOnClickListener(v -> cmdNext());
    }

    private void proccessTaoMoi() {
        getView().findViewById(R.id.btn_next).setOnClickListener(v -> cmdNext());
    }

    private void proccessPhanHoi(String jsondata) {
        ((TextView) getView().findViewById(R.id.document_title)).setText("PHẢN HỒI THÔNG TIN ĐIỀU HÀNH");
        // Replies skip the receiver screen; cmdCallApiSendData derives the receivers from curModel
        // instead.
        getView().findViewById(R.id.btn_next).setOnClickListener(v -> sendData());
    }

    private void processPhanHoiAll(String jsondata) {
        ((TextView) getView().findViewById(R.id.document_title)).setText("PHẢN HỒI TẤT CẢ THÔNG TIN ĐIỀU HÀNH");
        getView().findViewById(R.id.btn_next).setOnClickListener(v -> sendData());

    }

    private void sendData() {
        Utility.hideSoftKeyboard(getActivity());
        String sTitle = ((EditText) getView().findViewById(R.id.txt_tieude)).getText().toString().trim();
        String sNoiDung = ((EditText) getView().findViewById(R.id.txt_noidung)).getText().toString().trim();
        // As in cmdNext, an empty title means nothing is sent.
        if (!sTitle.isEmpty()) {
            title = sTitle;
            noidung = sNoiDung;
            processUploadFile();
        }
    }

    /**
     * Uploads the locally picked attachments, then sends the executive information.
     */
    private void processUploadFile() {
        // Cleared so positions from an earlier attempt cannot mix with this one.
        arrIdFileLocal.clear();
        MainActivity mainActivity = App.getInstance().getMainActivity();

        // Example: [forwarded A with no uri, picked B, picked C] gives arrIdFileLocal [1, 2], so
        // the multi-file branch handles B and C while A keeps its id.
        if (datasFile != null && datasFile.size() > 0) {
            for (int i = 0; i < datasFile.size(); i++) {
                if (datasFile.get(i).uri != null)
                    arrIdFileLocal.add(i);
            }
        }

        //Chi co 1 file upload
        if (arrIdFileLocal.size() == 1) {
            Uri uri = datasFile.get(arrIdFileLocal.get(0)).uri;
            String filePath = ReadPathUtil.getPath(getActivity(), uri);
            // If the uri cannot be resolved to a path, the method returns without sending anything
            // and without showing an error.
            if (filePath != null && !filePath.isEmpty()) {
                File file = new File(filePath);
                // The whole file becomes one multipart part under the form field "file", named
                // with the file's own name.
                RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
                mainActivity.updateProcessBar(true);
                Call<ResponseBody> call = ApiClient.getClient(getContext(), Link.API).create(ApiService.class).uploadFile(fileToUpload);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        mainActivity.updateProcessBar(false);
                        Log.i(TAG, "Upload file successful");
                        if (response.isSuccessful()) {
                            ResponseBody responseBody = response.body();
                            try {
                                String sResult = responseBody.string();
                                Log.d(TAG, sResult);
                                JSONObject object = new JSONObject(sResult);
                                // The send continues only when the server returns a non-null "id".
                                // A failed status code or a response without an id ends the chain
                                // with the error popup.
                                if (object.has("id") && !object.isNull("id")) {
                                    String idFile = object.getString("id");
                                    handleUploadSingleFile(idFile);
                                    return;
                                }
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        mainActivity.cmdShowErrorPopup();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        mainActivity.cmdShowErrorPopup();
                        Log.e(TAG, t.toString());
                        call.cancel();
                    }
                });
            }
        }

        //Multi file
        if (arrIdFileLocal.size() > 1) {
            ApiService service = ApiClient.getClient(getContext(), Link.API).create(ApiService.class);
            MultipartBody.Part[] arr_multi_file = new MultipartBody.Part[arrIdFileLocal.size()];
            boolean flg_array = true;
            for (int i = 0; i < arrIdFileLocal.size(); i++) {
                Uri uri = datasFile.get(arrIdFileLocal.get(i)).uri;
                String filePath = ReadPathUtil.getPath(getActivity(), uri);
                if (filePath != null && !filePath.isEmpty()) {
                    File file = new File(filePath);
                    RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                    MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
                    // Part i belongs to datasFile position arrIdFileLocal[i], which is what lets
                    // handleUploadMultiFile pair the returned list with entries by index.
                    arr_multi_file[i] = fileToUpload;
                } else {
                    flg_array = false;
                    break;
                }
            }
            if (flg_array) {
                mainActivity.updateProcessBar(true);
                service.uploadMultipleFiles(arr_multi_file).enqueue(new Callback<List<File_Attachment>>() {
                    @Override
                    public void onResponse(Call<List<File_Attachment>> call, Response<List<File_Attachment>> response) {
                        mainActivity.updateProcessBar(false);
                        Log.i(TAG, "Upload multi " + response.toString());
                        if (!response.isSuccessful()) {
                            mainActivity.cmdShowErrorPopup();
                            return;
                        }
                        List<File_Attachment> listUp = response.body();
                        handleUploadMultiFile(listUp);
                    }

                    @Override
                    public void onFailure(Call<List<File_Attachment>> call, Throwable t) {
                        mainActivity.cmdShowErrorPopup();
                        Log.e(TAG, t.toString());
                        call.cancel();
                    }
                });
            }

        }
        // The three size checks cannot overlap, so exactly one path runs; with no local files the
        // request is sent right away using the ids already in datasFile.
        if (arrIdFileLocal.size() == 0) {
            //Khong co file
            cmdCallApiSendData();
        }
    }

    /**
     * When the counts match, server ids are assigned by position, so the first uploaded file gets
     * the first returned id. On a count mismatch no pairing is trusted: every locally picked file
     * (bLocal) is dropped and only attachments that were already on the server are sent. It is
     * called only on a successful status, so listUp is the uploaded list.
     */
    private void handleUploadMultiFile(List<File_Attachment> listUp) {
        if(listUp.size() == arrIdFileLocal.size()) {
            for (int i = 0; i < arrIdFileLocal.size(); i++){
                datasFile.get(arrIdFileLocal.get(i)).setId(listUp.get(i).getId());
            }
        }
        else{
            Iterator<File_Attachment> iterator = datasFile.iterator();
            while (iterator.hasNext()){
                File_Attachment item = iterator.next();
                if(item.bLocal == true){
                    iterator.remove();
                }
            }
        }
        cmdCallApiSendData();
    }

    private void handleUploadSingleFile(String idFile) {
        // The temporary local id at that position is replaced by the server id before the request
        // is built.
        datasFile.get(arrIdFileLocal.get(0)).setId(idFile);
        cmdCallApiSendData();
    }

    /**
     * Builds the request: type 1, title, tag id, content, one {id} per attachment in datasFile
     * order, an empty referenceDocument array, the sms and email flags, and a creator made from
     * curUser plus the account from the current UserAuth.
     */
    private void cmdCallApiSendData() {

        JsonObject objectRequest = new JsonObject();
        JsonObject objectParent = new JsonObject();
        JsonObject objectTag = new JsonObject();
        JsonObject objectCreator = new JsonObject();
        JsonObject objectAccount = new JsonObject();

        JsonArray arrAttachment = new JsonArray();
        JsonArray arrRefDoc = new JsonArray();


        objectRequest.addProperty("type", 1);
        objectRequest.addProperty("title", title);

        objectTag.addProperty("id", tag_id);
        objectRequest.add("tag", objectTag);

        objectRequest.addProperty("content", noidung);

        // By this point each id is either the server id from the upload or the existing id of a
        // forwarded attachment.
        for (int i = 0; i < datasFile.size(); i++) {
            JsonObject object = new JsonObject();
            object.addProperty("id", datasFile.get(i).getId());
            arrAttachment.add(object);
        }
        objectRequest.add("attachment", arrAttachment);
        objectRequest.add("referenceDocument", arrRefDoc);

        objectRequest.addProperty("sms", bSms);
        objectRequest.addProperty("email", bEmail);

        objectCreator.addProperty("id", App.getInstance().dataManager.curUser.getId());
        objectCreator.addProperty("fullname", App.getInstance().dataManager.curUser.getFullname());

        UserAuth userAuth = App.getInstance().dataManager.getCurUserAuth();
        objectAccount.addProperty("id", userAuth.getAccountId());
        objectAccount.addProperty("username", userAuth.getPreferredUsername());
        objectCreator.add("account", objectAccount);

        objectRequest.add("creator", objectCreator);

        // Replies and forwards point back to the original through parent.id.
        if (curModel != null) {
            objectParent.addProperty("id", curModel.getId());
            objectRequest.add("parent", objectParent);

            // A reply goes to one receiver only, the creator of the original item.
            if (mParam2.equals("1")) {
                JsonArray arrReceiver = new JsonArray();

                JsonObject objectReceiver = new JsonObject();
                JsonObject objectUser = new JsonObject();
                objectUser.addProperty("id", curModel.getCreator().getId());
                objectUser.addProperty("fullname", curModel.getCreator().getFullname());
                objectReceiver.add("user", objectUser);
                arrReceiver.add(objectReceiver);

                objectRequest.add("receiver", arrReceiver);
            }

            // Reply-all puts the original creator first, then every original receiver except the
            // current user. Example: creator X, receivers [me, Y, Z] gives [X, Y, Z].
            if (mParam2.equals("2")) {

                JsonArray arrReceiver = new JsonArray();

                JsonObject objectReceiver = new JsonObject();
                JsonObject objectUser = new JsonObject();
                objectUser.addProperty("id", curModel.getCreator().getId());
                objectUser.addProperty("fullname", curModel.getCreator().getFullname());
                objectReceiver.add("user", objectUser);
                arrReceiver.add(objectReceiver);

                String id_cur_user = App.getInstance().dataManager.curUser.getId();
                for (int i = 0; i < curModel.getReceiver().size(); i++) {
                    ExeRequestModel.Receiver receiver = curModel.getReceiver().get(i);
                    if (!receiver.getUser().getId().equals(id_cur_user)) {
                        JsonObject object = new JsonObject();
                        JsonObject user = new JsonObject();
                        user.addProperty("id", receiver.getUser().getId());
                        user.addProperty("fullname", receiver.getUser().getFullname());
                        object.add("user", user);
                        arrReceiver.add(object);
                    }
                }
                objectRequest.add("receiver", arrReceiver);
            }

            // New items and forwards use the receiver list that the next screen left in
            // arr_data_back.
            if (mParam2.equals("3")) {
                objectRequest.add("receiver", App.getInstance().dataManager.arr_data_back);
            }

        } else {
            objectRequest.add("receiver", App.getInstance().dataManager.arr_data_back);
        }
        cmdSendThongTinDieuHanh(objectRequest.toString());
    }

    private void cmdSendThongTinDieuHanh(String json) {
        Log.i(TAG, "Send data: " + json);
        // The JSON string is parsed into ExeRequestModel, so only the fields that model maps reach
        // the API call.
        ExeRequestModel exeRequestModel = new Gson().fromJson(json, ExeRequestModel.class);
        MainActivity mainActivity = App.getInstance().getMainActivity();
        mainActivity.updateProcessBar(true);
        Call<ResponseBody> call = ApiClient.getClient(getContext(), Link.API).create(ApiService.class).createExecute(exeRequestModel);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mainActivity.updateProcessBar(false);
                Log.i(TAG, response.toString());
                // An error status created nothing: the screen stays and the error is shown.
                if (response.isSuccessful()) {
                    handleSendSuccess();
                } else {
                    mainActivity.cmdShowErrorPopup();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, t.toString());
                call.cancel();
                mainActivity.cmdShowErrorPopup();
            }
        });
    }

    private void handleSendSuccess() {
        // "RELOAD" is left in action_back for whichever screen reads it after cmdBack.
        App.getInstance().dataManager.action_back = "RELOAD";
        cmdBack();
    }

    private void cmdAddFile() {
        // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE returns a content uri that can be opened as
        // a stream, and the result arrives in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(sType);
        startActivityForResult(intent, READ_REQUEST_CODE);
    }

    /**
     * Sets the flag and redraws the icon to match it; the email toggle below does the same for
     * bEmail.
     */
    private void cmdUpdateSms(View v, boolean bCheck) {
        ImageButton btnSms = (ImageButton) v;
        bSms = bCheck;
        if (bSms) {
            btnSms.setImageDrawable(getContext().getDrawable(R.drawable.checkbox_checked));
        } else {
            btnSms.setImageDrawable(getContext().getDrawable(R.drawable.checkbox));
        }
    }

    private void cmdUpdateEmail(View v, boolean bCheck) {
        ImageButton btnEmail = (ImageButton) v;
        bEmail = bCheck;
        if (bEmail) {
            btnEmail.setImageDrawable(getContext().getDrawable(R.drawable.checkbox_checked));
        } else {
            btnEmail.setImageDrawable(getContext().getDrawable(R.drawable.checkbox));
        }
    }

    private void loadDSLoaiThongTinDH() {
        // Requests the first page of tags, up to Link.MAX_ITEM of them.
        int page = 0;
        MainActivity mainActivity = App.getInstance().getMainActivity();
        mainActivity.updateProcessBar(true);
        Call<ResponseBody> call = ApiClient.getClient(getContext(), Link.API).create(ApiService.class).getExecutiveTag(category_id, page, Link.MAX_ITEM);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mainActivity.updateProcessBar(false);
                Log.i(TAG, call.request().url().toString());
                if (response.isSuccessful()) {
                    ResponseBody responseBody = response.body();
                    try {
                        String jsonData = responseBody.string();
                        // Stored in the app-wide cache so later visits to this screen reuse the
                        // list without fetching it.
                        List<ExecutiveType> listExeType = App.getInstance().dataManager.parseDataExecutiveType(jsonData);
                        App.getInstance().dataManager.listExeType = listExeType;
                        datasExecutiveType = listExeType;
                        // No spinner to fill once the user has left the screen.
                        if (getView() != null) {
                            updateUI();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.i(TAG, call.request().url().toString());
                Log.e(TAG, t.toString());
                mainActivity.cmdShowErrorPopup();
            }
        });
    }

    private void updateUI() {
        // Spinner entries are the tag names in list order, which keeps spinner positions aligned
        // with datasExecutiveType for ChooseLoaiDS.
        Spinner spinner = getView().findViewById(R.id.spinner_loai_thong_tin);
        List<String> categories = new ArrayList<>();
        for (int i = 0; i < datasExecutiveType.size(); i++) {
            categories.add(datasExecutiveType.get(i).getName());
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(), R.layout.cus_spinner_tinnhan, categories);
        dataAdapter.setDropDownViewResource(R.layout.cus_spinner_tinnhan_drop);
        spinner.setAdapter(dataAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ChooseLoaiDS(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A forward preselects the original item's tag by id; if no tag matches, the spinner stays
        // on its default entry.
        if (curModel != null) {
            if (mParam2.equals("3")) {
                if (curModel.getTag() != null && curModel.getTag().getId() != null) {
                    for (int i = 0; i < datasExecutiveType.size(); i++) {
                        if (datasExecutiveType.get(i).getId().equals(curModel.getTag().getId())) {
                            spinner.setSelection(i);
                            break;
                        }
                    }
                }
            }
        }

    }

    private void ChooseLoaiDS(int position) {
        // The position indexes datasExecutiveType directly, since the spinner adapter was built
        // from that list in the same order.
        tag_id = datasExecutiveType.get(position).getId();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (requestCode == READ_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (resultData != null) {
                Uri uri = resultData.getData();
                // Reads the document's display name and size from its provider for the list row
                // and the size total.
                Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                cursor.moveToFirst();
                // Each pick gets the next id "1", "2", and so on, which stays unique among picked
                // files until an upload replaces it.
                idLocal++;
                // The provider may know no size; the file then counts as 0 bytes.
                long size = cursor.isNull(sizeIndex) ? 0 : cursor.getLong(sizeIndex);
                String fileName = cursor.getString(nameIndex);
                cursor.close();
                File_Attachment file = new File_Attachment();
                // bLocal marks the entry as picked on the device; handleUploadMultiFile drops
                // entries with this mark when the returned count does not match.
                file.bLocal = true;
                file.setId(String.valueOf(idLocal));
                file.setExtension(Utility.getExtFileOpen(fileName));
                file.setFilename(fileName);
                file.setSize((int) size);
                file.uri = uri;
                datasFile.add(file);
                // The list and the count and size label are refreshed after each pick.
                adapter.updateData(datasFile);
                updateTotalSize();
            }
        }
    }

    private void updateTotalSize() {
        // The label reads "File đính kèm" when there are no files; otherwise it shows the count
        // and the summed size, e.g. files of 1000 and 2500 bytes give "2 file đính kèm" followed
        // by Utility.getStringSize(3500) in parentheses.
        String sResult = "File đính kèm";
        if (datasFile != null && datasFile.size() > 0) {
            int iTotal = 0;
            for (int i = 0; i < datasFile.size(); i++) {
                iTotal += datasFile.get(i).getSize();
            }
            sResult = datasFile.size() + " file đính kèm" + "   ( " + Utility.getStringSize(iTotal) + " )";
        }
        ((TextView) getView().findViewById(R.id.lbl_6)).setText(sResult);
    }

    /**
     * Removes the first attachment whose id matches the one the adapter reports. If none matches,
     * the list is unchanged but is still redrawn and its total recomputed.
     */
    DH_TaiLieuDinhKemAdapter.Listener listener = new DH_TaiLieuDinhKemAdapter.Listener() {
        @Override
        public void ChooseItem(View v, String id) {
            int i = 0;
            for (; i < datasFile.size(); i++) {
                if (datasFile.get(i).getId().equals(id)) {
                    break;
                }
            }
            if (i < datasFile.size())
                datasFile.remove(i);
            adapter.updateData(datasFile);
            updateTotalSize();
        }
    };
}
