package vn.alleren.ioffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.squareup.picasso.PicassoProvider;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationManagementActivity;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StubServer;

import vn.alleren.ioffice.contants.Link;
import vn.alleren.ioffice.service.ApiClient;
import vn.alleren.ioffice.service.AuthStateManager;

/** Drives the app as a user does: the stand-in server, the browser's part of sign-in, waiting. */
public final class AppDriver {
    /**
     * Package of the pretend browser. signIn checks that the sign-in page was sent to it.
     */
    private static final String BROWSER = "org.example.browser";

    private AppDriver() {
    }

    /** Starts the stand-in server (once per JVM) and installs a browser for the sign-in page. */
    public static void setUp() {
        StubServer.start();
        // The host creates the manifest's providers on a device; Robolectric leaves it to the test.
        Robolectric.setupContentProvider(PicassoProvider.class, "vn.alleren.ioffice.com.squareup.picasso");
        Application app = RuntimeEnvironment.getApplication();
        ComponentName browser = new ComponentName(BROWSER, BROWSER + ".Main");
        PackageInfo info = new PackageInfo();
        info.packageName = BROWSER;
        info.versionName = "1";
        info.signatures = new Signature[]{new Signature("00")};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = BROWSER;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        // VIEW on http/https with BROWSABLE and DEFAULT, so the app's sign-in intent resolves to
        // this browser.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    /**
     * Creates the app's FileProvider, as the host does. Its paths are cached once per JVM, so they
     * are read afresh for this test's folders.
     */
    public static void fileProvider() {
        // FileProvider's private static cache has no public reset, so reflection clears it.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ProviderInfo provider = new ProviderInfo();
        // Must equal the authority the app uses for its content Uris.
        provider.authority = "vn.alleren.ioffice.fileprovider";
        provider.grantUriPermissions = true;
        Robolectric.buildContentProvider(FileProvider.class).create(provider);
    }

    /** Closes the error popup, which must be showing. */
    public static void closeError() {
        PopupWindow error = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Fails the test when no error popup is showing.
        assertTrue(error.isShowing());
        error.getContentView().findViewById(R.id.btn_hide_popup).performClick();
    }

    /** Idles the main looper until the condition holds, as network answers arrive on it. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // At most 15 s of real time, checked about every 10 ms.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // idle runs what the network threads have posted. The sleep gives those threads time
            // to run.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle after success, so tasks posted by the last step run before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True when no call of the app's API client is under way and the main looper has nothing due:
     * every answer has been handled, including calls made from earlier answers.
     */
    public static boolean quiet() {
        Dispatcher calls = ((OkHttpClient) ApiClient.getClient(null, Link.API).callFactory()).dispatcher();
        // Calls first: a call posts its answer to the looper before it leaves the dispatcher.
        return calls.runningCallsCount() + calls.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** The next activity the app started, waiting for it. */
    public static Intent nextStarted(Class<? extends Activity> type) {
        // A one-slot array, so the lambda can hand back the match.
        Intent[] found = new Intent[1];
        waitUntil("start of " + type.getSimpleName(), () -> {
            Intent next;
            // Drains started activities in order. Non-matching ones are discarded, so ask for
            // starts in the order they happen.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // && binds tighter than ||. Activity.class matches only intents without a
                // component, such as the browser's VIEW intent.
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())
                        || next.getComponent() == null && type == Activity.class) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Starts LoginActivity, plays the browser (opens the sign-in page, follows it to the app's
     * redirect) and returns the MainActivity that the app opens once it holds the tokens.
     */
    public static MainActivity signIn() throws Exception {
        // The AuthStateManager singleton outlives a test in Robolectric: start signed out.
        AuthStateManager.getInstance(RuntimeEnvironment.getApplication()).replace(new AuthState());
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // The intent AppAuth started is replayed into its management activity, which then starts
        // the browser intent.
        ActivityController<AuthorizationManagementActivity> management =
                Robolectric.buildActivity(AuthorizationManagementActivity.class,
                        nextStarted(AuthorizationManagementActivity.class)).setup();
        Intent page = nextStarted(Activity.class);
        assertEquals(BROWSER, page.getPackage());
        HttpURLConnection connection = (HttpURLConnection) new URL(page.getData().toString()).openConnection();
        // The redirect is not followed: the 302's Location is the app's redirect Uri carrying the
        // result.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        Uri redirect = Uri.parse(connection.getHeaderField("Location"));
        // The redirect comes back as AppAuth's response intent. The pause/resume makes the
        // activity handle it.
        management.newIntent(AuthorizationManagementActivity.createResponseHandlingIntent(
                RuntimeEnvironment.getApplication(), redirect)).pause().resume();
        // The management activity restarts LoginActivity with the result, and LoginActivity then
        // starts MainActivity.
        login.newIntent(nextStarted(LoginActivity.class));
        Intent main = nextStarted(MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** Signs in and waits until the start-up load has filled the agency tree and the leaders. */
    public static MainActivity home() throws Exception {
        setUp();
        MainActivity main = signIn();
        waitUntil("start-up load", () -> !App.getInstance().dataManager.rootAgencyList.isEmpty()
                && App.getInstance().dataManager.rootAgencyList.get(0).getArrChild() != null
                && !App.getInstance().dataManager.listLanhDao.isEmpty()
                && main.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return main;
    }

    /** The texts that the view shows, one per line, in screen order. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // A view that is not VISIBLE contributes nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Empty texts add no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    public static <T extends View> T find(View root, int id) {
        T view = root.findViewById(id);
        assertNotNull(view);
        return view;
    }

    /** The screen that the app's navigation host shows. */
    public static Fragment current(MainActivity main) {
        // The primary navigation fragment of the host's child manager is the destination on
        // screen.
        return main.getSupportFragmentManager().findFragmentById(R.id.homeNavHostFragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The stand-in backend's JSON answer to a request, as the app's server holds it. */
    public static JsonObject server(String method, String path, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("ioffice.server") + path).openConnection();
        c.setRequestMethod(method);
        // With a null body nothing is written and no content type is sent.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // A status of 400 or above makes getInputStream throw, which surfaces as IOException.
        try (Reader r = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(r).getAsJsonObject();
        }
    }
}
