/*
 * Shows one tab of schedule entries for the day held in the shared data manager, fetched page by
 * page from the server. onResume and a leader tap call cmdReloadData, which empties the list,
 * resets paging and starts loadData. Each successful page is appended and, until checkLastItem
 * reports the last page, loadMore at once requests the next, so the whole day loads as one chain.
 * type picks the query: "1" by the first root agency, "2" by the chosen leader with a leader strip
 * shown, "3" by the current user.
 */
package vn.alleren.ioffice.schedule;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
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
import vn.alleren.ioffice.models.MyDay;
import vn.alleren.ioffice.models.MyItem;
import vn.alleren.ioffice.service.ApiClient;
import vn.alleren.ioffice.service.ApiService;
import vn.alleren.ioffice.template.CustomFragment;
import vn.alleren.ioffice.util.Utility;

public class Fragment_Schedule_List extends CustomFragment {
	private String TAG = Fragment_Schedule_List.class.getSimpleName();

	private List<ScheduleResponse> dataLichCongTac = new ArrayList<>();
	private Adapter_Recycler_Schedule adapter;

	/**
	 * The default "0" matches none of the queries in loadData.
	 */
	private String type = "0";

	/**
	 * Used when the system re-creates the fragment; the type then comes back from the arguments.
	 */
	public Fragment_Schedule_List() {
		super();
	}

	/**
	 * sType must be "1", "2" or "3"; any other value leaves the call in loadData null. It is also
	 * appended to TAG, so each tab logs under its own tag, and kept in the arguments.
	 */
	public Fragment_Schedule_List(String sType) {
		super();
		type = sType;
		TAG += sType;
		Bundle bundle = new Bundle();
		bundle.putString(ARG_PARAM1, sType);
		setArguments(bundle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After re-creation through the no-argument constructor type is still "0", so a differing
		// mParam1 replaces it and is appended to TAG.
		if (mParam1 != null && !mParam1.equals(type)) {
			type = mParam1;
			TAG += type;
		}
	}
	public String keyword = "";
	public String lanhdao = "";
	/**
	 * status goes unchanged into every list query; page is the zero-based page index sent with
	 * Link.MAX_ITEM as page size.
	 */
	private int status = 1;
	private int page = 0;
	/**
	 * isLoading stays true through a whole page chain, because only updateUI clears it, so the
	 * scroll listener cannot start a second chain.
	 */
	private boolean bLast = false;
	private boolean isLoading = false;
	/**
	 * Counts the reloads, so answers of a page chain that a newer reload replaced are dropped.
	 */
	private int reloadCount = 0;
	/**
	 * With 20 rows and last visible position 18, the check 20 <= 18 + 2 holds and loadMore runs.
	 */
	private final int visibleThreshold = 2;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState  ) {
		return inflater.inflate(R.layout.fragment_ct_danhsach, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Utility.hideSoftKeyboard(getActivity());
			}
		} );

		// The first leader is preselected; with no leaders lanhdao stays "" and no entry is marked
		// below.
		if (!App.getInstance().dataManager.listLanhDao.isEmpty())
			lanhdao = App.getInstance().dataManager.listLanhDao.get(0).sKey;

		// This is the data manager's own list, so the bChon flags are written on the shared items.
		dataLanhDao = App.getInstance().dataManager.listLanhDao;
		for (int i = 0; i < dataLanhDao.size(); i++)
			if (dataLanhDao.get(i).sKey.equals(lanhdao))
				dataLanhDao.get(i).bChon = true;
			else
				dataLanhDao.get(i).bChon = false;

		///// lanh dao

		HorizontalScrollView scroll = view.findViewById(R.id.ds_lanhdao);
		// Only the type "2" query uses lanhdao, so only that tab shows the leader strip.
		if (type.equals("2")) {
			scroll.setVisibility(View.VISIBLE);
			adapterLanhDao = new Adapter_Recycler_Leader(getContext(), dataLanhDao, listenerLanhDao);
			RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
			recyclerView.setAdapter(adapterLanhDao);
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL, false);
			recyclerView.setLayoutManager(linearLayoutManager);
		}
		else
		{
			scroll.setVisibility(View.GONE);
		}

		///// contents
		adapter = new Adapter_Recycler_Schedule(getContext(), dataLichCongTac, listenerLichCongTac);
		RecyclerView recyclerLichCongTac = view.findViewById(R.id.list_view);
		recyclerLichCongTac.setAdapter(adapter);
		LinearLayoutManager layoutManagerLichCongTac = new LinearLayoutManager(getActivity(),RecyclerView.VERTICAL, false);
		recyclerLichCongTac.setLayoutManager(layoutManagerLichCongTac);

		//scroll
		recyclerLichCongTac.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				int totalItemCount = layoutManagerLichCongTac.getItemCount();
				int lastVisibleItem = layoutManagerLichCongTac.findLastVisibleItemPosition();

				if (!bLast && !isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold))
					loadMore();
			}
		});

		ImageButton btnAdd = view.findViewById(R.id.btn_add_new);
		btnAdd.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cmdAddLichCongTac();
			}
		} );
		// The empty-state layout starts visible; updateUI hides it once rows exist.
		view.findViewById(R.id.layout_rong).setVisibility(View.VISIBLE);
	}

	private Adapter_Recycler_Leader adapterLanhDao;
	private List<MyItem> dataLanhDao;
	private Adapter_Recycler_Leader.Listener listenerLanhDao = new Adapter_Recycler_Leader.Listener() {
		@Override
		public void cmdChooseItem(int idx, View view) {
			// Every flag is cleared before the tapped one is set, keeping a single marked leader,
			// and the list reloads for the new key.
			for (int i = 0; i < dataLanhDao.size(); i++)
				dataLanhDao.get(i).bChon = false;
			dataLanhDao.get(idx).bChon = true;
			adapterLanhDao.notifyDataSetChanged();
			lanhdao = dataLanhDao.get(idx).sKey;
			cmdReloadData();
		}
	};

	/**
	 * Holds the id between the delete tap and the confirmation callback that runs callApiDelete.
	 */
	private String selected_id = "";
	private Adapter_Recycler_Schedule.Listener listenerLichCongTac = new Adapter_Recycler_Schedule.Listener() {
		@Override
		public void cmdUpdate(String id) {
		}

		@Override
		public void cmdDelete(String id) {
			selected_id = id;
			((MainActivity)getActivity()).cmdShowDeleteMessage(listenerConfirmDelete, "Nội dung công tác vừa chọn");
		}
	};

	private MainActivity.Listener listenerConfirmDelete = new MainActivity.Listener() {
		@Override
		public void cmdConfirmDelete() {
			callApiDelete();
		}
	};

	/**
	 * The row is removed locally before the server call; an error answer shows the error and loads
	 * the list again, while a request that gets no answer leaves the row gone.
	 */
	private void callApiDelete() {
		for (int i = 0; i < dataLichCongTac.size(); i++)
			if (dataLichCongTac.get(i).getId().equals(selected_id)) {
				dataLichCongTac.remove(i);
				break;
			}
		adapter.updateData(dataLichCongTac);

		MainActivity pMainActivity = App.getInstance().getMainActivity();
		pMainActivity.updateProcessBar(true);
		ApiService pApiService = ApiClient.getClient(getContext(), Link.API).create(ApiService.class);

		Call<ResponseBody> call = pApiService.deleteScheduleById(selected_id);
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
				pMainActivity.updateProcessBar(false);
				Log.i(TAG, call.request().url().toString());
				if (!response.isSuccessful()) {
					pMainActivity.cmdShowErrorPopup();
					// Reloading brings back the row removed locally, if the server still has it.
					cmdReloadData();
				}
			}
			@Override
			public void onFailure(@NonNull Call<ResponseBody> call, Throwable t) {
				Log.i(TAG, call.request().url().toString());
				Log.e(TAG, t.toString());
				call.cancel();
				pMainActivity.cmdShowErrorPopup();
			}
		});
	}


	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");

		cmdReloadData();
	}

	private void loadMore() {
		Log.i(TAG, "loadMore");
		// page is raised before the request, so the first loadMore after a reload asks for page 1.
		page++;
		loadData();
	}

	public void cmdReloadData() {
		dataLichCongTac.clear();
		// adapter is null until onViewCreated, so a reload before then only clears the data.
		if (adapter != null) adapter.notifyDataSetChanged();
		// Raising reloadCount makes callbacks of the chain already in flight return early.
		reloadCount++;

		page = 0;
		bLast = false;
		// Resetting isLoading lets the scroll listener work again once this new chain ends.
		isLoading = false;

		loadData();
	}

	public void loadData() {
		Log.i(TAG, "loadData");
		isLoading = true;

		MainActivity pMainActivity = App.getInstance().getMainActivity();
		pMainActivity.updateProcessBar(true);
		ApiService pApiService = ApiClient.getClient(getContext(), Link.API).create(ApiService.class);

		MyDay pDate = App.getInstance().dataManager.dayChoose;
		// Month 3 and day 5 become "03" and "05"; the fixed time and +0700 offset are appended to
		// form the date parameter.
		String sDate = String.format("%d-%02d-%02d", pDate.Year, pDate.Month, pDate.Day);
		String date = sDate + "T00:00:01.000+0700";

		// Each callback compares this captured value with reloadCount to tell whether a newer
		// reload replaced its chain.
		final int reload = reloadCount;
		// call stays null when type is not "1", "2" or "3".
		Call<ResponseBody> call = null;
		if (type.equals("1")) call = pApiService.getListScheduleByAgency(App.getInstance().dataManager.rootAgencyList.get(0).getId(),
				date, status, page, Link.MAX_ITEM);
		if (type.equals("2")) call = pApiService.getListScheduleByOwner(lanhdao,
				date, status, page, Link.MAX_ITEM);
		if (type.equals("3")) call = pApiService.getListScheduleByOwner(App.getInstance().dataManager.curUser.getId(),
				date, status, page, Link.MAX_ITEM);

		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
				// A stale answer leaves the progress bar alone; the newer chain's callbacks handle
				// it.
				if (reload != reloadCount) return;
				pMainActivity.updateProcessBar(false);
				Log.i(TAG, call.request().url().toString());
				Log.i(TAG, response.toString());
				if (response.isSuccessful()) {
					ResponseBody body = response.body();
					try {
						String sResponse = body.string();
						Log.d(TAG, sResponse);

						// Whether this is the last page is read from the raw text before the rows
						// are parsed and appended.
						bLast = App.getInstance().dataManager.checkLastItem(sResponse);
						List<ScheduleResponse> list = App.getInstance().dataManager.parseListSchedule(sResponse);
						dataLichCongTac.addAll(list);
						if (adapter != null) adapter.notifyDataSetChanged();

						if (!bLast) {
							// The chain continues without updateUI, so isLoading stays true and
							// the empty-state view is not updated until the last page.
							loadMore();
						}
						else
							updateUI();
					}  catch (IOException e) {
						e.printStackTrace();
						pMainActivity.cmdShowErrorPopup();
						updateUI();
					}
				} else {
					// A non-success status also stops the chain, keeping the rows already loaded.
					pMainActivity.cmdShowErrorPopup();
					updateUI();
				}
			}
			@Override
			public void onFailure(@NonNull Call<ResponseBody> call, Throwable t) {
				if (reload != reloadCount) return;
				Log.i(TAG, call.request().url().toString());
				Log.e(TAG, t.toString());
				call.cancel();
				pMainActivity.cmdShowErrorPopup();
				// A failed request discards every row loaded so far, not just this page.
				dataLichCongTac.clear();
				updateUI();
			}
		});
	}

	private void updateUI() {
		isLoading = false;

		// The view is null before onViewCreated and after onDestroyView, so a response that arrives
		// then only clears the loading flag.
		if (adapter != null && getView() != null) {
			adapter.notifyDataSetChanged();
			if (dataLichCongTac.isEmpty())
				getView().findViewById(R.id.layout_rong).setVisibility(View.VISIBLE);
			else
				getView().findViewById(R.id.layout_rong).setVisibility(View.GONE);
		}
	}



	private void cmdAddLichCongTac() {
		Bundle bundle = new Bundle();
		// The create screen receives the same type under "param1".
		bundle.putString("param1", type);
		NavHostFragment.findNavController(Fragment_Schedule_List.this).navigate(
				R.id.action_fragment_LichCongTac_to_fragment_LCT_Tao, bundle);
	}
}
