/*
 * Runs MainActivity under Robolectric against the local status API and checks its tab navigation,
 * toolbar menu actions, cleanup when the task is removed, and ad behaviour. launch builds a fresh,
 * resumed activity before each test and caches its toolbar and pager. The bottom navigation is
 * read through the static MainActivity.bottomNavigation, so it reflects whichever activity was set
 * up last. Asynchronous work is awaited with StatusApi.idleUntil, which advances the main looper
 * in 20 ms steps until a condition holds or five seconds pass.
 */
package com.dordevex.videostatus.videosongstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.LinearLayout;

import com.dordevex.videostatus.videosongstatus.activity.MainActivity;
import com.dordevex.videostatus.videosongstatus.activity.VideoSearchActivity;
import com.dordevex.videostatus.videosongstatus.support.DownloadHelper;
import com.dordevex.videostatus.videosongstatus.support.InterstitialAdHelper;
import com.dordevex.videostatus.videosongstatus.support.OnClearFromRecentService;
import com.downloader.manager.DownloadRequest;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private Toolbar toolbar;
    private ViewPager pager;

    @Before
    public void launch() throws Exception {
        // StatusApi.start swallows the BindException raised once the server is already up, so
        // calling it before every test reuses the first server.
        StatusApi.start();
        // setup() drives create, start, resume and visible, so views, menu and the started service
        // exist before any assertion.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        toolbar = activity.findViewById(R.id.toolbar);
        pager = activity.findViewById(R.id.list_pager);
    }

    @Test
    public void startsOnHomeWithFourTabs() {
        assertEquals("Home", activity.getSupportActionBar().getTitle());
        assertEquals(4, MainActivity.bottomNavigation.getItemsCount());
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void tabsAndPagerFollowEachOther() {
        // The pager and the bottom navigation are checked in both directions: a tab click must
        // move the pager and title, and a pager change must move the tab selection and title.
        MainActivity.bottomNavigation.getViewAtPosition(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Category", toolbar.getTitle());

        pager.setCurrentItem(2);
        assertEquals(2, MainActivity.bottomNavigation.getCurrentItem());
        assertEquals("Trending", toolbar.getTitle());

        pager.setCurrentItem(3);
        assertEquals(3, MainActivity.bottomNavigation.getCurrentItem());
        assertEquals("Library", toolbar.getTitle());
        MainActivity.bottomNavigation.getViewAtPosition(0).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Home", toolbar.getTitle());
    }

    @Test
    public void searchSubmitsTheTextToTheResultsScreen() {
        Menu menu = toolbar.getMenu();
        // Expanding the search item creates its SearchView; setQuery with submit true then fires
        // the submit listener that starts the results screen.
        menu.performIdentifierAction(R.id.menu_search, 0);
        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setQuery("love", true);

        // getNextStartedActivity removes the intent from Robolectric's queue, so each call reads
        // the next start in order.
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("love", search.getStringExtra("searchtext"));
    }

    @Test
    public void sharesAndRatesTheApp() {
        toolbar.getMenu().performIdentifierAction(R.id.action_share_app, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share action goes through a chooser whose EXTRA_INTENT carries the actual
        // ACTION_SEND.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + activity.getPackageName()));

        toolbar.getMenu().performIdentifierAction(R.id.action_rate_app, 0);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), rate.getData());
    }

    @Test
    public void removingTheTaskClearsNotificationsAndReleasesDownloads() throws Exception {
        // The service intent was queued by MainActivity during setup and is reused to build the
        // service itself.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(OnClearFromRecentService.class.getName(), started.getComponent().getClassName());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification with id 5 is posted so that its removal shows the service cleared
        // notifications.
        notifications.notify(5, new Notification());

        OnClearFromRecentService service = Robolectric.buildService(OnClearFromRecentService.class, started).create().get();
        // onTaskRemoved is what runs when the app is swiped out of the recent tasks.
        service.onTaskRemoved(new Intent(activity, MainActivity.class));
        StatusApi.idleUntil(() -> shadowOf(notifications).getAllNotifications().isEmpty());
        // released: no dispatcher takes a new download any more
        int id = DownloadHelper.downloadManager.add(new DownloadRequest(Uri.parse("http://api.example/media/clip.mp4"))
                .setDestinationURI(Uri.fromFile(new File(activity.getFilesDir(), "clip.mp4")))
                .setDownloadFetcher(DownloadHelper.downloadFetcher));
        // Gives any running dispatcher time to take the request; cancel reporting 1 shows it was
        // still waiting.
        Thread.sleep(300);
        assertEquals(1, DownloadHelper.downloadManager.cancel(id));
        // the other tests of this run still download
        DownloadHelper.downloadManager.start();
    }

    @Test
    public void showsTheBannerAndAnInterstitialOnEverySixthTap() throws Exception {
        LinearLayout banner = activity.findViewById(R.id.banner_container);
        // The banner container is expected to hold an AdView as its first child once setup has
        // finished.
        assertTrue(banner.getChildAt(0) instanceof AdView);

        final RecyclerView latest = activity.findViewById(R.id.recyclerview_latest);
        // The latest list is filled from the server, so the test waits until at least one row is
        // laid out.
        StatusApi.idleUntil(() -> latest.getChildCount() > 0);
        Object adapter = latest.getAdapter();
        InterstitialAd previous = null;
        for (int tap = 1; tap <= 13; tap++) {
            latest.getChildAt(0).findViewById(R.id.linearlayout_ItemClicked).performClick();
            // A condition that is always true advances the looper by exactly one 20 ms step,
            // letting the click's posted work run.
            StatusApi.idleUntil(() -> true);
            InterstitialAd ad = interstitial(adapter);
            boolean due = tap == 7 || tap == 13;
            // The ad object stays null through taps 1 to 6, is replaced on tap 7, stays the same
            // through tap 12 and is replaced again on tap 13.
            assertEquals("tap " + tap, due, ad != previous);
            assertTrue("tap " + tap, ad == null || ad.isAdLoaded());
            previous = ad;
        }
    }

    /**
     * Reads the adapter's private interstitialAdHelper and then that helper's private
     * interstitialAd by reflection; renaming either field makes getDeclaredField throw
     * NoSuchFieldException.
     */
    private static InterstitialAd interstitial(Object videoAdapter) throws Exception {
        Field helper = videoAdapter.getClass().getDeclaredField("interstitialAdHelper");
        helper.setAccessible(true);
        Field ad = InterstitialAdHelper.class.getDeclaredField("interstitialAd");
        ad.setAccessible(true);
        return (InterstitialAd) ad.get(helper.get(videoAdapter));
    }
}
