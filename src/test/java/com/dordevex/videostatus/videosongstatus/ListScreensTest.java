package com.dordevex.videostatus.videosongstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.dordevex.videostatus.videosongstatus.activity.MainActivity;
import com.dordevex.videostatus.videosongstatus.activity.SelectCategoryVideoShowActivity;
import com.dordevex.videostatus.videosongstatus.activity.VideoSearchActivity;
import com.dordevex.videostatus.videosongstatus.popular.CategoryFragment;
import com.dordevex.videostatus.videosongstatus.popular.LatestFragment;
import com.dordevex.videostatus.videosongstatus.popular.PopularFragment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The list screens (jobs 2, 3, 4 and 7's results) and the paging rules they share, against the stand-in API. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
    private static final String LOADING = "(progress row)";
    private static final List<String> ALL = sorted("Morning Love", "Rainy Day", "Sad Song", "Happy Birthday",
            "Old Friends", "Sweet Dreams", "Broken Heart", "Summer Nights", "First Love", "Long Road", "City Lights", "Promo");

    private MainActivity main;

    @Before
    public void startServer() throws Exception {
        StatusApi.start();
    }

    @Test
    public void latestShowsPagesInAGridWithThumbnailsAndRefreshes() throws Exception {
        View screen = launchTab(0, LatestFragment.class);
        RecyclerView list = pagedGridWorks(screen, R.id.recyclerview_latest, R.id.fabgotoup, without("Morning Love", "Promo"));
        // the thumbnail is the 32 px 200x200_thumb.png, not the 64 px thumb.png nor the 96 px placeholder
        ImageView thumb = list.getChildAt(0).findViewById(R.id.video_ThumbVideo);
        StatusApi.idleUntil(() -> thumb.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 32);
    }

    @Test
    public void trendingShowsTheMostViewedPagedAndRefreshes() throws Exception {
        View screen = launchTab(2, PopularFragment.class);
        assertEquals("Trending", main.getSupportActionBar().getTitle());
        pagedGridWorks(screen, R.id.recycler_view_popular, R.id.fabGoToUppopular, without("City Lights", "Promo"));
    }

    @Test
    public void tappingACategoryOpensOnlyItsVideosUnderItsName() throws Exception {
        RecyclerView list = launchTab(1, CategoryFragment.class).findViewById(R.id.recyclerview_category);
        StatusApi.idleUntil(() -> list.getChildCount() == 2);
        View sad = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.videotext_CategoryName);
            if (name.getText().toString().equals("Sad")) {
                sad = list.getChildAt(i);
            }
        }
        sad.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        AppCompatActivity videos = Robolectric.buildActivity(SelectCategoryVideoShowActivity.class, open).setup().get();
        assertEquals("Sad", videos.getSupportActionBar().getTitle());
        RecyclerView grid = videos.findViewById(R.id.recyclerview_category);
        StatusApi.idleUntil(() -> grid.getAdapter().getItemCount() > 0);
        assertEquals(sorted("Broken Heart", "Summer Nights", "First Love", "Long Road", "City Lights", "Promo"), shown(grid));

        // a page that arrives later (the category has one, so page 1 again) leaves the rows shown in their places
        List<String> first = names(grid);
        ((SelectCategoryVideoShowActivity) videos).loadCategoryVideos("http://statusapi.example/videostatus/api/api.php?req=statuslist&category_id=2&page=1");
        StatusApi.idleUntil(() -> grid.getAdapter().getItemCount() == 12);
        assertEquals(first, names(grid).subList(0, 6));
    }

    @Test
    public void searchShowsTheResultsForTheTextOrSaysNoneFound() throws Exception {
        AppCompatActivity love = search("love");
        assertEquals("love", love.getSupportActionBar().getTitle());
        RecyclerView list = love.findViewById(R.id.recyclerview_search);
        StatusApi.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(sorted("Morning Love", "Sad Song", "Old Friends", "Broken Heart", "First Love", "City Lights"), shown(list));

        // the whole text is the tag, '#' included: no video is tagged "#love"
        RecyclerView none = search("#love").findViewById(R.id.recyclerview_search);
        StatusApi.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No record found"));
        assertEquals(0, none.getAdapter().getItemCount());
    }

    // EndlessScrollListener and the paging rule, on both paged tabs: nothing is asked for before the end; at
    // the end page 2 is asked for once, behind a progress row that more scrolling does not take for a page;
    // page 2 is added after the rows shown, which keep their places; once total_rec (12) <= limit (10) *
    // page (2) nothing more is asked for.
    @Test
    public void theEndOfTheListAsksOnceForTheNextPageWhileRecordsRemain() throws Exception {
        endlessPaging(launchTab(0, LatestFragment.class).findViewById(R.id.recyclerview_latest));
        endlessPaging(launchTab(2, PopularFragment.class).findViewById(R.id.recycler_view_popular));
    }

    private static void endlessPaging(RecyclerView list) throws Exception {
        StatusApi.idleUntil(() -> list.getChildCount() > 0);
        list.scrollBy(0, 1);
        assertEquals(10, list.getAdapter().getItemCount());
        List<String> first = names(list);
        list.scrollBy(0, 10000);
        assertEquals(11, list.getAdapter().getItemCount());
        assertTrue(shown(list).contains(LOADING));
        list.scrollBy(0, 10000);
        assertEquals(11, list.getAdapter().getItemCount());
        StatusApi.idleUntil(() -> list.getAdapter().getItemCount() != 11);
        assertEquals(ALL, shown(list));
        assertEquals(first, names(list).subList(0, 10));
        list.scrollBy(0, 10000);
        assertEquals(12, list.getAdapter().getItemCount());
    }

    // A pull to refresh while a request is out (a second pull on Category and Latest, page 2 on Trending)
    // shows the first page alone: what comes for the requests sent before it is dropped.
    @Test
    public void aRefreshWhileARequestIsOutShowsOnlyTheFirstPage() throws Exception {
        View categories = launchTab(1, CategoryFragment.class);
        pullToRefresh(categories);
        pullToRefresh(categories);
        RecyclerView grid = categories.findViewById(R.id.recyclerview_category);
        StatusApi.idleUntil(() -> grid.getAdapter().getItemCount() == 2);
        settle();
        assertEquals(2, grid.getAdapter().getItemCount());

        View latest = launchTab(0, LatestFragment.class);
        pullToRefresh(latest);
        pullToRefresh(latest);
        RecyclerView list = latest.findViewById(R.id.recyclerview_latest);
        StatusApi.idleUntil(() -> list.getAdapter().getItemCount() == 10);
        settle();
        assertEquals(without("Morning Love", "Promo"), shown(list));

        View popular = launchTab(2, PopularFragment.class);
        RecyclerView trending = popular.findViewById(R.id.recycler_view_popular);
        StatusApi.idleUntil(() -> trending.getChildCount() > 0);
        trending.scrollBy(0, 1);
        trending.scrollBy(0, 10000);
        assertEquals(11, trending.getAdapter().getItemCount());
        pullToRefresh(popular);
        StatusApi.idleUntil(() -> popular.findViewById(R.id.rel_screen_loder).getVisibility() == View.GONE);
        settle();
        assertEquals(without("City Lights", "Promo"), shown(trending));
    }

    // A response without page/total_rec/limit ({"data":[...]} of relatedstatus) takes away the progress
    // row added for it and leaves the list as it was.
    @Test
    public void aResponseWithoutPagingFieldsLeavesTheListAsItWas() throws Exception {
        View screen = launchTab(0, LatestFragment.class);
        RecyclerView list = screen.findViewById(R.id.recyclerview_latest);
        StatusApi.idleUntil(() -> list.getAdapter().getItemCount() == 10);
        List<String> before = shown(list);
        fragment(LatestFragment.class).loadVideos("http://api.example/videostatus/api/api.php?req=relatedstatus&tag=love&id=0");
        assertTrue(shown(list).contains(LOADING));
        StatusApi.idleUntil(() -> list.getAdapter().getItemCount() != 11);
        assertEquals(before, shown(list));
        // the grid was told the progress row went: scrolling to the end asks for page 2
        list.scrollBy(0, 10000);
        StatusApi.idleUntil(() -> list.getAdapter().getItemCount() == 12);
        assertEquals(ALL, shown(list));
    }

    @Test
    public void offlineTheListsSayNoNetworkAndAskForNothing() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        View screen = launchTab(0, LatestFragment.class);
        assertEquals("No Network Present!!", ShadowToast.getTextOfLatestToast());
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recyclerview_latest)).getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.rel_screen_loder).getVisibility());
    }

    // First page in a 2-column grid; go-to-top hidden at position 2 and shown at 4 (the first of rows 2 and 3);
    // page 2 appended at the end; go-to-top scrolls back; pull to refresh (the listener the SwipeRefreshLayout
    // holds) shows the loader, reloads page 1 and paging works again after it.
    private static RecyclerView pagedGridWorks(View screen, int listId, int fabId, List<String> firstPage) throws Exception {
        RecyclerView list = screen.findViewById(listId);
        View fab = screen.findViewById(fabId);
        StatusApi.idleUntil(() -> list.getChildCount() > 2);
        assertEquals(firstPage, shown(list));
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());

        int row = list.getChildAt(2).getTop() - list.getChildAt(0).getTop();
        list.scrollBy(0, row + 1);
        assertEquals(View.GONE, fab.getVisibility());
        list.scrollBy(0, row);
        assertEquals(View.VISIBLE, fab.getVisibility());
        list.scrollBy(0, 10000);
        StatusApi.idleUntil(() -> list.getAdapter().getItemCount() == 12);
        assertEquals(ALL, shown(list));

        fab.performClick();
        StatusApi.idleUntil(() -> list.getChildAdapterPosition(list.getChildAt(0)) == 0);
        assertEquals(View.GONE, fab.getVisibility());

        pullToRefresh(screen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rel_screen_loder).getVisibility());
        StatusApi.idleUntil(() -> list.getAdapter().getItemCount() == 10);
        assertEquals(firstPage, shown(list));
        assertEquals(View.GONE, screen.findViewById(R.id.rel_screen_loder).getVisibility());
        StatusApi.idleUntil(() -> list.getChildCount() > 2);
        list.scrollBy(0, 10000);
        StatusApi.idleUntil(() -> list.getAdapter().getItemCount() == 12);
        assertEquals(ALL, shown(list));
        return list;
    }

    // The listener the SwipeRefreshLayout holds, as a pull calls it.
    private static void pullToRefresh(View screen) throws Exception {
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipe_refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    // Lets an answer still on its way arrive.
    private static void settle() throws InterruptedException {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private View launchTab(int tab, Class<? extends Fragment> type) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).getViewAtPosition(tab).performClick();
        return fragment(type).getView();
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static AppCompatActivity search(String text) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoSearchActivity.class).putExtra("searchtext", text);
        return Robolectric.buildActivity(VideoSearchActivity.class, intent).setup().get();
    }

    // What each row of the list shows, as the RecyclerView binds it, sorted (the app shuffles).
    private static List<String> shown(RecyclerView list) {
        List<String> names = names(list);
        Collections.sort(names);
        return names;
    }

    // What each row shows, in the list's order.
    @SuppressWarnings("unchecked")
    private static List<String> names(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            TextView name = row.itemView.findViewById(R.id.video_txtVideoName);
            names.add(name == null ? LOADING : name.getText().toString());
        }
        return names;
    }

    private static List<String> sorted(String... names) {
        List<String> list = new ArrayList<>(Arrays.asList(names));
        Collections.sort(list);
        return list;
    }

    private static List<String> without(String... names) {
        List<String> list = new ArrayList<>(ALL);
        list.removeAll(Arrays.asList(names));
        return list;
    }
}
