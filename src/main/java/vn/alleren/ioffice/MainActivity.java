/*
 * Runs the app's main screen after login. onCreate checks the stored AppAuth state, passes a
 * bearer header to the data layer and API client or signs out, builds the popups, drawer and
 * bottom bar, and watches connectivity to show or hide a full-screen no-internet popup. The
 * end-side drawer list and the bottom bar both drive one NavController, and they usually bring the
 * back stack back to the home destination before opening a section. Each onStart runs a chain of
 * requests: user auth, then user info, then root agencies. These share the retry counter nTry, and
 * the chain ends in four parallel list requests counted in totalAction. Results are stored in
 * fields of App.getInstance().dataManager, and a single spinner, an error popup and a
 * delete-confirmation overlay give the user feedback.
 */
package vn.alleren.ioffice;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Semaphore;

import net.openid.appauth.AuthState;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vn.alleren.ioffice.contants.Link;
import vn.alleren.ioffice.home.Adapter_Recycler_Home;
import vn.alleren.ioffice.models.AgencyModel;
import vn.alleren.ioffice.models.UserAuth;
import vn.alleren.ioffice.models.UserModel;
import vn.alleren.ioffice.service.ApiClient;
import vn.alleren.ioffice.service.ApiService;
import vn.alleren.ioffice.service.AuthStateManager;
import vn.alleren.ioffice.service.NetworkReceiver;
import vn.alleren.ioffice.ui.fragments.Fragment_TrangChu;

/**
 * Acts as its own bottom-bar listener, so onNavigationItemSelected is the one entry point for all
 * bottom-bar taps.
 */
public class MainActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Callback for the delete overlay. cmdShowDeleteMessage replaces it on each call, and
     * cmdConfirmDelete calls it only when it is non-null.
     */
    private Listener listener;
    /**
     * Count of outstanding parallel requests. load_arrDonVi_arrNhom_arrLanhDao_arrAgency sets it
     * to 4, finishProcess lowers it by one per success, and handlerError forces it to 0.
     */
    private int totalAction;
    private DrawerLayout drawerLayout;
    private NavController navController;
    /**
     * Full-screen no-internet popup created in initDialog. Both the connectivity listener and
     * cmdShowErrorPopup show it.
     */
    private PopupWindow errorPopup;
    /**
     * Single-permit semaphore that finishProcess holds while it decrements totalAction.
     */
    private Semaphore glb_semaphore = new Semaphore(1);
    /**
     * Implemented by any screen that opens the delete overlay through cmdShowDeleteMessage. It is
     * called once the user presses the delete button.
     */
    public interface Listener {
        void cmdConfirmDelete();
    }

    /**
     * Receiver that reports connectivity changes to mNetworkListener. It is registered in onCreate
     * and unregistered in onDestroy.
     */
    private BroadcastReceiver mNetworkReceiver;
    private NetworkReceiver.Listener mNetworkListener = new NetworkReceiver.Listener() {
        @Override
        public void updateNetworkStatus(boolean isConnected) {
            // True dismisses the no-internet popup and false shows it over viewPager. initDialog
            // runs before this receiver is created, so errorPopup already exists when this
            // callback fires.
            Log.d(TAG, "updateNetworkStatus "+isConnected);
            if(isConnected){
                errorPopup.dismiss();
            }else{
                errorPopup.showAsDropDown(findViewById(R.id.viewPager), Gravity.CENTER,0,0);
            }
        }
    };


    /**
     * One shared spinner. Any request callback that calls updateProcessBar(false) hides it, even
     * while other requests are still pending.
     */
    private ProgressBar spinner;
    /**
     * Holds the AppAuth state read in onCreate and replaced with a cleared state in signOut.
     */
    private AuthStateManager mStateManager;

    ///tin hieu lang nghe tren recycler view
    private Adapter_Recycler_Home.Listener listenerDrawer = (v, position) -> {
        // Closes the drawer first so the chosen screen is not hidden behind it.
        if(drawerLayout.isDrawerOpen(Gravity.END)){
            drawerLayout.closeDrawer(Gravity.END);
        }
        // position is the row index in the list that setupDrawer gives the adapter.
        switch (position){
            case 0://trang chu
                // With inclusive false, popBackStack removes every destination above home and
                // keeps home itself.
                navController.popBackStack(R.id.fragment_TrangChu,false);
                break;
            // Cases 1, 2 and 8 always reset to home and then open the same document screen. Only
            // the param1 argument differs ("den", "di" or "noibo"), so each tap builds a fresh
            // instance with its own argument.
            case 1:{// van ban den
                navController.popBackStack(R.id.fragment_TrangChu,false);
                Bundle bundle = new Bundle();
                bundle.putString("param1","den");
                navController.navigate(R.id.action_fragment_TrangChu_to_fragment_VanBan,bundle);
                break;
            }
            case 2:{// van ban di
                navController.popBackStack(R.id.fragment_TrangChu,false);
                Bundle bundle = new Bundle();
                bundle.putString("param1","di");
                navController.navigate(R.id.action_fragment_TrangChu_to_fragment_VanBan,bundle);
                break;
            }
            case 3: {//IOC
                // A size of 2 is treated as only home being open, as in onBackPressed. If the
                // section is already further down the stack, the code pops back to it and keeps
                // its state. Example: the stack holds four entries and the IOC screen is under a
                // detail screen; the tap removes the detail screen and leaves IOC on top.
                // Otherwise the stack is reset to home and the section is opened anew. Cases 4 to
                // 7 and 9 to 11 follow the same pattern.
                if(navController.getBackStack().size() > 2 && isExistedFromBackStack(R.id.fragment_IOC)){
                    navController.popBackStack(R.id.fragment_IOC,false);
                }else{
                    navController.popBackStack(R.id.fragment_TrangChu,false);
                    navController.navigate(R.id.action_fragment_TrangChu_to_fragment_IOC);
                }
                break;
            }
            case 4: {//dieu hanh
                if(navController.getBackStack().size() > 2 && isExistedFromBackStack(R.id.fragment_DieuHanh)){
                    navController.popBackStack(R.id.fragment_DieuHanh,false);
                }else{
                    navController.popBackStack(R.id.fragment_TrangChu,false);
                    navController.navigate(R.id.action_fragment_TrangChu_to_fragment_DieuHanh);
                }
                break;
            }
            case 5: {//lich cong tac
                if(navController.getBackStack().size() > 2 && isExistedFromBackStack(R.id.fragment_LichCongTac)){
                    navController.popBackStack(R.id.fragment_LichCongTac,false);
                }else{
                    navController.popBackStack(R.id.fragment_TrangChu,false);
                    navController.navigate(R.id.action_fragment_TrangChu_to_fragment_LichCongTac);
                }
                break;
            }
            case 6: {//tin nhan
                if(navController.getBackStack().size() > 2 && isExistedFromBackStack(R.id.fragment_TinNhan)){
                    navController.popBackStack(R.id.fragment_TinNhan,false);
                }else{
                    navController.popBackStack(R.id.fragment_TrangChu,false);
                    navController.navigate(R.id.action_fragment_TrangChu_to_fragment_TinNhan);
                }
                break;
            }
            case 7: {//danh ba
                if(navController.getBackStack().size() > 2 && isExistedFromBackStack(R.id.fragment_DanhBa)){
                    navController.popBackStack(R.id.fragment_DanhBa,false);
                }else{
                    navController.popBackStack(R.id.fragment_TrangChu,false);
                    navController.navigate(R.id.action_fragment_TrangChu_to_fragment_DanhBa);
                }
                break;
            }
            case 8: {// van ban noi bo
                navController.popBackStack(R.id.fragment_TrangChu,false);
                Bundle bundle = new Bundle();
                bundle.putString("param1","noibo");
                navController.navigate(R.id.action_fragment_TrangChu_to_fragment_VanBan,bundle);
                break;
            }
            case 9: {//lang nghe mang xa hoi
                if(navController.getBackStack().size() > 2 && isExistedFromBackStack(R.id.fragmentMainListenSocialMedia)){
                    navController.popBackStack(R.id.fragmentMainListenSocialMedia,false);
                }else{
                    navController.popBackStack(R.id.fragment_TrangChu,false);
                    navController.navigate(R.id.action_fragment_TrangChu_to_fragmentMainListenSocialMedia);
                }
                break;
            }
            case 10: {//xu ly phan anh
                if(navController.getBackStack().size() > 2 && isExistedFromBackStack(R.id.fragmentMainXLPA)){
                    navController.popBackStack(R.id.fragmentMainXLPA,false);
                }else{
                    navController.popBackStack(R.id.fragment_TrangChu,false);
                    navController.navigate(R.id.action_fragment_TrangChu_to_fragmentMainXLPA);
                }
                break;
            }
            case 11:{//1cua
                if(navController.getBackStack().size() > 2 && isExistedFromBackStack(R.id.fragmentMainXL1Cua)){
                    navController.popBackStack(R.id.fragmentMainXL1Cua,false);
                }else{
                    navController.popBackStack(R.id.fragment_TrangChu,false);
                    navController.navigate(R.id.action_fragment_TrangChu_to_fragmentMainXL1Cua);
                }
                break;
            }
        }
    };
    /**
     * getBackStackEntry throws when the destination is not on the back stack. Any exception is
     * caught, its trace is printed, and the method returns false.
     */
    private Boolean isExistedFromBackStack(int id){
        try{
            navController.getBackStackEntry(id);
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Returns true for home and settings so the bar marks them selected. Returns false for the
        // menu and external-app items, so the previous tab stays highlighted.
        switch (item.getItemId()) {
            case R.id.action_home:
                if(drawerLayout.isDrawerOpen(Gravity.END)){
                    drawerLayout.closeDrawer(Gravity.END);
                }
                // Tapping home while it is already shown returns the stack to the home screen.
                // Coming back from settings restores the top inset that setBelowStatusBar saved.
                if(findViewById(R.id.viewHome).getVisibility() == View.VISIBLE){
                    // popBackStack with inclusive false keeps home and removes everything above
                    // it.
                    navController.popBackStack(R.id.fragment_TrangChu,false);
                }else{
                    // isMarginHome and heightStatusBar are set only by the listener installed in
                    // setBelowStatusBar. Until that listener has run they stay false and 0, and no
                    // margin is restored here.
                    if(isMarginHome){
                        setMargins(findViewById(R.id.rootView),0,heightStatusBar,0,0);
                    }
                    findViewById(R.id.viewHome).setVisibility(View.VISIBLE);
                    findViewById(R.id.viewSettings).setVisibility(View.GONE);
                }
                return true;
            // Toggles the end-side drawer; this item changes no screen.
            case R.id.action_menu:
                if(drawerLayout.isDrawerOpen(Gravity.END)){
                    drawerLayout.closeDrawer(Gravity.END);
                }else{
                    drawerLayout.openDrawer(Gravity.END);
                }
                break;
            case R.id.action_setting:
                if(drawerLayout.isDrawerOpen(Gravity.END)){
                    drawerLayout.closeDrawer(Gravity.END);
                }
                // Clears the top margin so settings are drawn under the transparent status bar.
                // The home branch puts it back when the user returns.
                setMargins(findViewById(R.id.rootView),0,0,0,0);
                findViewById(R.id.viewHome).setVisibility(View.GONE);
                findViewById(R.id.viewSettings).setVisibility(View.VISIBLE);
                return true;
            case R.id.action_tgg:
                // Opens another installed app by package name, or its store page, through
                // startNewActivity.
                startNewActivity("vn.vnpt.digo.citizens");
                break;
        }
        return false;
    }
    /**
     * Content is drawn under a transparent status bar with dark icons. Screens that must not sit
     * under it use setBelowStatusBar.
     */
    private void makeStatusTranslucent(){
        // lam trong status bar
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the window to apply setStatusBarColor
        // at all.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // LAYOUT_FULLSCREEN lets the layout extend under the status bar, which is why
        // setBelowStatusBar has to add a top margin back.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }
    /**
     * Does nothing when the view's layout params do not support margins. requestLayout is needed
     * so the new margins take effect on the next layout pass.
     */
    public static void setMargins (View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform requires requestWindowFeature to run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registers this activity with App. The request callbacks below reach it again through
        // App.getInstance().getMainActivity().
        App.getInstance().setMainActivity(this);
        // kiem tra khacc thuck da dang nhap chua
        mStateManager = AuthStateManager.getInstance(this);
        // Each link of the chain is null-checked, so a missing manager or state falls through to
        // signOut instead of building a header.
        if(mStateManager != null && mStateManager.getCurrent()!= null && mStateManager.getCurrent().isAuthorized()){
            // lay header
            String header = "Bearer "+mStateManager.getCurrent().getAccessToken();
            App.getInstance().dataManager.updateToken(header);
            ApiClient.setAuthorization(header);
        }else{
            // signOut only calls finish, which does not end onCreate, so the setup below still
            // runs.
            signOut();
        }
        // initDialog must run before the network receiver is created, because the receiver's
        // callback uses errorPopup.
        initDialog();
        mNetworkReceiver = new NetworkReceiver(mNetworkListener);
        registerNetworkBroadcastForNougat();
        // Every findViewById below depends on this layout, so nothing that looks up views can move
        // above this line.
        setContentView(R.layout.activity_main);

        makeStatusTranslucent();
        // navController must exist before setupDrawer and setUpBottomNav install listeners that
        // use it.
        setupContentBottomNav();

        init_delete_message();


        // setupDrawer has to come before setUpBottomNav. Selecting home there runs
        // onNavigationItemSelected, which reads drawerLayout.
        setupDrawer();

        setUpBottomNav();

        spinner = findViewById(R.id.progressBar);
        // The spinner starts hidden, and loadData in onStart shows it again.
        spinner.setVisibility(View.GONE);
    }
    private void initDialog(){
        //error popup
        View layoutError = getLayoutInflater().inflate(R.layout.popup_no_internet, null);

        // The last argument, true, makes the popup focusable, so it takes touches and the back key
        // while shown.
        errorPopup = new PopupWindow(layoutError,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
        // bat su kien cho nut dong message
        View popupView = errorPopup.getContentView();
        popupView.findViewById(R.id.btn_hide_popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button only dismisses the popup. A later connectivity report or
                // request error can show it again.
                errorPopup.dismiss();
            }
        });
    }
    ///content---
    private void setupContentBottomNav(){
        // The NavHostFragment is declared in activity_main. This cast and lookup therefore only
        // work after setContentView.
        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.homeNavHostFragment);
        navController = navHostFragment.getNavController();
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press before navigation does.
        if(drawerLayout.isDrawerOpen(Gravity.END)){
            drawerLayout.closeDrawer(Gravity.END);
        }else{
            // A stack of two entries is taken to mean only home is left, so back closes the
            // activity instead of popping home.
            if(navController.getBackStack().size() == 2){
                finish();
            }else{
                navController.popBackStack();
            }
        }

    }
    /*
    * Make Content Below Status Bar
    *lam cho noi dung xuat hien ben duoi status bar
    */
    int nTry = 0;
    /**
     * Set by the insets listener from setBelowStatusBar. The home branch of
     * onNavigationItemSelected reads it to decide whether to restore the top margin.
     */
    private Boolean isMarginHome = false;
    /**
     * Last top system-window inset seen by that listener, in pixels, and the margin home restores.
     */
    private int heightStatusBar = 0;
    /**
     * Installs a new insets listener on rootView, replacing any earlier one. The margin is applied
     * when insets are next dispatched, not during this call. Example: with a 72 px inset, true
     * gives a top margin of 72 and false gives 0. In both cases 72 is stored for the home button
     * to reuse.
     */
    public void setBelowStatusBar(Boolean marginHome) {
        findViewById(R.id.rootView).setOnApplyWindowInsetsListener((v, insets) -> {
            isMarginHome = marginHome;
            heightStatusBar = insets.getSystemWindowInsetTop();
            setMargins(v,0,(marginHome) ? insets.getSystemWindowInsetTop() : 0,0,0);
            return insets;
        });
    }

    private void setUpBottomNav() {
        BottomNavigationView bottomNavigationView = findViewById(R.id.content_bottom_nav);
        bottomNavigationView.setOnNavigationItemSelectedListener(this);
        // Selecting home here runs onNavigationItemSelected once during onCreate.
        bottomNavigationView.setSelectedItemId(R.id.action_home);
        // A null tint list keeps each icon in its own drawable colors instead of the bar's tint.
        bottomNavigationView.setItemIconTintList(null);
    }

    private void changeTab(int tabId) {
        BottomNavigationView bottomNavigationView = findViewById(R.id.content_bottom_nav);
        bottomNavigationView.setSelectedItemId(tabId);
    }

    /**
     * Fills the drawer header with the user's full name and avatar. Picasso loads the avatar from
     * the link built from its id and shows the bundled sample image if the load fails.
     */
    private void setInfoUser(UserModel user){
        TextView txtName = findViewById(R.id.drawer_txt_fullName);
        txtName.setText(user.getFullname());
        CircleImageView imageView = findViewById(R.id.drawer_img_avatar);
        Picasso.get().load(Link.getAvatarLink(user.getAvatarId())).error(R.drawable.user_sample).into(imageView);

    }

    private void setupDrawer(){
        drawerLayout = findViewById(R.id.drawer_layout);
        // set danh sach drawer
        Adapter_Recycler_Home adapter = new Adapter_Recycler_Home(getApplicationContext(), Fragment_TrangChu.getData(false),listenerDrawer,false);
        RecyclerView recyclerView = findViewById(R.id.list_item_drawer);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Opens the installed app when a launch intent exists. Otherwise it opens the store page for
     * the package, on the web when no store app is installed. NEW_TASK makes the target run in its
     * own task.
     */
    public void startNewActivity(String packageName) {
        Intent intent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity.
        if (intent == null) {
            // Bring user to the market or let them choose an app?
            try {
                intent = new Intent(Intent.ACTION_VIEW);
                // The market scheme opens the store app's details page for the package. The flags
                // start it in a new task that is kept out of history.
                intent.setData(Uri.parse("market://details?id=" + packageName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // Returning here skips the NEW_TASK flag added below, because the market intent
                // already carries it.
                return;
            } catch (ActivityNotFoundException anfe) {
                // Reached only when no app handles the market scheme. The same page is then opened
                // as a web address and started below with NEW_TASK.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
            }
        }
        // Applies both to the launch intent of an installed app and to the web fallback.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    ///end content

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy. unregisterNetworkChanges catches the exception thrown if the
        // receiver is not registered.
        unregisterNetworkChanges();
    }
    public void signOut() {
        // discard the authorization and token state, but retain the configuration and
        // dynamic client registration (if applicable), to save from retrieving them again.
        AuthState currentState = mStateManager.getCurrent();
        AuthState clearedState =
                new AuthState(currentState.getAuthorizationServiceConfiguration());
        if (currentState.getLastRegistrationResponse() != null) {
            clearedState.update(currentState.getLastRegistrationResponse());
        }
        // The cleared state keeps the server configuration and any registration but has no tokens.
        // Later isAuthorized checks in onCreate therefore lead back here.
        mStateManager.replace(clearedState);
        Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);
        // CLEAR_TOP removes activities above an existing LoginActivity instance. finish then
        // removes this screen so back does not return to it.
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loginIntent);
        finish();

    }

    private void init_delete_message() {
        View popupViewDeleteMessage = findViewById(R.id.view_delete_message);
        popupViewDeleteMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Cancel only hides the overlay and leaves the stored listener uncalled.
        popupViewDeleteMessage.findViewById(R.id.btn_cancel_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdHideDeleteMessage();
            }
        });
        // Confirm hides the overlay and then notifies the listener given to cmdShowDeleteMessage.
        popupViewDeleteMessage.findViewById(R.id.btn_delete_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdConfirmDelete();
            }
        });
        // an popup neu bam vong ngoai
        popupViewDeleteMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdHideDeleteMessage();
            }
        });
        // The overlay starts hidden; cmdShowDeleteMessage makes it visible.
        cmdHideDeleteMessage();
    }
    private void cmdHideDeleteMessage() {
        findViewById(R.id.view_delete_message).setVisibility(View.GONE);
    }
    private void cmdConfirmDelete() {
        // The overlay is hidden before the listener runs, so a listener that opens another overlay
        // is not hidden straight afterward.
        cmdHideDeleteMessage();
        if(listener != null){
            listener.cmdConfirmDelete();
        }
    }
    public void cmdShowErrorPopup(){
        // Hides the shared spinner so it does not keep spinning behind the error popup.
        updateProcessBar(false);

        // Anchored on drawer_layout here, while the connectivity listener anchors it on viewPager.
        // Both fill the screen.
        errorPopup.showAsDropDown(findViewById(R.id.drawer_layout),Gravity.CENTER,0,0);
    }

    public void updateProcessBar(boolean showSpin){
        if(showSpin){
            spinner.setVisibility(View.VISIBLE);
        }else{
            spinner.setVisibility(View.GONE);
        }

    }



    private void registerNetworkBroadcastForNougat() {
        // Exactly one of these two checks is true on any API level, so the receiver is registered
        // once.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            registerReceiver(mNetworkReceiver
                    ,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            registerReceiver(mNetworkReceiver, new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }
    protected void unregisterNetworkChanges() {
        try {

            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. It is caught and only its trace is printed.
            unregisterReceiver(mNetworkReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
    /**
     * Only one delete request can be pending at a time. A second call replaces the stored listener
     * and the title text before the overlay is shown again.
     */
    public void cmdShowDeleteMessage(Listener listener,String content){
        View deleteMessageView = findViewById(R.id.view_delete_message);
        this.listener = listener;// xu li tin hieu delete
        TextView textView = deleteMessageView.findViewById(R.id.lbl_title_delete);
        textView.setText(content);
        deleteMessageView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resetting nTry gives every return to the foreground a fresh retry budget for the load
        // chain.
        nTry = 0;
        // Runs on every start, not only the first, so the user and agency data are fetched again
        // each time the screen comes back.
        loadData();
    }
    private void loadData(){
        Log.d(TAG,"loadData");

        // The activity registered in onCreate, normally this one, whose spinner and popups the
        // callbacks use.
        MainActivity mainActivity = App.getInstance().getMainActivity();
        mainActivity.updateProcessBar(true);
        // Asks the auth server for the current user's identity. The callbacks continue the chain
        // or retry.
        ApiClient.getClientAuth(getApplicationContext(), Link.AUTH_SERVER).create(ApiService.class).getUserAuthInfo().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mainActivity.updateProcessBar(false);
                Log.i(TAG,call.request().url().toString());
                boolean isSuccess=false;
                if(response.isSuccessful()){
                    ResponseBody responseBody=response.body();
                    try {
                        // string() reads and consumes the whole body, so the JSON is read once and
                        // passed along as a String.
                        String json=responseBody.string();
                        Log.d(TAG,json);
                        UserAuth userAuth = App.getInstance().dataManager.loadUserAuth(json);


                            // Only a non-empty user id counts as success. An empty id, like an
                            // IOException while reading, goes to the retry branch below.
                            if(!userAuth.getUserId().isEmpty()){
                                App.getInstance().dataManager.setCurUserAuth(userAuth);
                                isSuccess=true;
                                nTry = 0;
                                // nTry is 0 again here, so the next step starts with the full
                                // budget of three tries.
                                loadUserInfo(userAuth.getUserId());
                            }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // nTry is shared by loadData, loadUserInfo and loadRootAgency, and is reset to 0
                // on each start and after a valid user id. After two failed tries, the next retry
                // runs 300 ms later. On the third failure the user is signed out.
                if(!isSuccess){
                    nTry++;
                    if(nTry<3)
                    {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadData();
                            }
                        }, 300);
                    }else{
                        App.getInstance().getMainActivity().signOut();
                    }

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mainActivity.updateProcessBar(false);
                Log.e(TAG, "error "+t.toString());
                // Network failures follow the same count as failed responses. Example: nTry goes
                // 0→1 and 1→2 with a retry each time, and at 3 the user is signed out.
                call.cancel();
                nTry++;
                if(nTry<3)
                {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadData();
                        }
                    }, 300);
                }else{
                    App.getInstance().getMainActivity().signOut();
                }

            }
        });
    }
    private void loadUserInfo(String userId){
        MainActivity mainActivity = App.getInstance().getMainActivity();
        // The spinner is shown again for this step even though the previous callback hid it.
        mainActivity.updateProcessBar(true);
        Log.i(TAG,"loadUserInfo");
        // Uses the API base address and getClient, not the auth client used by loadData.
        ApiService apiService=ApiClient.getClient(getApplicationContext(), Link.API).create(ApiService.class);
        apiService.getUserInfo(userId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
               mainActivity.updateProcessBar(false);
                Log.i(TAG,call.request().url().toString());
                boolean isSuccess=false;
                if(response.isSuccessful()){
                    ResponseBody responseBody=response.body();
                    try {
                        String json=responseBody.string();
                        Log.d(TAG,json);
                        UserModel user = App.getInstance().dataManager.loadUserInfo(json);
                        // A null parse leaves curUser and the drawer header unchanged. It still
                        // counts as success, so loading moves on to root agencies.
                        if(user != null) {
                            App.getInstance().dataManager.curUser = user;
                            // setup info nguoi dung
                            setInfoUser(user);

                        }
                        isSuccess=true;
                        // load root agency
                        loadRootAgency(userId);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(!isSuccess){
                    nTry++;
                    // Retries right away with no delay, unlike loadData. After three failures it
                    // shows the error popup instead of signing out.
                    if(nTry<3){
                        loadUserInfo(userId);
                    }else{
                        mainActivity.cmdShowErrorPopup();
                    }

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mainActivity.updateProcessBar(false);
                Log.e(TAG, "error "+t.toString());
                call.cancel();
                nTry++;
                if(nTry<3){
                    loadUserInfo(userId);
                }else{
                    mainActivity.cmdShowErrorPopup();
                }

            }
        });
    }

    /**
     * Fetches the user's root agencies and, when there are any, starts the four parallel loads
     * keyed by their ids. Retry example: one earlier failure in loadUserInfo leaves nTry at 1. A
     * failure here raises it to 2 and retries, and a second failure reaches 3 and shows the popup.
     */
    private void loadRootAgency(String userId){
        MainActivity mainActivity = App.getInstance().getMainActivity();
        mainActivity.updateProcessBar(true);
        Log.d(TAG,"loadRootAgency");
        ApiService apiService=ApiClient.getClient(getApplicationContext(), Link.API).create(ApiService.class);
        apiService.getRootAgency(userId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mainActivity.updateProcessBar(false);
                Log.d(TAG,call.request().url().toString());
                boolean isSuccess=false;
                if(response.isSuccessful()){
                    ResponseBody responseBody=response.body();
                    try {
                        String json=responseBody.string();
                        Log.d(TAG,json);
                        // Replaces the whole root agency list; handlers later fill in the children
                        // of its entries.
                        App.getInstance().dataManager.rootAgencyList = App.getInstance().dataManager.loadAgency(json);
                        // An empty list still counts as success but starts no further loads. The
                        // size check also guarantees that arrRootAgency[0] exists in the parallel
                        // loader.
                        if(App.getInstance().dataManager.rootAgencyList.size() > 0){
                            // Collects the ids in list order, so arrID[0] is the id of
                            // rootAgencyList.get(0). The parallel loader depends on that match.
                            String[] arrID = new String[App.getInstance().dataManager.rootAgencyList.size()];
                            for(int i = 0; i < App.getInstance().dataManager.rootAgencyList.size(); i++){
                                arrID[i] = App.getInstance().dataManager.rootAgencyList.get(i).getId();
                            }
                            load_arrDonVi_arrNhom_arrLanhDao_arrAgency(arrID);
                        }
                        isSuccess = true;

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(!isSuccess){
                    nTry++;
                    if(nTry < 3){
                        loadRootAgency(userId);
                    }else{
                        mainActivity.cmdShowErrorPopup();
                    }

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mainActivity.updateProcessBar(false);
                Log.e(TAG, "error "+t.toString());
                call.cancel();
                nTry++;
                if(nTry < 3){
                    loadRootAgency(userId);
                }else{
                    mainActivity.cmdShowErrorPopup();
                }

            }
        });
    }

    private void loadArrNhom(String[] arrRootAgency){
        MainActivity mainActivity = App.getInstance().getMainActivity();
        mainActivity.updateProcessBar(true);
        Log.d(TAG,"loadArrNhom");
        ApiClient.getClient(getApplicationContext(), Link.API).create(ApiService.class).getListAgencyByTag(Link.TAG_NHOM_ID,0, Link.MAX_ITEM, arrRootAgency).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mainActivity.updateProcessBar(false);
                Log.d(TAG,call.request().url().toString());
                boolean isSuccess=false;
                if(response.isSuccessful()){
                    ResponseBody responseBody=response.body();
                    try {
                        String json=responseBody.string();
                        Log.d(TAG,json);

                        App.getInstance().dataManager.listNhomNguoi = App.getInstance().dataManager.parseArrDonVi(json);


                        isSuccess=true;

                        loadArrLanhDao(arrRootAgency);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(!isSuccess){
                    mainActivity.cmdShowErrorPopup();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "error "+t.toString());
                call.cancel();
                mainActivity.cmdShowErrorPopup();
            }
        });
    }
    private void loadArrLanhDao(String[] arrRootAgency){
        MainActivity mainActivity = App.getInstance().getMainActivity();
        mainActivity.updateProcessBar(true);
        Log.d(TAG,"loadArrLanhDao");
        ApiClient.getClient(getApplicationContext(), Link.API).create(ApiService.class).getListLeader(arrRootAgency[0],"",0,Link.MAX_ITEM).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mainActivity.updateProcessBar(false);
                Log.d(TAG,call.request().url().toString());
                boolean isSuccess=false;
                if(response.isSuccessful()){
                    ResponseBody responseBody=response.body();
                    try {
                        String json=responseBody.string();
                        Log.d(TAG,json);

                        App.getInstance().dataManager.listLanhDao = App.getInstance().dataManager.parseDataLeader_Config(json);


                        isSuccess=true;

                        loadArrAgency(arrRootAgency);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(!isSuccess){

                    mainActivity.cmdShowErrorPopup();
                    loadArrAgency(arrRootAgency);

                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "error "+t.toString());
                call.cancel();
                mainActivity.cmdShowErrorPopup();
                loadArrAgency(arrRootAgency);
            }
        });
    }

    private void loadArrAgency(String[] arrRootAgency){
        MainActivity mainActivity = App.getInstance().getMainActivity();
        mainActivity.updateProcessBar(true);
        Log.d(TAG,"loadArrAgency");
        totalAction = arrRootAgency.length;
        ApiService apiService = ApiClient.getClient(getApplicationContext(),Link.API).create(ApiService.class);
        for(int i = 0; i < arrRootAgency.length; i++){
            apiService.getAgencyByParent(arrRootAgency[i]).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    totalAction--;
                    Log.d(TAG,call.request().url().toString());
                    boolean isSuccess=false;
                    if(response.isSuccessful()){
                        ResponseBody responseBody=response.body();
                        try {
                            String json=responseBody.string();
                            Log.d(TAG,json);

                            handelAgency(json,call.request().url().toString());
                            isSuccess = true;

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if(!isSuccess){

                        mainActivity.cmdShowErrorPopup();

                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    totalAction--;
                    Log.e(TAG, "error "+t.toString());
                    call.cancel();
                    if(totalAction < 1) mainActivity.cmdShowErrorPopup();
                }
            });
        }
    }

    private void handelAgency(String json,String url){
        Log.i(TAG,"handelAgency");
        String id = Uri.parse(url).getQueryParameter("parent-id");
        for(int i = 0; i < App.getInstance().dataManager.rootAgencyList.size(); i++){
            AgencyModel item = App.getInstance().dataManager.rootAgencyList.get(i);
            if(item.getId().equals(id)){
                item.setArrChild(App.getInstance().dataManager.loadAgency(json));
            }
        }
        if(totalAction < 1) App.getInstance().getMainActivity().updateProcessBar(false);
    }

    // ham no gop
    private void load_arrDonVi_arrNhom_arrLanhDao_arrAgency(String[] arrRootAgency){
        Log.d(TAG,"load_arrDonVi_arrNhom_arrLanhDao_arrAgency");
        // One count per request started below.
        totalAction = 4;// co 4 viec can phai da ong bo
        MainActivity mainActivity = App.getInstance().getMainActivity();
        mainActivity.updateProcessBar(true);
        ApiService apiService = ApiClient.getClient(getApplicationContext(),Link.API).create(ApiService.class);
        // ham call load ds don vi
        apiService.getListAgencyByAncestor(0,Link.MAX_ITEM ,arrRootAgency).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Each callback hides the shared spinner when it arrives, even though the other
                // requests may still be running.
                mainActivity.updateProcessBar(false);
                Log.d(TAG,call.request().url().toString());
                boolean isSuccess=false;
                if(response.isSuccessful()){
                    ResponseBody responseBody=response.body();
                    try {
                        String json=responseBody.string();
                        Log.d(TAG,json);
                        isSuccess = true;
                        App.getInstance().dataManager.listDonVi = App.getInstance().dataManager.parseArrDonVi(json);
                        finishProcess();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(!isSuccess){
                    // A non-success HTTP status is wrapped in a new Throwable, so it takes the
                    // same error path as a network failure.
                    Throwable error = new Throwable("Lỗi load dữ liệu");
                    handlerError(call,error);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handlerError(call,t);
            }
        });

        // ham call load ds nhom nguoi
        apiService.getListAgencyByTag(Link.TAG_NHOM_ID,0, Link.MAX_ITEM, arrRootAgency).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mainActivity.updateProcessBar(false);
                Log.d(TAG,call.request().url().toString());
                boolean isSuccess=false;
                if(response.isSuccessful()){
                    ResponseBody responseBody=response.body();
                    try {
                        String json=responseBody.string();
                        Log.d(TAG,json);
                        isSuccess = true;
                        App.getInstance().dataManager.listNhomNguoi = App.getInstance().dataManager.parseArrDonVi(json);
                        finishProcess();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(!isSuccess){
                    Throwable error = new Throwable("Lỗi load dữ liệu");
                    handlerError(call,error);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handlerError(call,t);
            }
        });
        //ham call load lanh dao

        apiService.getListLeader(arrRootAgency[0],"",0,Link.MAX_ITEM).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mainActivity.updateProcessBar(false);
                Log.d(TAG,call.request().url().toString());
                boolean isSuccess=false;
                if(response.isSuccessful()){
                    ResponseBody responseBody=response.body();
                    try {
                        String json=responseBody.string();
                        Log.d(TAG,json);
                        isSuccess = true;
                        App.getInstance().dataManager.listLanhDao = App.getInstance().dataManager.parseDataLeader_Config(json);
                        finishProcess();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(!isSuccess){
                    Throwable error = new Throwable("Lỗi load dữ liệu");
                    handlerError(call,error);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handlerError(call,t);
            }
        });
        // call load arr agency
        apiService.getAgencyByParent(arrRootAgency[0]).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                totalAction--;
                Log.d(TAG,call.request().url().toString());
                boolean isSuccess=false;
                if(response.isSuccessful()){
                    ResponseBody responseBody=response.body();
                    try {
                        String json=responseBody.string();
                        Log.d(TAG,json);
                        isSuccess = true;
                        List<AgencyModel> arrChild = App.getInstance().dataManager.loadAgency(json);
                        App.getInstance().dataManager.rootAgencyList.get(0).setArrChild(arrChild);
                        finishProcess();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(!isSuccess){
                    Throwable error = new Throwable("Lỗi load dữ liệu");
                    handlerError(call,error);

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handlerError(call,t);
            }
        });
    }

    /**
     * Shared failure path for the four parallel loads. It logs, cancels the call, zeros the
     * outstanding count and shows the error popup. There is no retry here, unlike the nTry chain.
     */
    private void handlerError(Call<ResponseBody> call,Throwable t){
        Log.e(TAG, "error "+t.toString());
        call.cancel();
        totalAction = 0;
        App.getInstance().getMainActivity().cmdShowErrorPopup();
    }
    /**
     * Lowers the outstanding count by one while holding the single semaphore permit. A count below
     * 1 is then clamped to 0. Example: four successes take totalAction from 4 through 3, 2 and 1
     * down to 0.
     */
    private void finishProcess(){
        try {
            // chiem lai semophare
            glb_semaphore.acquire();
            totalAction--;
            glb_semaphore.release();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Clamps a count that has gone below 1 back to 0, so it never stays negative.
        if(totalAction < 1){
            totalAction = 0;
        }
    }
}
