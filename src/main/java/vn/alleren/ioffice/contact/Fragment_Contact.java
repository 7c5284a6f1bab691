/*
 * Shows a paged, searchable contact list for one agency, backed by the app's shared DataManager.
 * onViewCreated picks the agency, which is the shared selection or the first root agency if that
 * selection has an empty id. It then resets paging and builds the adapter on the fragment's datas
 * list, and onStart loads page 0 if the list is empty. Each loadData sends a search for the
 * current agency, keyword and page; a fresh response appends its users to datas and rewrites the
 * header with the new count. Scrolling near the end calls loadMore, which moves to the next page.
 * A search, or closing the search bar, clears the list and starts again from page 0.
 */
package vn.alleren.ioffice.contact;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import vn.alleren.ioffice.models.AgencyModel;
import vn.alleren.ioffice.models.UserModel;
import vn.alleren.ioffice.service.ApiClient;
import vn.alleren.ioffice.service.ApiService;
import vn.alleren.ioffice.service.DataManager;
import vn.alleren.ioffice.template.CustomFragment;
import vn.alleren.ioffice.util.Utility;

public class Fragment_Contact extends CustomFragment {
    private static final String TAG = Fragment_Contact.class.getSimpleName();
    public AgencyModel agencyObj;
    public String keyword = "";

    DataManager dataManager = App.getInstance().dataManager;

    /**
     * Zero-based page index sent to the server; every new search and every new view reset it to 0.
     */
    private int page = 0;
    /**
     * The adapter holds this same list object, so clearing or appending here changes what the
     * adapter shows at its next notify.
     */
    private List<UserModel> datas = new ArrayList<UserModel>();
    private Adapter_Recycler_Contact adapter;
    /**
     * Starts true, so no scroll can call loadMore before a first response has reported that more
     * pages exist.
     */
    private boolean bLast = true;
    /**
     * Set by every request and cleared only inside a fresh, successful response. This keeps the
     * scroll listener from sending a second page request while one is still pending.
     */
    private boolean isLoading = false;
    private int visibleThreshold = 2;
    /**
     * The latest list request; an answer to any older one is dropped.
     */
    private Call<ResponseBody> lastCall;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment__danh_ba, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A tap on the background hides the soft keyboard.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.hideSoftKeyboard(getActivity());
            }
        });

        final LinearLayout layout_search = view.findViewById(R.id.layout_search);
        layout_search.setVisibility(View.GONE);
        view.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_search.setVisibility(View.VISIBLE);
            }
        });
        final EditText edt_name = view.findViewById(R.id.edt_name);
        edt_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utility.hideSoftKeyboard(getActivity());
                    // Only the keyboard's search action runs a search; returning true consumes it,
                    // and any other action falls through to default handling.
                    performSearch(edt_name.getText().toString());
                    return true;
                }
                return false;
            }
        });
        view.findViewById(R.id.btn_close_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.hideSoftKeyboard(getActivity());
                edt_name.setText("");
                layout_search.setVisibility(View.GONE);
                // Reloads from page 0 with an empty keyword.
                performSearch("");
            }
        });

        agencyObj = dataManager.curSelectedAgency;
        // An agency with an empty id falls back to the first root agency. This needs
        // curSelectedAgency to be non-null and rootAgencyList to hold at least one entry.
        if (agencyObj.getId().isEmpty()) {
            agencyObj = dataManager.rootAgencyList.get(0);
        }

        // A temporary header until the first response rewrites it; it stays empty if the agency
        // has no name.
        String header = "";
        if (agencyObj.getName() != null) {
            header = agencyObj.getName() + " (" + datas.size() + ")";
        }
        page = 0;
        keyword = "";
        // With page and keyword also reset, clearing the list here makes onStart load page 0 again
        // whenever the view is recreated.
        datas.clear();
        adapter = new Adapter_Recycler_Contact(getContext(), datas, header);
        RecyclerView recyclerView = view.findViewById(R.id.item_list);
        recyclerView.setAdapter(adapter);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                final int totalItemCount = linearLayoutManager.getItemCount();
                final int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // The item count includes the header row. Example: 20 contacts give 21 items, so
                // once the last visible position reaches 19, 19 + 2 >= 21 and the next page loads.
                if (!bLast && !isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    loadMore();
                }
            }
        });

        view.findViewById(R.id.btn_show_department).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdChonDonVi();
            }
        });
        view.findViewById(R.id.contact_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdBack();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on a start with an empty list, as on return from the agency picker, so a new
        // curSelectedAgency is reloaded; a return to the app keeps the rows already loaded.
        if (datas.isEmpty()) {
            loadData();
        }
    }

    private void cmdChonDonVi() {
        NavController navController = NavHostFragment.findNavController(this);
        navController.navigate(R.id.action_fragment_DanhBa_to_fragment_DB_ChonDV);
    }

    private void performSearch(String text) {
        keyword = text.trim();
        page = 0;
        datas.clear();
        loadData();
    }

    private void loadData() {
        Log.i(TAG, "loadData");
        isLoading = true;
        final MainActivity mainActivity = App.getInstance().getMainActivity();
        mainActivity.updateProcessBar(true);

        ApiService apiService = ApiClient.getClient(getContext(), Link.API).create(ApiService.class);
        // Link.MAX_ITEM is the page size; the agency id, keyword and page number pick the slice to
        // return.
        lastCall = apiService.searchContacts(agencyObj.getId(), keyword, page, Link.MAX_ITEM);
        lastCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                boolean isOk = false;
                // The progress bar is switched off even for a stale response, before that response
                // is dropped.
                mainActivity.updateProcessBar(false);
                Log.i(TAG, call.request().url().toString());
                if (call != lastCall) {
                    return;
                }

                if (response.isSuccessful()) {
                    ResponseBody objBodyResponse = response.body();
                    try {
                        isLoading = false;
                        String str = objBodyResponse.string();
                        Log.d(TAG, str);

                        // An empty page ends paging; otherwise checkLastItem reads from the same
                        // body whether this page was the last one.
                        List<UserModel> lstUser = dataManager.loadUserList(str);
                        if (lstUser.size() > 0) {
                            dataManager.updateListUser(lstUser);
                            datas.addAll(lstUser);
                            bLast = dataManager.checkLastItem(str);
                        } else {
                            bLast = true;
                        }

                        String header = agencyObj.getName();
                        if (!keyword.isEmpty()) {
                            header = keyword + " - " + agencyObj.getName();
                        }
                        // Example: keyword "an", agency "A" and 12 rows loaded give the header "an
                        // - A (12)".
                        header += " (" + datas.size() + ")";
                        // The same datas list is passed back in, so the call mainly updates the
                        // header and triggers a full rebind.
                        adapter.updateData(datas, header);

                        isOk = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // An unsuccessful status and an unreadable body both end with the error popup.
                if (!isOk) {
                    mainActivity.cmdShowErrorPopup();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mainActivity.updateProcessBar(false);
                Log.e(TAG, "error " + t.toString());
                call.cancel();
                if (call != lastCall) {
                    return;
                }
                mainActivity.cmdShowErrorPopup();

                // After a network failure both flags block further paging until a new search or
                // a new view of the screen.
                bLast = true;
                isLoading = true;
            }
        });
    }

    private void loadMore() {
        Log.i(TAG, "loadMore");
        // The page is increased before the request, so each call asks for the next slice; the
        // scroll listener's checks on bLast and isLoading are the only guard.
        page++;
        loadData();
    }
}
