/*
 * Shows one paged list of executive items, loaded from the API either by creator (when mParam1 is
 * "2") or by receiver (any other value). Pages arrive through loadData and are appended to datas,
 * the list handed to the adapter, while page, bLast and isLoading track paging. The scroll
 * listener and each successful answer call loadMore, which steps the page and calls loadData
 * again. A popup opened from a row records selected_model, and its actions either serialize that
 * model and navigate, or delete it after confirmation. Every resume clears the list and starts
 * again from page 0.
 */
package vn.alleren.ioffice.executive;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.io.IOException;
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
import vn.alleren.ioffice.service.ApiClient;
import vn.alleren.ioffice.service.ApiService;
import vn.alleren.ioffice.template.CustomFragment;

public class Fragment_Exe_List extends CustomFragment {
    private static final String TAG = Fragment_Exe_List.class.getSimpleName();

    /**
     * Created in onCreateView and reused for every row; onViewCreated looks up its buttons, so it
     * must exist before the view is set up.
     */
    private PopupWindow mypopupWindow;

    public Adapter_Recycler_Exe adapter;
    /**
     * Handed to the adapter in onViewCreated; this class adds and removes rows here and then calls
     * notifyDataSetChanged.
     */
    private List<ExeResponeModel> datas = new ArrayList<>();
    /**
     * Set by cmdShowMenu just before the popup shows, then read by the popup actions and by the
     * delete confirmation.
     */
    private ExeResponeModel selected_model;

    //Paging state
    private int page = 0;
    /**
     * Becomes true when the server reports the last page or after any request error; while true,
     * scrolling starts no new request.
     */
    private boolean bLast = false;
    /**
     * True from the moment a request is enqueued until its answer is handled, so scroll events in
     * between start no second request.
     */
    private boolean isLoading = false;
    /**
     * With 20 items loaded and row 18 the last visible, 20 <= 18 + 2 holds and the next page is
     * requested.
     */
    private final int visibleThreshold = 2;

    //Confirm Delete
    private MainActivity.Listener confirmDeleteListener = new MainActivity.Listener() {
        // Runs after the user confirms in the activity's dialog, using the row chosen by the most
        // recent menu opening.
        @Override
        public void cmdConfirmDelete() {
            deleteDieuHanh(selected_model.getId());
        }
    };

    /**
     * Used when the system recreates the fragment; mParam1 then comes back from the arguments.
     */
    public Fragment_Exe_List() {
    }

    /**
     * mParam1 is read later by onViewCreated, loadData and cmdShowDetail, so the type must be
     * given here; it is kept in the arguments too, for a recreated fragment.
     */
    public Fragment_Exe_List(String type) {
        mParam1 = type;
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, type);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mypopupView = inflater.inflate(R.layout.popup_menu_dieuhanh, null);
        // The width is fixed at 600 px and the height wraps its content; the popup is focusable.
        mypopupWindow = new PopupWindow(mypopupView, 600, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        return inflater.inflate(R.layout.fragment_dh_danhsach, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new Adapter_Recycler_Exe(getContext(), datas, adapterListener);
        // The inflated root of the layout is the RecyclerView itself, so the cast fails if that
        // layout changes.
        RecyclerView listDieuHanh = (RecyclerView) view;
        listDieuHanh.setAdapter(adapter);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        listDieuHanh.setLayoutManager(linearLayoutManager);

        //PopupMenu
        LinearLayout btn_option_phanhoi = mypopupWindow.getContentView().findViewById(R.id.btn_option_phanhoi);
        LinearLayout btn_option_phanhoi_all = mypopupWindow.getContentView().findViewById(R.id.btn_option_phanhoi_all);
        // For the creator list ("2") both reply buttons are hidden and get no click handlers;
        // mParam1 must not be null at this point.
        if (mParam1.equals("2")){
            btn_option_phanhoi.setVisibility(View.GONE);
            btn_option_phanhoi_all.setVisibility(View.GONE);
        }else{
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

        LinearLayout btn_option_xoa = mypopupWindow.getContentView().findViewById(R.id.btn_option_xoa);
        btn_option_xoa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdXoa();
            }
        });

        LinearLayout btn_option_chuyen_tiep = mypopupWindow.getContentView().findViewById(R.id.btn_option_chuyen_tiep);
        btn_option_chuyen_tiep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdChuyenTiep();

            }
        });

        listDieuHanh.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Checks the guards before the position test, so nothing is requested after the
                // last page or while a request is still running.
                if (!bLast && !isLoading) {
                    if (totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        loadMore();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        Log.i(TAG + mParam1, "onResume");
        // Reloads on every resume, so coming back from the detail or create screen always shows
        // data fetched again from page 0.
        cmdReloadData();
        super.onResume();
    }

    /**
     * Asks for a fresh list. After Fragment_Executive rebuilds its view the pager shows the lists
     * it restored, so the new instance this is called on may have no view and nothing to reload.
     */
    public void setReloadData(boolean bReload) {
        if (bReload && adapter != null) {
            cmdReloadData();
        }
    }

    public void cmdReloadData(){
        // The list is cleared and the adapter notified before loading, so the RecyclerView keeps
        // no positions for the removed rows.
        datas.clear();
        adapter.notifyDataSetChanged();
        page = 0;
        bLast = false;
        isLoading = false;

        loadData();
    }

    private void cmdPhanHoiAll() {
        hidePopup();
        // The target screen receives the whole selected row as JSON in param1, while param2 gives
        // the action: "2" here, "1" for cmdPhanHoi and "3" for cmdChuyenTiep.
        String data = new Gson().toJson(selected_model);
        Bundle args = new Bundle();
        args.putString("param1", data);
        args.putString("param2", "2");
        navigate(R.id.action_fragment_DieuHanh_to_fragment_DH_Tao, args, true);
    }

    private void cmdPhanHoi() {
        hidePopup();
        String data = new Gson().toJson(selected_model);
        Bundle args = new Bundle();
        args.putString("param1", data);
        args.putString("param2", "1");
        navigate(R.id.action_fragment_DieuHanh_to_fragment_DH_Tao, args, true);
    }

    private void cmdChuyenTiep() {
        hidePopup();
        String data = new Gson().toJson(selected_model);
        Bundle args = new Bundle();
        args.putString("param1", data);
        args.putString("param2", "3");
        navigate(R.id.action_fragment_DieuHanh_to_fragment_DH_Tao, args, true);
    }

    /**
     * Only shows the confirmation; the delete itself runs from confirmDeleteListener once the user
     * accepts.
     */
    private void cmdXoa() {
        hidePopup();
        MainActivity parentAc = (MainActivity) getActivity();
        parentAc.cmdShowDeleteMessage(confirmDeleteListener, "Th\u00f4ng tin \u0111i\u1ec1u h\u00e0nh v\u1eeba ch\u1ecdn");
    }

    private void hidePopup() {
        mypopupWindow.dismiss();
    }

    ///////// Adapter Callback
    Adapter_Recycler_Exe.Listener adapterListener = new Adapter_Recycler_Exe.Listener() {
        @Override
        public void cmdShowMenu(String id, View view) {
            // Linear search by id that stops at the first match; when no row matches, no popup
            // shows and selected_model keeps its old value.
            for (int i = 0; i < datas.size(); i++) {
                if (datas.get(i).getId().equals(id)) {
                    selected_model = datas.get(i);
                    // Anchors the popup under the row's view, raised by 10 px.
                    mypopupWindow.showAsDropDown(view, 0, -10);
                    break;
                }
            }
        }

        @Override
        public void cmdClickItem(String id, View view) {
            cmdShowDetail(id);
        }
    };

    private void cmdShowDetail(String id) {
        Log.i(TAG, "cmdShowDetail");
        Bundle args = new Bundle();
        args.putString("param1", id);
        // Passes the list type along with the id so the detail screen knows which list it was
        // opened from.
        args.putString("param2", mParam1);
        NavHostFragment.findNavController(this).navigate(R.id.action_fragment_DieuHanh_to_fragment_DH_ChiTiet, args);
    }

    private void loadMore() {
        Log.i(TAG, "loadMore");
        // The page is advanced before the request, so a fresh list asks for page 0, then 1, 2 and
        // so on.
        page++;
        loadData();
    }

    private void loadData() {
        MainActivity parent = App.getInstance().getMainActivity();
        // The progress bar stays on until the callback switches it off.
        parent.updateProcessBar(true);

        ApiService apiService;
        apiService = ApiClient.getClient(getContext(), Link.API).create(ApiService.class);

        Call<ResponseBody> call;
        // Both endpoints take the current user's id, the page index and Link.MAX_ITEM as the page
        // size.
        if (mParam1.equals("2"))
            call = apiService.getListExecutiveByCreator(App.getInstance().dataManager.curUser.getId(), page, Link.MAX_ITEM);
        else {
            call = apiService.getListExecutiveByReceiver(App.getInstance().dataManager.curUser.getId(), page, Link.MAX_ITEM);
        }
        // Set only after the call is built, and cleared in both onResponse and handelCallApiError.
        isLoading = true;


        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit on Android runs these callbacks on the main thread, so views and datas
                // can be touched here.
                parent.updateProcessBar(false);
                Log.i(TAG, call.request().url().toString());
                isLoading = false;

                boolean load_ok = false;
                if (response.isSuccessful()) {
                    load_ok = true;
                    try {
                        String data = response.body().string();
                        Log.d(TAG, data);

                        // Whether this was the last page is read from the raw response text,
                        // before the items are parsed.
                        bLast = App.getInstance().dataManager.checkLastItem(data);
                        List<ExeResponeModel> listModel = App.getInstance().dataManager.parseDataExecutive(data);
                        if (!listModel.isEmpty()) {
                            datas.addAll(listModel);
                        }
                        // When more pages remain, the next one is requested at once, so pages
                        // chain until the server reports the last. The adapter is notified only
                        // then, and the rows appear together: with 3 pages, pages 0, 1 and 2 are
                        // fetched, then one refresh follows.
                        if (!bLast) {
                            loadMore();
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } catch (IOException e) {
                        // load_ok is already true here, so a failure while reading the body shows
                        // no error popup, and bLast keeps its previous value.
                        e.printStackTrace();
                    }
                }

                // A non-success HTTP status takes the same path as a network failure.
                if (!load_ok) {
                    handelCallApiError(call, new Throwable("Error"));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handelCallApiError(call, t);
            }
        });
    }

    private void handelCallApiError(Call<ResponseBody> call, Throwable t) {
        // Stops further paging until the next cmdReloadData resets the state.
        bLast = true;
        isLoading = false;
        Log.i(TAG, call.request().url().toString());

        Log.e(TAG, t.toString());
        // Cancels the call, then shows the activity's shared error popup.
        call.cancel();
        MainActivity parent = App.getInstance().getMainActivity();
        parent.cmdShowErrorPopup();
    }

    private void deleteDieuHanh(String id) {
        Log.i(TAG, "delete: " + id);
        // The row is removed locally before the server call, so the list updates at once; an
        // error answer reloads the list.
        for (int i = 0; i < datas.size(); i++) {
            // Removes only the first row with this id; when no row has it, no delete request is
            // sent.
            if (datas.get(i).getId().equals(id)) {
                datas.remove(i);
                adapter.notifyDataSetChanged();

                callApiDelete(id);
                break;
            }
        }
    }

    private void callApiDelete(String id) {
        MainActivity mainActivity = App.getInstance().getMainActivity();
        mainActivity.updateProcessBar(true);

        // Builds a new client and service for each delete, the same way loadData does.
        ApiService apiService = ApiClient.getClient(getContext(), Link.API).create(ApiService.class);
        Call<ResponseBody> call = apiService.deleteExecutiveById(id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mainActivity.updateProcessBar(false);
                Log.i(TAG, call.request().url().toString());
                // An error status deleted nothing: the row comes back and the error is shown.
                if (!response.isSuccessful()) {
                    mainActivity.cmdShowErrorPopup();
                    // Reloading from page 0 brings the locally removed row back from the server.
                    cmdReloadData();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure the error is shown but the list is not reloaded, so the row
                // stays removed on screen.
                Log.i(TAG, call.request().url().toString());

                Log.e(TAG, t.toString());
                call.cancel();
                mainActivity.cmdShowErrorPopup();
            }
        });
    }
}
