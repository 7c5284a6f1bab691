/*
 * Robolectric tests that sign in through the app's real login flow against a local test server,
 * then check the start-up data load, the home tiles and banner carousel, the drawer, the bottom
 * bar, the offline popup, the delete confirmation and the JSON parsers. AppDriver handles the
 * browser part of sign-in and the waiting. The waits idle the main looper while OkHttp answers
 * arrive. The tests share static state across runs: AuthStateManager, App's DataManager and the
 * API clients. For that reason tearDown waits until every pending call has been answered, so a
 * late answer never lands in the next test.
 */
package vn.alleren.ioffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.GrantTypeValues;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import vn.alleren.ioffice.contants.Link;
import vn.alleren.ioffice.models.AgencyModel;
import vn.alleren.ioffice.models.MyItem;
import vn.alleren.ioffice.models.UserModel;
import vn.alleren.ioffice.service.ApiClient;
import vn.alleren.ioffice.service.AuthStateManager;
import vn.alleren.ioffice.service.DataManager;

/** Sign in, start-up load, home, drawer and bottom bar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h846dp-xhdpi")
public class MainFlowTest {
    /**
     * System property the test server reads, as "count path". The tests below expect it to read "0
     * path" once that many requests have failed.
     */
    private static final String FAIL = "stubs.server.fail";
    /** What each home tile opens (the last has no screen); drawer entry i is tile i - 1. */
    private static final int[] SCREENS = {R.id.fragment_VanBan, R.id.fragment_VanBan, R.id.fragment_IOC, R.id.fragment_DieuHanh,
            R.id.fragment_LichCongTac, R.id.fragment_TinNhan, R.id.fragment_DanhBa, R.id.fragment_VanBan,
            R.id.fragmentMainListenSocialMedia, R.id.fragmentMainXLPA, R.id.fragmentMainXL1Cua, R.id.fragment_TrangChu};
    /**
     * The "param1" argument each tile is expected to pass, indexed like SCREENS; null where the
     * destination gets no such argument.
     */
    private static final String[] FLOWS = {"den", "di", null, null, null, null, null, "noibo", null, null, null, null};

    /** Clears the failing server; this test's answers arrive while its own app runs, not in the next test's. */
    @After
    public void tearDown() {
        // Cleared first, so calls still in flight stop failing and the quiet wait below can end.
        System.clearProperty(FAIL);
        AppDriver.waitUntil("this test's answers", AppDriver::quiet);
    }

    @Test
    public void signInLoadsUserAndAgencies() throws Exception {
        AppDriver.setUp();
        MainActivity main = AppDriver.signIn();
        // The sign-in flow must leave the shared AuthStateManager authorized, and DataManager's
        // token must be built from the same access token.
        AuthState state = AuthStateManager.getInstance(main).getCurrent();
        assertTrue(state.isAuthorized());
        DataManager data = App.getInstance().dataManager;
        assertEquals("Bearer " + state.getAccessToken(), data.token);
        // userinfo answers only with the bearer header that ApiClient sends.
        waitLoaded(main);
        assertEquals("Nguyễn Văn An", ((TextView) main.findViewById(R.id.drawer_txt_fullName)).getText().toString());
        // Passes once Picasso has drawn the avatar bitmap that the server paints in the colour
        // derived from "img-u1".
        waitMoving("avatar", () -> shown(main.findViewById(R.id.drawer_img_avatar)) == colour("img-u1"));
        assertEquals(Arrays.asList("a0"), ids(data.rootAgencyList));
        assertEquals(Arrays.asList("a1", "a2", "a3"), ids(data.rootAgencyList.get(0).getArrChild()));
        // The flat agency list holds the root's children, not the root itself.
        assertEquals(Arrays.asList("a1", "a2", "a3"), ids(data.listDonVi));
        assertEquals(Arrays.asList("g1", "g2"), ids(data.listNhomNguoi));
        // Leaders are compared through MyItem.toString, so the order is the order of the config
        // answer.
        assertEquals("[Trần Thị Bình, Lê Văn Cường]", data.listLanhDao.toString());
    }

    @Test
    public void thirdFailedUserinfoSignsOutAndSignedOutStartOpensLogin() {
        AppDriver.setUp();
        // A token the stand-in never issued: userinfo answers 401.
        String oidc = Link.ISSUER + "/protocol/openid-connect/";
        // Builds an AuthState by hand with endpoints under the issuer. It carries a refresh grant
        // with the access token "forged", so the app believes it is signed in while userinfo is
        // rejected.
        AuthorizationServiceConfiguration config = new AuthorizationServiceConfiguration(Uri.parse(oidc + "auth"), Uri.parse(oidc + "token"));
        AuthState forged = new AuthState(config);
        forged.update(new TokenResponse.Builder(new TokenRequest.Builder(config, Link.CLIENT_ID)
                .setGrantType(GrantTypeValues.REFRESH_TOKEN).setRefreshToken("r").build()).setAccessToken("forged").build(), null);
        AuthStateManager manager = AuthStateManager.getInstance(RuntimeEnvironment.getApplication());
        manager.replace(forged);
        // Started directly with no sign-in, so its start-up load uses the forged token at once.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent login = failUserinfoThrice(main);
        assertTrue(main.isFinishing());
        // The sign-out must start LoginActivity with only FLAG_ACTIVITY_CLEAR_TOP set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getFlags());
        assertFalse(manager.getCurrent().isAuthorized());
        // Signing out drops the tokens but keeps the endpoint configuration, so the next login
        // needs no new discovery.
        assertNotNull(manager.getCurrent().getAuthorizationServiceConfiguration());

        // Signed out: MainActivity goes straight to LoginActivity (then its load chain runs out).
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Finishes during setup because the manager is no longer authorized.
        assertTrue(again.isFinishing());
        AppDriver.nextStarted(LoginActivity.class);
        // The finished activity's load chain still runs against the server. Draining its three
        // failures here keeps them out of tearDown and out of the next test.
        failUserinfoThrice(again);
    }

    @Test
    public void failingServerRetriesThenErrorPopup() throws Exception {
        // A completed first sign-in is needed so the later activities start authorized.
        waitLoaded(AppDriver.home());
        // User info: two failures, then the third try loads it; three failures give the popup.
        System.setProperty(FAIL, "2 /hu/user/");
        // With two failures set, the third userinfo try succeeds, so the full load still
        // completes.
        waitLoaded(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The count reached 0, which proves both failures were used up by this activity.
        assertEquals("0 /hu/user/", System.getProperty(FAIL));
        System.setProperty(FAIL, "3 /hu/user/");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three failures exhaust the retries, and the error popup is the only visible result.
        AppDriver.waitUntil("error popup", () -> popup() != null && popup().isShowing());
        assertEquals("0 /hu/user/", System.getProperty(FAIL));
        // After the failure the spinner is hidden and the drawer name stays empty, because no user
        // was loaded.
        assertEquals(View.GONE, main.findViewById(R.id.progressBar).getVisibility());
        assertEquals("", ((TextView) main.findViewById(R.id.drawer_txt_fullName)).getText().toString());
    }

    @Test
    public void homeTilesOpenTheirScreensAndCarouselShowsBanners() throws Exception {
        MainActivity main = AppDriver.home();
        NavController nav = nav(main);
        // The carousel's first child shows the banner currently displayed; its pixel colour
        // identifies which banner that is.
        ImageView banner = (ImageView) ((ViewGroup) main.findViewById(R.id.carouselView)).getChildAt(0);
        waitMoving("three banners in turn", () -> shown(banner) == colour("banner-3"));
        // Back to the first banner; the next one follows 5 s later (time 5 in the config).
        waitMoving("first banner again", () -> shown(banner) == colour("banner-1"));
        // The switch to banner-1 happened within the last 20 ms step. After 4960 ms more (under
        // 5000 ms from the switch), banner-1 must still show. Another 40 ms reaches 5000 ms from
        // the step, so banner-2 must show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4960));
        assertEquals(colour("banner-1"), shown(banner));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        assertEquals(colour("banner-2"), shown(banner));

        // The grid is looked up again in each pass because returning home rebuilds the home
        // screen's views.
        for (int i = 0; i < 12; i++) {
            RecyclerView grid = main.findViewById(R.id.item_list);
            settle();
            // All 12 tiles must be laid out, or getChildAt(i) would miss the tile at the end.
            assertEquals(12, grid.getChildCount());
            grid.getChildAt(i).performClick();
            settle();
            assertEquals("tile " + i, SCREENS[i], nav.getCurrentDestination().getId());
            assertEquals("tile " + i, FLOWS[i], param1(nav));
            // The opened screen's requests must finish before it is left, or their failing answers
            // would leak into later passes.
            waitAnswered(main);
            // Tile 11 opens the home screen itself, so there is nothing to go back from.
            if (i < 11) {
                main.onBackPressed();
                settle();
            }
            assertEquals(R.id.fragment_TrangChu, nav.getCurrentDestination().getId());
        }
    }

    @Test
    public void drawerEntriesNavigate() throws Exception {
        MainActivity main = AppDriver.home();
        NavController nav = nav(main);
        RecyclerView list = main.findViewById(R.id.list_item_drawer);
        settle();
        // 13 drawer entries against 12 tiles; entry 12 opens nothing.
        assertEquals(13, list.getChildCount());
        // Each entry from the screen the previous one opened: one screen above home, never more.
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer opens from the END edge, and the waits below slide it fully in or out before
        // each click.
        for (int i = 0; i < 12; i++) {
            main.findViewById(R.id.action_menu).performClick();
            waitDrawer(drawer, true);
            list.getChildAt(i).performClick();
            waitDrawer(drawer, false);
            // Entry i maps to tile (i + 11) % 12. For example, entry 0 gives tile 11 (home), entry
            // 1 gives tile 0, and entry 8 gives tile 7 (the "noibo" document flow).
            assertEquals("entry " + i, SCREENS[(i + 11) % 12], nav.getCurrentDestination().getId());
            assertEquals("entry " + i, FLOWS[(i + 11) % 12], param1(nav));
            // Entry 0 stays on home, which gives the graph entry plus home, so 2. Every later
            // entry leaves exactly one screen above home, so 3, even when opened from another
            // drawer screen.
            assertEquals("entry " + i, i == 0 ? 2 : 3, nav.getBackStack().size());
            waitAnswered(main);
        }
        // Contacts, then its agency picker: the contacts entry returns to the open contacts screen.
        list.getChildAt(7).performClick();
        settle();
        waitAnswered(main);
        // Kept to compare by identity: the contacts entry must bring back this same back stack
        // entry, not a new copy.
        NavBackStackEntry contacts = nav.getCurrentBackStackEntry();
        main.findViewById(R.id.btn_show_department).performClick();
        settle();
        waitAnswered(main);
        assertEquals(R.id.fragment_DB_ChonDV, nav.getCurrentDestination().getId());
        list.getChildAt(7).performClick();
        settle();
        waitAnswered(main);
        // Reference equality proves the picker was popped back to the existing contacts entry.
        assertTrue(contacts == nav.getCurrentBackStackEntry());
        // The last entry has no screen.
        list.getChildAt(12).performClick();
        settle();
        waitAnswered(main);
        assertTrue(contacts == nav.getCurrentBackStackEntry());
    }

    @Test
    public void bottomBar() throws Exception {
        MainActivity main = AppDriver.home();
        NavController nav = nav(main);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opens and closes the drawer with the same menu button, which checks that the button
        // toggles it.
        main.findViewById(R.id.action_menu).performClick();
        waitDrawer(drawer, true);
        main.findViewById(R.id.action_menu).performClick();
        waitDrawer(drawer, false);

        // Settings and home are swapped by visibility inside the activity; the navigation
        // destination does not change.
        main.findViewById(R.id.action_setting).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.viewHome).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.viewSettings).getVisibility());
        main.findViewById(R.id.action_home).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.viewHome).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.viewSettings).getVisibility());
        // Home while a screen is open returns to the home screen.
        ((RecyclerView) main.findViewById(R.id.item_list)).getChildAt(6).performClick();
        settle();
        assertEquals(R.id.fragment_DanhBa, nav.getCurrentDestination().getId());
        waitAnswered(main);
        main.findViewById(R.id.action_home).performClick();
        settle();
        assertEquals(R.id.fragment_TrangChu, nav.getCurrentDestination().getId());
        waitAnswered(main);

        // The citizens' app: its store page when absent, its launcher when installed.
        String other = "vn.vnpt.digo.citizens";
        main.findViewById(R.id.action_tgg).performClick();
        // With the other app not installed, the app opens its market page in a new task.
        Intent store = AppDriver.nextStarted(android.app.Activity.class);
        assertEquals("market://details?id=" + other, store.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // No store app either (starts now fail as on a device): the store's web page, in the browser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities makes starting an unresolvable intent throw. The market intent then
        // fails and the app falls back to the web page, which the browser installed by AppDriver
        // can handle.
        main.findViewById(R.id.action_tgg).performClick();
        store = AppDriver.nextStarted(android.app.Activity.class);
        assertEquals("http://play.google.com/store/apps/details?id=" + other, store.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName launcher = new ComponentName(other, other + ".Main");
        // Installing a launcher activity for the package makes the app launch it instead of any
        // store page.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        main.findViewById(R.id.action_tgg).performClick();
        // The launch intent is started at once, so it is read without waiting.
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(launcher, launch.getComponent());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void noInternetPopupAndDeleteConfirmation() throws Exception {
        MainActivity main = AppDriver.home();
        // Losing the connection shows the popup; its hide button closes it.
        connected(main, false);
        assertTrue(popup().isShowing());
        popup().getContentView().findViewById(R.id.btn_hide_popup).performClick();
        assertFalse(popup().isShowing());
        // A second loss shows the popup again, and regaining the connection closes it without any
        // click.
        connected(main, false);
        assertTrue(popup().isShowing());
        connected(main, true);
        assertFalse(popup().isShowing());

        // Delete confirmation: cancel and the dimmed area close it; only "Xóa" calls back.
        View overlay = main.findViewById(R.id.view_delete_message);
        // A counter held in an array, because the lambda cannot change a plain local.
        int[] confirmed = {0};
        for (int button : new int[]{R.id.btn_cancel_delete, R.id.view_delete_message, R.id.btn_delete_message}) {
            main.cmdShowDeleteMessage(() -> confirmed[0]++, "Tin nhắn A");
            assertEquals(View.VISIBLE, overlay.getVisibility());
            assertEquals("Tin nhắn A", ((TextView) overlay.findViewById(R.id.lbl_title_delete)).getText().toString());
            overlay.findViewById(button).performClick();
            assertEquals(View.GONE, overlay.getVisibility());
            // The delete button comes last, so the count is 0 after cancel and after the dimmed
            // area, and 1 only after delete.
            assertEquals(button == R.id.btn_delete_message ? 1 : 0, confirmed[0]);
        }
    }

    @Test
    public void parsersSkipOrDefaultMissingFields() {
        DataManager data = new DataManager();
        // A null user_id makes loadUserAuth return null; a missing preferred username becomes an
        // empty string.
        assertNull(data.loadUserAuth("{\"account_id\":\"acc\",\"user_id\":null}"));
        assertEquals("", data.loadUserAuth("{\"user_id\":\"u9\"}").getPreferredUsername());
        assertNull(data.loadUserInfo("{\"fullname\":\"No id\"}"));
        // Null or missing fields take defaults: an empty avatar id and name, gender 1, and an
        // empty phone list.
        UserModel user = data.loadUserInfo("{\"id\":\"u9\",\"avatarId\":null,\"gender\":null}");
        assertEquals(Arrays.asList("", "", 1, 0), Arrays.asList(user.getAvatarId(), user.getFullname(), user.getGender(), user.getPhoneNumber().size()));
        // The entry without an id is skipped, while a null code alone does not drop an entry.
        assertEquals(Arrays.asList("x"), ids(data.parseArrDonVi("{\"content\":[{\"name\":\"No id\"},{\"id\":\"x\",\"code\":null}]}")));
        assertTrue(data.loadAgency("{\"content\":[]}").isEmpty());
        // A leader entry without its inner user ends the list there.
        List<MyItem> leaders = data.parseDataLeader_Config("{\"content\":[{\"user\":{\"user\":{\"id\":\"u2\"}}},"
                + "{\"user\":{}},{\"user\":{\"user\":{\"id\":\"u3\"}}}]}");
        // Only u2 is returned: the empty second entry stops parsing, so u3 is never reached.
        assertEquals("u2", leaders.get(0).sKey);
        assertEquals(1, leaders.size());
    }

    /** Lets userinfo fail three times, 300 ms apart: only the third signs out. */
    private static Intent failUserinfoThrice(MainActivity main) {
        // The spinner hides after each failed userinfo; that is the sign that the attempt has
        // ended.
        View spinner = main.findViewById(R.id.progressBar);
        for (int attempt = 1; attempt < 3; attempt++) {
            AppDriver.waitUntil("failed userinfo " + attempt, () -> spinner.getVisibility() == View.GONE);
            assertNull("signed out after " + attempt, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
            // 300 ms lets the retry timer fire, which starts the next attempt.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        // The third failure signs out and starts LoginActivity; the started intent is returned for
        // the flag checks.
        return AppDriver.nextStarted(LoginActivity.class);
    }

    /** Waits until the whole start-up chain has filled DataManager and the drawer. */
    private static void waitLoaded(MainActivity main) {
        // Every list must be non-empty and the drawer name set, so the whole request chain has
        // finished, not just its first step.
        DataManager data = App.getInstance().dataManager;
        AppDriver.waitUntil("start-up load", () -> data.curUser != null && !data.rootAgencyList.isEmpty()
                && !data.rootAgencyList.get(0).getArrChild().isEmpty() && !data.listDonVi.isEmpty()
                && !data.listNhomNguoi.isEmpty() && !data.listLanhDao.isEmpty()
                && ((TextView) main.findViewById(R.id.drawer_txt_fullName)).getText().length() > 0);
    }

    private static NavController nav(MainActivity main) {
        return ((NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.homeNavHostFragment)).getNavController();
    }

    private static String param1(NavController nav) {
        // Null when the destination got no arguments, matching the null entries of FLOWS.
        return nav.getCurrentBackStackEntry().getArguments() == null ? null : nav.getCurrentBackStackEntry().getArguments().getString("param1");
    }

    /** Waits, as a user looks at a screen, until its requests are answered (some fail if it is gone). */
    private static void waitAnswered(MainActivity main) {
        // Both the API client and the IOC client are watched, since screens call either one.
        Dispatcher api = ((OkHttpClient) ApiClient.getClient(main, Link.API).callFactory()).dispatcher();
        Dispatcher ioc = ((OkHttpClient) ApiClient.getClientIOC().callFactory()).dispatcher();
        // Queued calls are not counted here, unlike AppDriver.quiet.
        AppDriver.waitUntil("answers", () -> api.runningCallsCount() + ioc.runningCallsCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Lets layout and navigation settle (frames need the clock to move). */
    private static void settle() {
        // 50 ms of clock time lets frame callbacks and navigation transactions run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Waits while the clock moves 20 ms a step (Picasso's dispatcher delays go by the clock). */
    private static void waitMoving(String what, BooleanSupplier condition) {
        AppDriver.waitUntil(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** Waits for the drawer, which slides in computeScroll, as each frame's draw calls it. */
    private static void waitDrawer(DrawerLayout drawer, boolean open) {
        waitMoving("drawer open: " + open, () -> {
            // Called by hand so the slide moves on without real frames.
            drawer.computeScroll();
            return open ? drawer.isDrawerOpen(Gravity.END) : !drawer.isDrawerVisible(Gravity.END);
        });
    }

    /** The connection comes or goes, as the system broadcasts it. */
    private static void connected(MainActivity main, boolean on) {
        // Sets a connected Wi-Fi network, or no active network at all, before broadcasting the
        // change the activity listens for.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static List<String> ids(List<AgencyModel> list) {
        return list.stream().map(AgencyModel::getId).collect(Collectors.toList());
    }

    /** The stand-in paints each image in one colour taken from its id. */
    private static int colour(String id) {
        // Keeps the low 24 bits of the id's hash, raises each channel to at least 0x40 and makes
        // it opaque. For example, hash bits of 0x000000 give 0xff404040.
        return 0xff000000 | id.hashCode() & 0xffffff | 0x404040;
    }

    private static int shown(ImageView view) {
        Drawable d = view.getDrawable();
        // Reads the top-left pixel. A drawable that is not a bitmap, such as a placeholder, gives
        // 0 and so never matches a colour.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(0, 0) : 0;
    }
}
