/*
 * Shows one executive item loaded from the server and offers reply, reply-all, forward and delete
 * through a popup menu, plus download and opening of its attachments. onCreateView builds the
 * popup, onViewCreated wires the popup buttons and a RecyclerView adapter, and onStart fetches the
 * item as JSON into curModel, which updateUI pushes into the title and the adapter. The reply and
 * forward commands serialize curModel back to JSON and navigate with a mode string, so they use
 * whatever curModel holds when the user taps. Delete asks MainActivity for confirmation, calls the
 * delete API, marks the shared dataManager with "RELOAD" and goes back.
 */
package vn.alleren.ioffice.executive;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vn.alleren.ioffice.App;
import vn.alleren.ioffice.MainActivity;
import vn.alleren.ioffice.R;
import vn.alleren.ioffice.adapters.TaiLieuDinhKemAdapter;
import vn.alleren.ioffice.contants.Link;
import vn.alleren.ioffice.service.ApiClient;
import vn.alleren.ioffice.service.ApiService;
import vn.alleren.ioffice.template.CustomFragment;
import vn.alleren.ioffice.util.Utility;

public class Fragment_ExcInfo extends CustomFragment {

    private static final String TAG = Fragment_ExcInfo.class.getSimpleName();
    // adapter
    Apdater_Recycler_ExeInfo adapter;
    // popup khi click vào more option
    private PopupWindow mypopupWindow;
    // dữ liệu hiện tại
    ExeResponeModel curModel = new ExeResponeModel();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View popupView = inflater.inflate(R.layout.popup_menu_dieuhanh, null);
        // The popup must exist here because onViewCreated, which runs afterwards, looks up its
        // buttons through getContentView(); it is 600 px wide, as tall as its content, and
        // focusable.
        mypopupWindow = new PopupWindow(popupView, 600, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        // The popup view was inflated with a null parent because it lives in the PopupWindow, not
        // in this fragment's layout.
        return inflater.inflate(R.layout.fragment_dh_chitiet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.contact_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdBack();
            }
        });
        // view option item
        LinearLayout btn_option_phanhoi = (mypopupWindow.getContentView()).findViewById(R.id.btn_option_phanhoi);
        LinearLayout btn_option_phanhoi_all = (mypopupWindow.getContentView()).findViewById(R.id.btn_option_phanhoi_all);
        // show hay là hide
        if (mParam2.equals("2")) {
            btn_option_phanhoi.setVisibility(View.GONE);
            btn_option_phanhoi_all.setVisibility(View.GONE);
        } else {
            btn_option_phanhoi.setVisibility(View.VISIBLE);
            btn_option_phanhoi_all.setVisibility(View.VISIBLE);

            btn_option_phanhoi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cmdPhanHoi();
                }
            });
            btn_option_phanhoi_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cmdPhanHoiAll();
                }
            });
        }
        (mypopupWindow.getContentView()).findViewById(R.id.btn_option_xoa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdXoa();
            }
        });
        (mypopupWindow.getContentView()).findViewById(R.id.btn_option_chuyen_tiep).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdChuyenTiep();
            }
        });
        // The adapter starts with the empty curModel made at field init; adapterListener and
        // fileAdapterListener are field initializers too, so they are already set when this line
        // runs.
        adapter = new Apdater_Recycler_ExeInfo(getContext(), curModel, adapterListener, fileAdapterListener);
        RecyclerView recyclerView = view.findViewById(R.id.list_item);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Because the fetch runs on every onStart, coming back to this screen always reloads the
        // item from the server.
        loadData();
    }

    private void loadData() {
        // get main activity
        final MainActivity mainActivity = App.getInstance().getMainActivity();
        mainActivity.updateProcessBar(true);
        ApiService apiService = ApiClient.getClient(getContext(), Link.API).create(ApiService.class);
        // mParam1 is the id sent to getExecutiveInfo.
        Call<ResponseBody> call = apiService.getExecutiveInfo(mParam1);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // cập nhật trạng thái processbar
                mainActivity.updateProcessBar(false);
                Log.i(TAG, call.request().url().toString());
                Log.i(TAG, response.toString());
                // On an error status nothing is parsed, so curModel and the screen keep their
                // previous content.
                if (response.isSuccessful()) {
                    ResponseBody respone_data = response.body();
                    //-- JSON request
                    try {
                        // string() reads the whole body into memory; a read failure lands in the
                        // catch below and shows the error popup.
                        String raw_json = respone_data.string();
                        //-- debug --------------------
                        Log.d(TAG, raw_json);
                        //-- phân tích dữ liệu về định dạng json
                        Gson gson = new Gson();
                        // curModel is replaced by a new object, not filled in place, so the
                        // adapter only sees it through the setData call in updateUI.
                        curModel = gson.fromJson(raw_json,ExeResponeModel.class);
                        // No view to fill once the user has left the screen.
                        if (getView() != null) {
                            updateUI ();
                        }
                        Log.d(TAG, gson.toJson(curModel));
                    } catch (IOException e) {
                        e.printStackTrace();
                        mainActivity.cmdShowErrorPopup();
                    }
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mainActivity.cmdShowErrorPopup();
                Log.i(TAG, call.request().url().toString());
                Log.e(TAG, t.toString());
                // The call is cancelled after logging; no retry is made.
                call.cancel();
            }
        });
    }

    /**
     * Needs a non-null getView(); loadData calls it only after checking that.
     */
    private void updateUI () {
        // hiện tiêu đề hiện tai
        TextView txt_title = getView().findViewById(R.id.txt_title);
        txt_title.setText(curModel.getTitle());
        // trình bày dữ liệu
        adapter.setData(curModel);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///                                MENU TÙY CHỌN
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // phản hồi tất cả
    private void cmdPhanHoiAll() {
        // hide popup
        hidePopup();
        // create object
        Gson gs = new Gson();
        // cmdPhanHoiAll, cmdPhanHoi and cmdChuyenTiep differ only in param2: "2" for reply-all,
        // "1" for reply and "3" for forward, all through the same navigation action with curModel
        // as JSON in param1.
        String raw_json = gs.toJson(curModel);
        Bundle data = new Bundle();
        data.putString("param1", raw_json);
        data.putString("param2", "2");
        NavHostFragment.findNavController(this).navigate(R.id.action_fragment_DieuHanh_to_fragment_DH_Tao, data);
    }
    // phản hồi
    private void cmdPhanHoi() {
        // hide popup
        hidePopup();
        Gson gs = new Gson();
        String raw_json = gs.toJson(curModel);
        Bundle data = new Bundle();
        data.putString("param1", raw_json);
        data.putString("param2", "1");
        NavHostFragment.findNavController(this).navigate(R.id.action_fragment_DieuHanh_to_fragment_DH_Tao, data);
    }
    // chuyển tiếp
    private void cmdChuyenTiep() {
        // hide popup
        hidePopup();
        Gson gs = new Gson();
        String raw_json = gs.toJson(curModel);
        Bundle data = new Bundle();
        data.putString("param1", raw_json);
        data.putString("param2", "3");
        NavHostFragment.findNavController(this).navigate(R.id.action_fragment_DieuHanh_to_fragment_DH_Tao, data);
    }
    // xóa ý kiến / xóa hồ sơ
    MainActivity.Listener confirmDeleteListener = new MainActivity.Listener() {
        @Override
        public void cmdConfirmDelete() {
            deleteDieuHanh(curModel.getId());
        }
    };
    private void cmdXoa() {
        // hide popup
        hidePopup();
        // xác nhận xém người dùng co muốn xóa không
        ((MainActivity) getActivity()).cmdShowDeleteMessage(confirmDeleteListener, "Thông tin điều hành vừa chọn");
    }
    private void deleteDieuHanh(String id) {
        // get main activity
        final MainActivity mainActivity = App.getInstance().getMainActivity();
        mainActivity.updateProcessBar(true);
        // delete
        Log.i(TAG, "delete: " + id);
        ApiService apiService = ApiClient.getClient(getContext(), Link.API).create(ApiService.class);
        Call<ResponseBody> call = apiService.deleteExecutiveById(id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // cập nhật trạng thái processbar
                mainActivity.updateProcessBar(false);
                // An error status deleted nothing: the screen stays and the error is shown.
                if (!response.isSuccessful()) {
                    mainActivity.cmdShowErrorPopup();
                    return;
                }
                // reload data
                App.getInstance().dataManager.action_back = "RELOAD";
                cmdBack();
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // cập nhật trạng thái processbar
                mainActivity.updateProcessBar(false);
                Log.i(TAG, call.request().url().toString());
                Log.e(TAG, t.toString());
                // A network failure hides the progress bar and logs, but shows no popup and leaves
                // the screen open.
                call.cancel();
            }
        });
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///                                      POPUP ( MORE OPTION )
    ////////////////////////////////////////////////////////////////////////////////////////////////
    Apdater_Recycler_ExeInfo.Listener adapterListener = new Apdater_Recycler_ExeInfo.Listener() {
        @Override
        public void cmdShowMenu(View view) {
            // The popup opens below the tapped view, raised by 10 px.
            int xOffset = 0;
            int yOffset = -10;
            mypopupWindow.showAsDropDown(view, xOffset, yOffset);
        }
    };
    private void hidePopup () {
        // Every menu command calls this first, so the popup is closed before navigating or
        // prompting.
        mypopupWindow.dismiss();
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///                                      HỖ TRỢ VIEW PDF / WORD
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // file attachment adapter clicklistener
    private TaiLieuDinhKemAdapter.Listener fileAdapterListener = new TaiLieuDinhKemAdapter.Listener() {
        @Override
        public void cmdDownFile(String cur_id, String cur_file_name) {
            downFileAttachment(cur_id, cur_file_name);
        }
    };
    /**
     * The response body is written into the app's external files directory under cur_filename and
     * then opened with another app.
     */
    private void downFileAttachment(String cur_id, String cur_filename) {
        final MainActivity mainActivity = App.getInstance().getMainActivity();
        mainActivity.updateProcessBar(true);
        ApiService apiService = ApiClient.getClient(getContext(), Link.API).create(ApiService.class);
        Call<ResponseBody> call = apiService.downloadFile(Link.getLinkFile(cur_id));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d(TAG, call.request().url().toString());
                mainActivity.updateProcessBar(false);
                // Nothing to open once the user has left the screen.
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    // getExternalFilesDir can return null when storage is unavailable, and
                    // isInsideDir then rejects the path.
                    File baseDir = getActivity().getExternalFilesDir(null);
                    // Example: baseDir "/x/files" and name "a.pdf" give "/x/files/a.pdf"; if
                    // getExternalFilesDir returns null, concatenation gives "null/a.pdf".
                    String pathTo = baseDir + File.separator + cur_filename;
                    // The file is written only when Utility.isInsideDir accepts the path for
                    // baseDir; otherwise the name is logged and nothing is saved.
                    if (!Utility.isInsideDir(baseDir, pathTo)) {
                        Log.d(TAG, "invalid file name: " + cur_filename);
                        return;
                    }
                    // The stream and the declared content length go to writeResponseToDisk, and
                    // the file is opened only when it returns true.
                    if (Utility.writeResponseToDisk(pathTo,response.body().byteStream(), response.body().contentLength())) {
                        // mở file bằng app khác
                        Utility.openAttachFile(getContext(), pathTo);
                    }
                } else {
                    // An error status is only logged; the user sees no popup.
                    Log.d(TAG, "server contact failed");
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "error");
                mainActivity.cmdShowErrorPopup();
            }
        });
    }
}
