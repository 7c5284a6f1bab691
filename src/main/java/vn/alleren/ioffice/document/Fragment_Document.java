/*
 * Shows one flow of documents, picked by mParam1, as a list that the server fills using the
 * filters chosen in two spinners. It lets the user select rows by long press, toggle a row's mark
 * on the server, set a local star on the selected rows, open a per-row popup menu that navigates
 * to a processing history screen, download and open attachments, and search with a shared history
 * list. The data list is replaced on every load, and the adapter and selection code read it by
 * index. selectedPosition is written when a row menu opens and read by the popup's buttons.
 * onCreateView must build the popup before onViewCreated wires its buttons.
 */
package vn.alleren.ioffice.document;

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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vn.alleren.ioffice.App;
import vn.alleren.ioffice.MainActivity;
import vn.alleren.ioffice.R;
import vn.alleren.ioffice.adapters.TaiLieuDinhKemAdapter;
import vn.alleren.ioffice.adapters.VanBanRecyclerAdapter;
import vn.alleren.ioffice.adapters.VanBanSearchAdapter;
import vn.alleren.ioffice.contants.Link;
import vn.alleren.ioffice.models.MyItem;
import vn.alleren.ioffice.service.ApiClient;
import vn.alleren.ioffice.service.ApiService;
import vn.alleren.ioffice.template.CustomFragment;
import vn.alleren.ioffice.util.Utility;

public class Fragment_Document extends CustomFragment {
    /**
     * onViewCreated compares these constants with mParam1 to choose document_flow_id and the
     * title; a value matching none leaves both at their initial values.
     */
    public static final String TYPE_1 = "noibo";
    public static final String TYPE_2 = "di";
    public static final String TYPE_3 = "den";
    private static final String TAG = Fragment_Document.class.getSimpleName();
    private VanBanRecyclerAdapter adapter;
    /**
     * Current page of rows; handlerUpdateData swaps in a new list object on every load, and all
     * index-based code (listener positions, selectedPosition) refers to this list.
     */
    private List<DocumentModel> data;
    /**
     * Same list object as dataManager.listHistorySearch, so entries added in performSearch change
     * the app-wide history, not a copy.
     */
    private List<String> dataSearch;
    /**
     * Built once per view in onCreateView and shared by every row; showAsDropDown anchors it under
     * whichever row view was tapped.
     */
    private PopupWindow mypopupWindow;
    private ListView listview;
    private LinearLayout layout_search, linear_option_layout;
    private EditText edt_name;
    private ImageButton btn_fav_all;
    /**
     * bSelectAll is flipped by the choose-all row and bFavActive by the star button; onCreateView
     * resets both to false.
     */
    private boolean bSelectAll, bFavActive;
    private ImageView img_checkbox;
    private TextView n_item_selected;
    /**
     * Sent with every list request in loadData to pick the flow on the server.
     */
    private String document_flow_id = "";
    private int mark = 0;   // 0: all, 1: marked, 2: not marked
    private int status = 0; // index selected in the status spinner, 0: all
    /**
     * Never changed in this class, so every load asks for the first page of up to Link.MAX_ITEM
     * rows.
     */
    private int page = 0;
    /**
     * -1 until a row menu is opened; cmdShowMenu sets it and cmdOptionQuaTrinh reads it.
     */
    private int selectedPosition = -1;
    /**
     * Row events from VanBanRecyclerAdapter; each position is an index into data as it was when
     * the row was bound.
     */
    VanBanRecyclerAdapter.Listener listener = new VanBanRecyclerAdapter.Listener() {
        @Override
        public void cmdClickItem(int position, View view) {

        }

        @Override
        public void cmdShowMenu(int position, View view) {
            //show menu van ban
            selectedPosition = position;
            // The y offset of -55 pixels lifts the popup to overlap the bottom of the anchor row
            // instead of sitting just below it.
            mypopupWindow.showAsDropDown(view, 0, -55);
        }

        @Override
        public void cmdUpdateFav(int position, View view) {

        }

        @Override
        public void cmdLongCLick(int position, View view) {
            // Toggles only this row, redraws just that item, then shows the option bar with a
            // fresh count; for example, with two rows selected, a long press on a third shows 3,
            // and a long press on a selected row drops the count.
            data.get(position).bSelected = !data.get(position).bSelected;
            adapter.notifyItemChanged(position);
            showOptionSelect();
        }

        @Override
        public void cmdUpdateMark(int position, View view) {
            // Asks the server for the opposite of the current mark; the local row changes only
            // after the server reports affected rows in apiUpdateMark.
            DocumentModel model = data.get(position);
            apiUpdateMark(model.getId(), !model.getMark());
        }
    };
    // A tap on a file name in a row downloads that file and opens it with another app.
    private TaiLieuDinhKemAdapter.Listener fileAdapterListener = new TaiLieuDinhKemAdapter.Listener() {
        @Override
        public void cmdDownFile(String cur_id, String cur_file_name) {
            downFileAttachment(cur_id, cur_file_name);
        }
    };

    /**
     * Shows the progress bar, fetches the URL built by Link.getLinkFile(cur_id), then writes the
     * body under the app's external files directory and opens it. Both callbacks hide the progress
     * bar first, and any failed step ends in the error popup.
     */
    private void downFileAttachment(String cur_id, String cur_filename) {
        final MainActivity mainActivity = App.getInstance().getMainActivity();
        mainActivity.updateProcessBar(true);
        ApiService apiService = ApiClient.getClient(getContext(), Link.API).create(ApiService.class);
        apiService.downloadFile(Link.getLinkFile(cur_id)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mainActivity.updateProcessBar(false);
                Log.i(TAG, call.request().url().toString());
                boolean isOk = false;
                if (response.isSuccessful()) {
                    // The file name comes from the server, so it is written only inside the
                    // app's folder.
                    File baseDir = mainActivity.getExternalFilesDir(null);
                    // Built by string concatenation, so any separators inside cur_filename become
                    // part of the path; the isInsideDir check runs before anything is written.
                    String pathTo = baseDir + File.separator + cur_filename;
                    // && short-circuits, so the write runs only if the path check passes, and the
                    // file is opened only if the write returned true; otherwise isOk stays false.
                    if (Utility.isInsideDir(baseDir, pathTo) && Utility.writeResponseToDisk(pathTo, response.body().byteStream(), response.body().contentLength())) {
                        Utility.openAttachFile(mainActivity, pathTo);
                        isOk = true;
                    }
                }
                // One popup covers an unsuccessful HTTP status, a rejected path and a failed write
                // alike.
                if (!isOk) {
                    mainActivity.cmdShowErrorPopup();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mainActivity.updateProcessBar(false);
                Log.e(TAG, t.toString());
                mainActivity.cmdShowErrorPopup();
            }
        });
    }

    /**
     * Shows dataSearch in listview below the search bar.
     */
    private VanBanSearchAdapter vanBanSearchAdapter;
    VanBanSearchAdapter.Listener searchAdapterListener = new VanBanSearchAdapter.Listener() {
        @Override
        public void chooseItem(String content) {
            // Puts the history entry into the box, then runs the same path as the keyboard search
            // action.
            edt_name.setText(content);
            performSearch(edt_name.getText().toString());
        }
    };

    @Override
    public View onCreateView(
            LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState
    ) {

        // Inflated with a null parent because the popup's content is not attached to the
        // fragment's view hierarchy.
        View contentView = inflater.inflate(R.layout.popup_menu_vanban, null);
        // 600 pixels wide with wrapped height; the last argument makes the popup focusable, so it
        // takes input focus while shown.
        mypopupWindow = new PopupWindow(contentView, 600, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // Reset on each new view so the select-all and star states start cleared.
        bSelectAll = false;
        bFavActive = false;
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment__van_ban, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // Wires every button, chooses the flow from mParam1, hides the search, history and option
        // panels, sets up both spinners and adapters, then starts a first load.
        super.onViewCreated(view, savedInstanceState);

        ((ImageButton) view.findViewById(R.id.contact_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cmdBack();
            }
        });

        ((ImageButton) view.findViewById(R.id.btn_back_search)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cmdBack();
            }
        });

        //setup text title
        String str_title = "";
        // mParam1 must not be null here because equals is called on it. The three checks are
        // separate ifs, but the constants differ, so at most one matches.
        if (mParam1.equals(TYPE_1)) {
            document_flow_id = Link.VB_NB;
            str_title = "XỬ LÝ VĂN BẢN NỘI BỘ";
        }
        if (mParam1.equals(TYPE_2)) {
            document_flow_id = Link.VB_DI;
            str_title = "XỬ LÝ VĂN BẢN ĐI";
        }

        if (mParam1.equals(TYPE_3)) {
            document_flow_id = Link.VB_DEN;
            str_title = "XỬ LÝ VĂN BẢN ĐẾN";
        }

        ((TextView) view.findViewById(R.id.document_title)).setText(str_title);

        n_item_selected = view.findViewById(R.id.n_item_selected);
        img_checkbox = view.findViewById(R.id.img_checkbox);

        btn_fav_all = view.findViewById(R.id.btn_fav_all);
        btn_fav_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cmdSetFav(!bFavActive);
            }
        });

        ((ImageButton) view.findViewById(R.id.btn_close_option)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideOptionSelect();
            }
        });

        ((LinearLayout) view.findViewById(R.id.layout_choose_all)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cmdUpdateSelectOptionAll(!bSelectAll);
            }
        });

        // All three panels start hidden; the search and option buttons make them visible later.
        layout_search = view.findViewById(R.id.layout_search);
        layout_search.setVisibility(View.GONE);
        listview = view.findViewById(R.id.listview);
        listview.setVisibility(View.GONE);
        linear_option_layout = view.findViewById(R.id.linear_option_layout);
        linear_option_layout.setVisibility(View.GONE);

        // Each spinner's listener calls loadData, and a spinner normally also reports its initial
        // selection once it is laid out, so opening the screen can trigger several loads in a row.
        initStatus((Spinner) view.findViewById(R.id.spinner_status));
        initChecked((Spinner) view.findViewById(R.id.spinner_checked));

        // Looked up in the popup's own content view, since the popup is not part of the fragment's
        // view; this needs mypopupWindow from onCreateView.
        LinearLayout btn_option_xuly = mypopupWindow.getContentView().findViewById(R.id.btn_option_xuly);
        btn_option_xuly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Takes the same navigation as the processing-history option. The popup is
                // dismissed twice on this path, and the second dismiss does nothing because the
                // popup is no longer showing.
                cmdOptionXuLy();
            }
        });
        LinearLayout btn_option_ketthuc = mypopupWindow.getContentView().findViewById(R.id.btn_option_ketthuc);
        btn_option_ketthuc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only dismisses the popup.
                cmdOptionKetThuc();
            }
        });
        LinearLayout btn_option_qua_trinh = mypopupWindow.getContentView().findViewById(R.id.btn_option_qua_trinh);
        btn_option_qua_trinh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cmdOptionQuaTrinh();
            }
        });
        //init list
        adapter = new VanBanRecyclerAdapter(getContext(), data, listener, fileAdapterListener);
        // The adapter receives data as it stands now; later loads hand it each new list through
        // updateData.
        RecyclerView recyclerView = view.findViewById(R.id.item_list);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Keeps a reference to the shared history list rather than a copy, so the adapter shows
        // entries added anywhere in the app.
        dataSearch = App.getInstance().dataManager.listHistorySearch;
        vanBanSearchAdapter = new VanBanSearchAdapter(getContext(), dataSearch, searchAdapterListener);
        listview.setAdapter(vanBanSearchAdapter);

        ((ImageButton) view.findViewById(R.id.btn_search)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cmdShowSearchView();
            }
        });
        ((ImageButton) view.findViewById(R.id.btn_close_search)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cmdHideSearchView();
            }
        });
        // Assigned here, before any click or history choice can reach performSearch or the history
        // adapter's listener.
        edt_name = view.findViewById(R.id.edt_name);
        // search when the keyboard's search action is pressed
        edt_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Returning true consumes the search action; any other action returns false so the
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch(edt_name.getText().toString());
                    return true;
                }
                return false;
            }
        });

        // First load for this view; onStart and the spinner listeners can add more.
        loadData();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads each time the fragment starts, for example when coming back from the processing
        // history screen, so changes made there appear; on first open this runs in addition to the
        // load in onViewCreated.
        loadData();
    }


    private void cmdUpdateSelectOptionAll(boolean isSelect) {
        // Sets every row's flag to the same value; for example, with 12 rows, selecting all shows
        // "12" and clearing shows "0".
        bSelectAll = isSelect;

        if (bSelectAll) {
            img_checkbox.setImageDrawable(getContext().getDrawable(R.drawable.icon_radio_selected));
            n_item_selected.setText(String.valueOf(data.size()));
        } else {
            img_checkbox.setImageDrawable(getContext().getDrawable(R.drawable.icon_radio));
            n_item_selected.setText("0");
        }

        for (int i = 0; i < data.size(); i++) {
            data.get(i).bSelected = bSelectAll;
            adapter.notifyDataSetChanged();
        }
    }

    private void cmdHideSearchView() {
        // Hides both the search bar and its history list, then rebinds the document rows.
        layout_search.setVisibility(View.GONE);
        listview.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    private void cmdShowSearchView() {
        // Shows the bar together with the history list and refreshes it, so entries added
        // elsewhere appear.
        layout_search.setVisibility(View.VISIBLE);
        listview.setVisibility(View.VISIBLE);
        vanBanSearchAdapter.notifyDataSetChanged();
    }

    private void hidePopup() {
        mypopupWindow.dismiss();
    }

    private void cmdOptionXuLy() {
        hidePopup();
        // Delegates to cmdOptionQuaTrinh, which dismisses again and navigates with the selected
        // row's id.
        cmdOptionQuaTrinh();
    }

    private void cmdOptionKetThuc() {
        hidePopup();
    }

    private void cmdOptionQuaTrinh() {
        hidePopup();

        Bundle bundle = new Bundle();
        // Passes the id of the row whose menu was opened; selectedPosition must still index the current
        // list, which a reload in between could change.
        bundle.putString("param1", data.get(selectedPosition).getId());
        // The destination receives the document id under the key "param1".
        NavHostFragment.findNavController(this).navigate(R.id.action_fragment_VanBan_to_quaTrinhXuLyVB, bundle);
    }

    private void showOptionSelect() {
        linear_option_layout.setVisibility(View.VISIBLE);
        int i_selected = 0;
        // Counts by scanning the whole list, so the number matches the flags even after select-all
        // or a reload.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).bSelected)
                i_selected++;
        }
        n_item_selected.setText(String.valueOf(i_selected));

    }


    private void hideOptionSelect() {
        // Hides the bar and resets the star icon; the rows' bSelected flags and bFavActive keep
        // their values, so the next star press toggles from the last state.
        linear_option_layout.setVisibility(View.GONE);
        btn_fav_all.setImageDrawable(getContext().getDrawable(R.drawable.icon_start_uncheck));
        // Rebinds all rows from the current list.
        adapter.updateData(data);

    }

    private void initStatus(Spinner spinnerGroup) {
        // Only the spinner position is stored in status, not MyItem's id, so these four entries
        // give status 0 to 3, and 0 means no status filter in loadData.
        MyItem[] array_spinner = new MyItem[]{
                new MyItem("0", "Tất cả"),
                new MyItem("1", "Chờ nhận xử"),
                new MyItem("2", "Chờ xử lý"),
                new MyItem("2", "Đã xử lý")
        };
        ArrayAdapter<MyItem> spinnerArrayAdapter = new ArrayAdapter<MyItem>(getContext(), R.layout.cus_spinner_document, array_spinner);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.cus_spinner_document_drop);

        spinnerGroup.setAdapter(spinnerArrayAdapter);
        spinnerGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // For example, picking the fourth entry sets status to 3, which loadData passes to
                // getDSVanBanMixDanhDau or getDSVanBan.
                status = i;
                loadData();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void initChecked(Spinner spinnerGroup) {
        // As with status, only the position is stored in mark: 0 means no filter, 1 sends isMark
        // true and 2 sends isMark false in loadData.
        MyItem[] array_spinner = new MyItem[]{
                new MyItem("0", "Tất cả"),
                new MyItem("1", "Đánh dấu"),
                new MyItem("1", "Chưa đánh dấu")
        };
        ArrayAdapter<MyItem> spinnerArrayAdapter = new ArrayAdapter<MyItem>(getContext(), R.layout.cus_spinner_document, array_spinner);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.cus_spinner_document_drop);

        spinnerGroup.setAdapter(spinnerArrayAdapter);
        spinnerGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                mark = i;
                loadData();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }


    /**
     * Records the text in the history if it is new, reloads the list, then hides the history list
     * and the soft keyboard.
     */
    private void performSearch(String str_name) {
        // The searched text joins the history list that the search box shows.
        if (!dataSearch.contains(str_name)) {
            dataSearch.add(str_name);
            vanBanSearchAdapter.notifyDataSetChanged();
        }
        loadData();
        listview.setVisibility(View.GONE);
        Utility.hideSoftKeyboard(getActivity());

    }

    private void cmdSetFav(boolean isFav) {
        // Changes the mark only locally on the selected rows and sends no request, so the next
        // loadData replaces these values with the server's.
        bFavActive = isFav;

        for (int i = 0; i < data.size(); i++) {
            DocumentModel model = data.get(i);
            if (model.bSelected) {
                model.setMark(bFavActive);
            }
        }

        // The star icon mirrors bFavActive so the next press shows which way it will toggle.
        if (bFavActive)
            btn_fav_all.setImageDrawable(getContext().getDrawable(R.drawable.icon_start_checked));
        else
            btn_fav_all.setImageDrawable(getContext().getDrawable(R.drawable.icon_start_uncheck));
        adapter.notifyDataSetChanged();
    }

    private void loadData() {
        // Picks one of four endpoints from the two filters; the four conditions cover every
        // combination, so call is always set. With mark 0 and status 0, no filter is sent. A
        // nonzero mark alone sends isMark, a nonzero status alone sends status, and both send
        // both. For example, mark 2 with status 1 calls getDSVanBan with isMark false and status
        // 1.
        Log.i(TAG, "load data");
        final MainActivity mainActivity = App.getInstance().getMainActivity();

        mainActivity.updateProcessBar(true);
        ApiService service = ApiClient.getClient(getContext(), Link.API).create(ApiService.class);
        Call<DocumentContent> call = null;
        if (mark == 0 && status == 0)
            call = service.getDSVanBanMixXuLyVaDanhDau(App.getInstance().dataManager.curUser.getId(), document_flow_id, page, Link.MAX_ITEM);

        if (mark != 0 && status == 0) {
            boolean isMark = mark == 1;

            call = service.getDSVanBanMixXuLy(App.getInstance().dataManager.curUser.getId(), document_flow_id, isMark, page, Link.MAX_ITEM);
        }

        if (mark == 0 && status != 0)
            call = service.getDSVanBanMixDanhDau(App.getInstance().dataManager.curUser.getId(), document_flow_id, status, page, Link.MAX_ITEM);

        if (mark != 0 && status != 0) {
            boolean isMark = mark == 1;
            call = service.getDSVanBan(App.getInstance().dataManager.curUser.getId(), document_flow_id, isMark, status, page, Link.MAX_ITEM);

        }
        // The result is applied only when a body is present; a response without one leaves data
        // unchanged, and a failure only logs and hides the progress bar.
        call.enqueue(new Callback<DocumentContent>() {
                         @Override
                         public void onResponse(Call<DocumentContent> call, Response<DocumentContent> response) {
                             mainActivity.updateProcessBar(false);
                             Log.i(TAG, "OK " + call.request().url().toString());
                             // Retrofit gives a null body for non-2xx responses, which the null
                             // check below skips.
                             DocumentContent documentContent = response.body();
                             if (documentContent != null) {
                                 handlerUpdateData(documentContent.getContent());
                             }

                         }

                         @Override
                         public void onFailure(Call<DocumentContent> call, Throwable t) {
                             mainActivity.updateProcessBar(false);
                             Log.i(TAG, call.request().url().toString());
                             Log.e(TAG, t.toString());
                             call.cancel();

                         }
                     }

        );
    }

    private void handlerUpdateData(List<DocumentModel> _data) {
        // Replaces the list reference; selection flags and selectedPosition from the old list do not
        // carry over.
        data = _data;
        adapter.updateData(data);
    }

    private void apiUpdateMark(final String id, final boolean isMark) {
        // Serialized by Gson as a JSON object holding the single "mark" field.
        MarkReponse markBody = new MarkReponse(isMark);
        final MainActivity mainActivity = App.getInstance().getMainActivity();

        mainActivity.updateProcessBar(true);
        ApiClient.getClient(getContext(), Link.API).create(ApiService.class).updateMarkVanBan(id, markBody).enqueue(new Callback<ResponseBody>() {
                                                                                                                 @Override
                                                                                                                 public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                                                                                                     mainActivity.updateProcessBar(false);
                                                                                                                     Log.i(TAG, "OK " + call.request().url().toString());
                                                                                                                     Log.d(TAG, response.toString());
                                                                                                                     // Stays 0 for an error status, an unreadable body,
                                                                                                                     // invalid JSON or a missing "affectedRows" key, and
                                                                                                                     // in every such case the local row is left as it
                                                                                                                     // was.
                                                                                                                     int affectedRows = 0;
                                                                                                                     if (response.isSuccessful()) {
                                                                                                                         ResponseBody _body = response.body();
                                                                                                                         try {
                                                                                                                             // The body stream can be read only once, so the text
                                                                                                                             // is kept in _result for logging and parsing.
                                                                                                                             String _result = _body.string();
                                                                                                                             Log.d(TAG, _result);
                                                                                                                             JSONObject _jsonObject = new JSONObject(_result);
                                                                                                                             if (_jsonObject.has("affectedRows")) {
                                                                                                                                 affectedRows = _jsonObject.getInt("affectedRows");
                                                                                                                             }

                                                                                                                         } catch (IOException e) {
                                                                                                                             e.printStackTrace();
                                                                                                                         } catch (JSONException e) {
                                                                                                                             e.printStackTrace();
                                                                                                                         }
                                                                                                                     }

                                                                                                                     if (affectedRows > 0) {
                                                                                                                         updateMarkData(id, isMark);
                                                                                                                     }
                                                                                                                 }

                                                                                                                 @Override
                                                                                                                 public void onFailure
                                                                                                                         (Call<ResponseBody> call, Throwable t) {
                                                                                                                     mainActivity.updateProcessBar(false);
                                                                                                                     Log.i(TAG, call.request().url().toString());
                                                                                                                     Log.e(TAG, t.toString());
                                                                                                                     call.cancel();

                                                                                                                 }
                                                                                                             }

        );
    }

    private void updateMarkData(String id, boolean isMark) {
        // Compares ids across the whole list, so any row with this id is updated; if a reload
        // replaced data meanwhile and the id is gone, nothing changes apart from the rebind.
        for (int i = 0; i < data.size(); i++) {
            if (id.equals(data.get(i).getId())) {
                data.get(i).setMark(isMark);
            }
        }
        adapter.updateData(data);
    }
}
