/*
 * Shows the home screen: a three-column grid of menu tiles, and an image carousel filled from a
 * configuration fetched when the view is created. onViewCreated looks up the NavController,
 * registers a destination listener, fills the grid from getData(true) and starts getConfig. A tile
 * tap goes through listener, which maps the adapter position to a navigation action. getConfig's
 * callback stores the response in App's dataManager before calling setupCarousel, which reads the
 * banner back from there, so the carousel is only built after a successful fetch.
 */
package vn.alleren.ioffice.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.synnapps.carouselview.CarouselView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vn.alleren.ioffice.App;
import vn.alleren.ioffice.MainActivity;
import vn.alleren.ioffice.R;
import vn.alleren.ioffice.contants.Link;
import vn.alleren.ioffice.home.Adapter_Recycler_Home;
import vn.alleren.ioffice.home.Item_Adapter_Home;
import vn.alleren.ioffice.models.Banner;
import vn.alleren.ioffice.models.ResponseConfig;
import vn.alleren.ioffice.service.ApiClient;
import vn.alleren.ioffice.service.ApiService;
import vn.alleren.ioffice.template.CustomFragment;

public class Fragment_TrangChu extends CustomFragment {
    private View rootView;
    /**
     * Routes a tap by position alone. The grid comes from getData(true), which drops the first
     * title, so position 0 is the second entry in getData's arrays, position 1 the third, and so
     * on. Positions 0, 1 and 7 open the same destination and differ only in the "param1" string. A
     * position with no case does nothing.
     */
    private Adapter_Recycler_Home.Listener listener = new Adapter_Recycler_Home.Listener() {

        @Override
        public void recyclerViewListClicked(View v, int position) {
            switch (position) {
                case 0:
                    Bundle bundle = new Bundle();
                    bundle.putString("param1", "den");
                    navController.navigate(R.id.action_fragment_TrangChu_to_fragment_VanBan, bundle);
                    break;
                case 1:
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("param1", "di");
                    navController.navigate(R.id.action_fragment_TrangChu_to_fragment_VanBan, bundle1);
                    break;
                case 2:
                    navController.navigate(R.id.action_fragment_TrangChu_to_fragment_IOC);
                    break;
                case 3:
                    navController.navigate(R.id.action_fragment_TrangChu_to_fragment_DieuHanh);
                    break;
                case 4:
                    navController.navigate(R.id.action_fragment_TrangChu_to_fragment_LichCongTac);
                    break;
                case 5:
                    navController.navigate(R.id.action_fragment_TrangChu_to_fragment_TinNhan);
                    break;
                case 6:
                    navController.navigate(R.id.action_fragment_TrangChu_to_fragment_DanhBa);
                    break;
                case 7:
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("param1", "noibo");
                    navController.navigate(R.id.action_fragment_TrangChu_to_fragment_VanBan, bundle2);
                    break;
                case 8:
                    navController.navigate(R.id.action_fragment_TrangChu_to_fragmentMainListenSocialMedia);
                    break;
                case 9:
                    navController.navigate(R.id.action_fragment_TrangChu_to_fragmentMainXLPA);
                    break;
                case 10:
                    navController.navigate(R.id.action_fragment_TrangChu_to_fragmentMainXL1Cua);
                    break;
            }
        }
    };

    /**
     * Assigned in onViewCreated; the tap listener and onDestroyView both rely on it being set.
     */
    private NavController navController;
    /**
     * Kept so that onDestroyView can remove the exact lambda that onViewCreated registered.
     */
    private NavController.OnDestinationChangedListener destinationListener;

    public Fragment_TrangChu() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_trang_chu, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        navController = NavHostFragment.findNavController(Fragment_TrangChu.this);

        // The listener lives as long as this view: onDestroyView removes it, and the controller
        // calls it at once when the view is made again.
        navController.addOnDestinationChangedListener(destinationListener =
                (mNavController, mNavDestination, mBundle) -> {
                    // The cast requires the host to be MainActivity. setBelowStatusBar gets true
                    // only when the back stack holds more than two entries; with two or fewer it
                    // gets false.
                    MainActivity baseActivity = (MainActivity) requireActivity();
                    baseActivity.setBelowStatusBar(mNavController.getBackStack().size() > 2);
                }

        );

        // getData(true) yields the twelve items after the first title, and their order fixes which
        // case in listener each tile reaches.
        Adapter_Recycler_Home adapter = new Adapter_Recycler_Home(getContext(), getData(true), listener, true);
        RecyclerView recyclerView = view.findViewById(R.id.item_list);
        recyclerView.setAdapter(adapter);

        // Three columns in a vertical grid, so the twelve tiles fill four rows.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        getConfig();
    }

    @Override
    public void onDestroyView() {
        navController.removeOnDestinationChangedListener(destinationListener);
        super.onDestroyView();
    }

    private void setupCarousel() {
        // Relies on getConfig having just stored the configuration; it is called only from that
        // callback.
        Banner banner = App.getInstance().dataManager.getConfig().getConfiguration().getBanner();

        CarouselView carouselView = rootView.findViewById(R.id.carouselView);

        // The carousel asks for position p, and Picasso loads the p-th banner image entry after
        // Link.getAvatarLink turns it into a URL.
        carouselView.setImageListener((position, imageView) -> {
            Picasso.get()
                    .load(Link.getAvatarLink(banner.getImages().get(position)))
                    .into(imageView);
        });
        // The banner time is multiplied by 1000, so a value of 5 gives a 5000 ms slide interval;
        // the value is treated as seconds.
        carouselView.setSlideInterval(banner.getTime() * 1000);
        carouselView.setPageCount(banner.getImages().size());
    }

    private void getConfig() {
        // The client is built from Link.API, and the request carries Link.APP_CODE and
        // Link.DEPLOYMENT_ID. enqueue runs it asynchronously, and Retrofit on Android delivers the
        // callback on the main thread, where setupCarousel touches views.
        ApiService requestInterface = ApiClient.getClient(requireActivity(), Link.API).create(ApiService.class);
        requestInterface.getConfig(Link.APP_CODE, Link.DEPLOYMENT_ID)
                .enqueue(new Callback<ResponseConfig>() {
                    @Override
                    public void onResponse(Call<ResponseConfig> call, Response<ResponseConfig> response) {
                        // Only a successful response with a non-null body replaces the stored
                        // config. Any other response, or a failure (which is only printed), leaves
                        // the previous config and the carousel as they were.
                        if (response.isSuccessful()) {
                            ResponseConfig config = response.body();

                            if (config != null) {
                                App.getInstance().dataManager.setConfig(config);
                                setupCarousel();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseConfig> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
    }

    /**
     * Builds the tiles from two parallel arrays that must keep the same length and order, since
     * each item pairs titles[i] with icons[i]; there are 13 of each. With isPrefMenu true the
     * index-0 entry is skipped, giving 12 items; with false all 13 are kept. Every item gets -1 as
     * its third constructor argument.
     */
    public static List<Item_Adapter_Home> getData(Boolean isPrefMenu) {
        List<Item_Adapter_Home> data = new ArrayList<>();
        int[] icons = {R.drawable.ic_home_left, R.drawable.ic_vbd, R.drawable.ic_vbdi, R.drawable.ic_ioc, R.drawable.ic_ttdh, R.drawable.ic_lct, R.drawable.ic_day_tn,
                R.drawable.ic_db, R.drawable.ic_vbnb, R.drawable.ic_listen, R.drawable.ic_pakn,
                R.drawable.hcc, R.drawable.ic_message};
        String[] titles = {"Trang chủ", "Văn bản đến", "Văn bản đi", "Trung tâm IOC", "Thông tin điều hành", "Lịch công tác", "Đẩy tin nhắn", "Danh bạ", "Văn bản nội bộ", "Lắng nghe mạng xã hội", "Xử lý phản ánh", "Xử lý hồ sơ một cửa", "Tin nhắn cá nhân"};
        for (int i = 0; i < titles.length; i++) {
            if (i == 0 && isPrefMenu)
                continue;
            data.add(new Item_Adapter_Home(titles[i], icons[i], -1));
        }

        return data;
    }
}
