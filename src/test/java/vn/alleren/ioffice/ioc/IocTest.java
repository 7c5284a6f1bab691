/*
 * Robolectric tests that drive MainActivity through AppDriver to the IOC screen (home list row 2)
 * and to the web pages opened from home and the drawer. The helper open() waits until a card has a
 * click listener, which appears once the token answer arrives. It then taps the card, reads the
 * URL the WebView was given, checks it against the LinkIOC builder for that token, and presses
 * back. The failure tests set the "stubs.server.fail" system property so the token request fails.
 * One of them also holds RxJava's io work in a TestScheduler, so the failure lands after the
 * screen is gone.
 */
package vn.alleren.ioffice.ioc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import vn.alleren.ioffice.AppDriver;
import vn.alleren.ioffice.MainActivity;
import vn.alleren.ioffice.R;
import vn.alleren.ioffice.contants.Link;
import vn.alleren.ioffice.contants.LinkIOC;
import vn.alleren.ioffice.ui.fragments.FragmentWebView;

/** IOC reports, and the web pages opened from home and the drawer. */
@RunWith(RobolectricTestRunner.class)
public class IocTest {
    /**
     * Set afresh before each test; every lookup goes through its current fragment, so results
     * follow navigation.
     */
    private MainActivity main;

    /** This test's answers arrive while its own app runs, not in the next test's. */
    @After
    public void settle() {
        AppDriver.waitUntil("this test's answers", AppDriver::quiet);
    }

    @Before
    public void home() throws Exception {
        main = AppDriver.home();
    }

    private Fragment current() {
        return AppDriver.current(main);
    }

    private int destination() {
        // Destination id of the nav controller that owns the current fragment, compared against
        // R.id destination ids.
        return NavHostFragment.findNavController(current()).getCurrentDestination().getId();
    }

    private <T extends View> T view(int id) {
        // Searches the current fragment's view, so a view found before navigating is not reused
        // afterwards.
        return AppDriver.find(current().getView(), id);
    }

    private void click(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // A RecyclerView only has holders for laid-out rows, so far rows such as 8 to 11 must be
        // scrolled in first or the holder would be null.
        AppDriver.waitUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Waits for the web view at the destination and returns the page it loads. */
    private String page(int destination) {
        // Both checks are needed because several destinations (fragmentWebView, fragmentMainKTXH,
        // the home pages) all show a FragmentWebView.
        AppDriver.waitUntil("web page", () -> current() instanceof FragmentWebView && destination() == destination);
        // Robolectric's WebView shadow records the last loadUrl argument, so no page is actually
        // fetched.
        return shadowOf((WebView) view(R.id.webView)).getLastLoadedUrl();
    }

    /** Taps the card once the token has wired it, checks its page, then goes back. */
    private String open(int card, int destination, Function<LinkIOC, String> link) {
        // Remembered so the return wait can tell FragmentIOC from FragmentMainBCTrongNgay.
        Class<?> from = current().getClass();
        // Cards are wired only after the token arrives; a tap before that would do nothing.
        AppDriver.waitUntil("IOC token", () -> view(card).hasOnClickListeners());
        view(card).performClick();
        String url = page(destination);
        // 7 is the length of "?token=", so a URL ending in "?token=ioc-1" yields "ioc-1"; without
        // it indexOf gives -1 and the prefix check below fails.
        String token = url.substring(url.indexOf("?token=") + 7);
        assertTrue(url, token.startsWith("ioc-"));
        // Rebuilding the URL from the extracted token checks the base and where the token sits,
        // not only its presence.
        assertEquals(link.apply(new LinkIOC(token)), url);
        main.onBackPressed();
        // Waiting for a non-null view keeps the next view(card) from running before the screen is
        // rebuilt.
        AppDriver.waitUntil("back", () -> current().getClass() == from && current().getView() != null);
        // The base without the query; the set in the test then shows each card reaches a different
        // page.
        return url.substring(0, url.indexOf('?'));
    }

    @Test
    public void cardsOpenTheirReportPagesWithTheToken() {
        click(view(R.id.item_list), 2);
        Set<String> pages = new HashSet<>();
        AppDriver.waitUntil("IOC", () -> current() instanceof FragmentIOC);
        pages.add(open(R.id.cv_hcc, R.id.fragmentWebView, LinkIOC::getHanhChinhCong));
        pages.add(open(R.id.cv_vb_dieu_hanh, R.id.fragmentWebView, LinkIOC::getVbDieuHanh));
        pages.add(open(R.id.cv_yte, R.id.fragmentWebView, LinkIOC::getyTe));
        pages.add(open(R.id.cv_giao_duc, R.id.fragmentWebView, LinkIOC::getGiaoDuc));
        // This card opens another card screen rather than a web page, so open() cannot be used.
        AppDriver.waitUntil("IOC token", () -> view(R.id.cv_bc_trong_ngay).hasOnClickListeners());
        view(R.id.cv_bc_trong_ngay).performClick();
        AppDriver.waitUntil("daily reports", () -> current() instanceof FragmentMainBCTrongNgay);
        pages.add(open(R.id.cv_ktxh, R.id.fragmentMainKTXH, LinkIOC::getKTXH));
        // The same cv_hcc id on the daily screen maps to a different getter than on the IOC
        // screen.
        pages.add(open(R.id.cv_hcc, R.id.fragmentWebView, LinkIOC::getHanhChinhCongTrongNgay));
        pages.add(open(R.id.cv_duong_day_nong, R.id.fragmentWebView, LinkIOC::getDuongDayNong));
        pages.add(open(R.id.cv_covid, R.id.fragmentWebView, LinkIOC::getDichCovid));
        // Eight cards and eight distinct bases: no two cards share a page.
        assertEquals(8, pages.size());
        view(R.id.contact_back).performClick();
        AppDriver.waitUntil("IOC", () -> current() instanceof FragmentIOC);
    }

    @Test
    public void failedTokenShowsToastAndCardsStayInert() {
        // "1 /ioc/Auth/token" makes one request to that path fail; clearing it in finally keeps
        // later tests unaffected even if the wait throws.
        System.setProperty("stubs.server.fail", "1 /ioc/Auth/token");
        try {
            click(view(R.id.item_list), 2);
            AppDriver.waitUntil("toast", () -> ShadowToast.getLatestToast() != null);
        } finally {
            System.clearProperty("stubs.server.fail");
        }
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("500"));
        for (int card : new int[]{R.id.cv_bc_trong_ngay, R.id.cv_hcc, R.id.cv_vb_dieu_hanh, R.id.cv_yte, R.id.cv_giao_duc}) {
            // No listener means the failed token left the card unwired, and the tap that follows
            // must not navigate.
            assertFalse(view(card).hasOnClickListeners());
            view(card).performClick();
        }
        AppDriver.waitUntil("taps", () -> true);
        assertEquals(R.id.fragment_IOC, destination());
    }

    @Test
    public void failedTokenAfterLeavingIsDropped() {
        List<Throwable> crashes = new ArrayList<>();
        // The TestScheduler holds all io work until triggerActions, and the error handler collects
        // errors RxJava could not deliver instead of throwing them.
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setErrorHandler(crashes::add);
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        System.setProperty("stubs.server.fail", "1 /ioc/Auth/token");
        try {
            click(view(R.id.item_list), 2);
            AppDriver.waitUntil("IOC", () -> current() instanceof FragmentIOC && current().getView() != null);
            // Leaves while the token request is still queued on the held scheduler.
            main.onBackPressed();
            AppDriver.waitUntil("home", () -> destination() == R.id.fragment_TrangChu && current().getView() != null);
            // The token request goes out and fails only now, with the IOC screen gone.
            io.triggerActions();
            AppDriver.waitUntil("answer", () -> true);
        } finally {
            System.clearProperty("stubs.server.fail");
            // Restores the default schedulers and error handler for later tests.
            RxJavaPlugins.reset();
        }
        // An empty list and no toast show the late failure reached neither RxJava's error handler
        // nor the departed screen.
        assertEquals(new ArrayList<>(), crashes);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void homeTilesAndDrawerOpenTheirWebPages() {
        // Paired by index with the expected pages below.
        int[] destinations = {R.id.fragmentMainListenSocialMedia, R.id.fragmentMainXLPA, R.id.fragmentMainXL1Cua};
        List<String> pages = Arrays.asList(Link.LISTEN_SOCIAL_MEDIA, Link.XLPA, Link.XL1CUA);
        for (int i = 0; i < 3; i++) {
            // Home rows 8, 9 and 10.
            click(view(R.id.item_list), 8 + i);
            assertEquals(pages.get(i), page(destinations[i]));
            main.onBackPressed();
            AppDriver.waitUntil("home", () -> destination() == R.id.fragment_TrangChu && current().getView() != null);
        }
        // Drawer entries 9-11 open the same pages, each from the page before.
        for (int i = 0; i < 3; i++) {
            // Opens the drawer before each entry is picked.
            main.findViewById(R.id.action_menu).performClick();
            click(main.findViewById(R.id.list_item_drawer), 9 + i);
            assertEquals(pages.get(i), page(destinations[i]));
        }
        // A single back press is expected to land on home after the three drawer pages.
        main.onBackPressed();
        AppDriver.waitUntil("home", () -> destination() == R.id.fragment_TrangChu);
    }
}
