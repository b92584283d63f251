/*
 * Loads a paged list of status videos from a remote API into a two-column grid, with
 * pull-to-refresh, load-on-scroll and a button that scrolls back to the top. onCreateView builds
 * the views and requests the first page. The scroll listener requests the next page while
 * totalRecords exceeds pageLimit times currentPage, and onRefresh clears the list and starts again
 * from the base URL. Every request goes through loadVideos, which shows the full-screen loader
 * when the list is empty and may otherwise append a null placeholder. Its response handler hides
 * the loader or drops the last entry, then appends and shuffles the parsed page. refreshCount ties
 * each response to the refresh it was sent under.
 */
package com.dordevex.videostatus.videosongstatus.popular;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dordevex.videostatus.videosongstatus.R;
import com.dordevex.videostatus.videosongstatus.activity.MainActivity;
import com.dordevex.videostatus.videosongstatus.adapter.VideoAdapter;
import com.dordevex.videostatus.videosongstatus.model.VideoItem;
import com.dordevex.videostatus.videosongstatus.support.ApiClient2;
import com.dordevex.videostatus.videosongstatus.support.AppUtils;
import com.dordevex.videostatus.videosongstatus.support.EndlessScrollListener;
import com.dordevex.videostatus.videosongstatus.support.ResponseCallback;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LatestFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private GridLayoutManager layoutManager;
    FloatingActionButton gotoTopButton;
    RelativeLayout loaderLayout;
    private SharedPreferences prefs;
    private SwipeRefreshLayout swipeRefresh;
    private VideoAdapter adapter;
    /**
     * Page requests are built by appending "&page=N" to this URL.
     */
    private String baseUrl = "http://api.example/videostatus/api/api.php?req=statuslist";
    /**
     * currentPage, pageLimit and totalRecords are overwritten by every parsed response. All three
     * start at 0, so load-more asks for nothing until the first response arrives, because 0 > 0 is
     * false.
     */
    private int currentPage = 0;
    private String currentUrl = "http://api.example/videostatus/api/api.php?req=statuslist";
    /**
     * While this is true, loadVideos adds no null placeholder. onRefresh sets it after starting
     * its request, and a response that finds the list empty clears it.
     */
    private boolean loadingMore = false;
    /**
     * Counts pulls to refresh. A response to a request sent before the latest refresh is dropped.
     */
    private int refreshCount = 0;
    private int pageLimit = 0;
    private RecyclerView recyclerView;
    private int totalRecords = 0;
    /**
     * Shared with VideoAdapter. Null entries in it stand for a loading placeholder.
     */
    private ArrayList<VideoItem> videos = new ArrayList<>();

    @Override
    public void onRefresh() {
        // Incremented before the new request, so responses to requests sent under the old value
        // fail the check in onResponse and are dropped.
        refreshCount++;
        if (isNetworkAvailable()) {
            // The list is cleared before loadVideos runs, so loadVideos sees it empty and shows
            // the full-screen loader instead of a placeholder.
            videos.clear();
            adapter.notifyDataSetChanged();
            // Starts again without a page parameter.
            currentUrl = "http://api.example/videostatus/api/api.php?req=statuslist";
            loadVideos(currentUrl);
            swipeRefresh.setRefreshing(true);
            loadingMore = true;
        } else {
            videos.clear();
            adapter.notifyDataSetChanged();
            swipeRefresh.setRefreshing(false);
            Toast.makeText(getActivity(), "No Network Present!!", Toast.LENGTH_SHORT).show();
        }
        // Every path ends with the swipe spinner off, so progress during a refresh is shown
        // through loaderLayout instead.
        swipeRefresh.setRefreshing(false);
    }

    // Builds the fragment's view: the paged video grid, pull-to-refresh and the scroll-to-top button.
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.video_fragment_latest, viewGroup, false);
        prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        loaderLayout = inflate.findViewById(R.id.rel_screen_loder);
        baseUrl = "http://api.example/videostatus/api/api.php?req=statuslist";
        currentUrl = "http://api.example/videostatus/api/api.php?req=statuslist";
        recyclerView = inflate.findViewById(R.id.recyclerview_latest);
        recyclerView.setHasFixedSize(false);
        layoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VideoAdapter(getActivity(), videos, prefs);
        recyclerView.setAdapter(adapter);
        swipeRefresh = inflate.findViewById(R.id.swipe_refresh_layout);
        gotoTopButton = inflate.findViewById(R.id.fabgotoup);
        gotoTopButton.setVisibility(View.GONE);
        swipeRefresh.setOnRefreshListener(this);
        // Posted so that it runs after the layout is attached; it makes sure the spinner starts
        // hidden.
        swipeRefresh.post(new Runnable() {
            public void run() {
                LatestFragment.this.swipeRefresh.setRefreshing(false);
            }
        });
        // SNAP_TO_START lines the target row up with the top. The button is hidden
        // whenever the scroller asks for this preference.
        final RecyclerView.SmoothScroller scroller = new LinearSmoothScroller(getActivity()) {
            protected int getVerticalSnapPreference() {
                LatestFragment.this.gotoTopButton.setVisibility(View.GONE);
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
        // Calls restoreBottomNavigation(true) on MainActivity's static bottomNavigation, then
        // smooth-scrolls to row 0 using the scroller above.
        gotoTopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainActivity.bottomNavigation.restoreBottomNavigation(true);
                scroller.setTargetPosition(0);
                LatestFragment.this.layoutManager.startSmoothScroll(scroller);
            }
        });
        // The next page is requested only while more records remain. For example, with page 2,
        // limit 20 and total 50, 50 > 40 so page 3 is requested. After page 3 arrives, 50 > 60 is
        // false and loading stops.
        recyclerView.setOnScrollListener(new EndlessScrollListener(layoutManager) {
            public void onLoadMore(int i) {
                if (totalRecords > pageLimit * currentPage) {
                    currentUrl = baseUrl + "&page=" + (currentPage + 1);
                    LatestFragment.this.loadVideos(currentUrl);
                }
            }

            // The scroll-to-top button shows once the reported position reaches 3 and hides below
            // that.
            public void onPositionChanged(int i) {
                int visibility = View.VISIBLE;
                if (i < 3) {
                    visibility = View.GONE;
                }
                gotoTopButton.setVisibility(visibility);
            }
        });
        // The first page is requested as soon as the view is built.
        videos.clear();
        loadVideos(currentUrl);
        adapter.notifyDataSetChanged();
        return inflate;
    }

    public boolean isNetworkAvailable() {
        // A non-null active network means a network exists, not that the server can be reached.
        return ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
    }

    /**
     * Does nothing when AppUtils reports no connection; unlike onRefresh, it shows no message in
     * that case.
     */
    public void loadVideos(String str) {
        if (str != "") {
            AppUtils.getInstance().logDebug("Restorent", str);
            if (AppUtils.getInstance().isNetworkConnected(getActivity())) {
                if (videos.size() == 0) {
                    swipeRefresh.setRefreshing(false);
                    loaderLayout.setVisibility(View.VISIBLE);
                } else if (!loadingMore) {
                    videos.add(null);
                }
                adapter.notifyDataSetChanged();
                // Snapshot of the refresh counter at send time. The callback compares it with the
                // current value so that a response from before a later refresh cannot touch the
                // new list.
                final int refresh = refreshCount;

                ApiClient2.getInstance().get(str, new ResponseCallback() {
                    public void onResponse(int i, Header[] headers, String response) {
                        if (refresh != refreshCount) {
                            return;
                        }
                        // An empty list means the full-screen loader was in use, so it is hidden.
                        // Otherwise the last entry is removed, since it is taken to be the
                        // placeholder added above.
                        if (videos.size() == 0) {
                            loadingMore = false;
                            swipeRefresh.setRefreshing(false);
                            loaderLayout.setVisibility(View.GONE);
                        } else {
                            videos.remove(videos.size() - 1);
                            adapter.notifyDataSetChanged();
                        }
                        AppUtils.getInstance().logDebug("Res ", response.toString());

                        // An empty body leaves the list and the counters unchanged.
                        if (!"".equals(response.toString())) {
                            try {
                                JSONObject jSONObject = new JSONObject(response);
                                // page, total_rec and limit are read as strings and parsed. A
                                // missing key throws JSONException, which is caught below, and
                                // nothing from that response is added.
                                currentPage = Integer.parseInt(jSONObject.getString("page"));
                                totalRecords = Integer.parseInt(jSONObject.getString("total_rec"));
                                pageLimit = Integer.parseInt(jSONObject.getString("limit"));
                                if (jSONObject.has("data")) {
                                    JSONArray jSONArray = new JSONArray();
                                    if (jSONObject.has("data")) {
                                        jSONArray = jSONObject.getJSONArray("data");
                                    }
                                    ArrayList<VideoItem> videoItemArrayList = new ArrayList<>();
                                    for (int i2 = 0; i2 < jSONArray.length(); i2++) {
                                        VideoItem videoItem = new VideoItem();

                                        // Each field defaults to "" when its key is absent, so a
                                        // partial item still builds a VideoItem.
                                        String id = "";
                                        String name = "";
                                        String imgurl = "";
                                        String videourl = "";
                                        String tag = "";
                                        String downloads = "";
                                        String view = "";
                                        String share = "";
                                        String status = "";
                                        String datetime = "";
                                        JSONObject jSONObject2 = jSONArray.getJSONObject(i2);
                                        if (jSONObject2.has("id")) {
                                            id = jSONObject2.getString("id");
                                        }
                                        if (jSONObject2.has("name")) {
                                            name = jSONObject2.getString("name");
                                        }
                                        if (jSONObject2.has("imgurl")) {
                                            imgurl = jSONObject2.getString("imgurl");
                                        }
                                        if (jSONObject2.has("videourl")) {
                                            videourl = jSONObject2.getString("videourl");
                                        }
                                        if (jSONObject2.has("tag")) {
                                            tag = jSONObject2.getString("tag");
                                        }
                                        if (jSONObject2.has("downloads")) {
                                            downloads = jSONObject2.getString("downloads");
                                        }
                                        if (jSONObject2.has("view")) {
                                            view = jSONObject2.getString("view");
                                        }
                                        if (jSONObject2.has("share")) {
                                            share = jSONObject2.getString("share");
                                        }
                                        if (jSONObject2.has("status")) {
                                            status = jSONObject2.getString("status");
                                        }
                                        if (jSONObject2.has("datetime")) {
                                            datetime = jSONObject2.getString("datetime");
                                        }

                                        videoItem.setId(id);
                                        videoItem.setName(name);
                                        videoItem.setImgurl(imgurl);
                                        videoItem.setVideourl(videourl);
                                        videoItem.setTag(tag);
                                        videoItem.setDownloads(downloads);
                                        videoItem.setView(view);
                                        videoItem.setShare(share);
                                        videoItem.setStatus(status);
                                        videoItem.setDatetime(datetime);

                                        videoItemArrayList.add(videoItem);

                                        Log.d("SSSSSSSSSSSS", imgurl);
                                    }
                                    // For example, with 20 items shown and 20 arriving, the list
                                    // grows to 40 and the shuffle below touches only indices 20 to
                                    // 39.
                                    videos.addAll(videoItemArrayList);
                                    // Shuffles only the page that arrived, so items already shown
                                    // from earlier pages keep their places.
                                    Collections.shuffle(videos.subList(videos.size() - videoItemArrayList.size(), videos.size()));
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }
}
