/*
 * Shows popular videos in a two-column grid that loads more pages as the user scrolls and refills
 * from the first page on pull to refresh. onCreateView wires the list, a scroll-to-top button and
 * an EndlessScrollListener, then calls loadData for the first page. loadData sends the request
 * through ApiClient2 and shows a full-screen loader when the list is empty or a null placeholder
 * row otherwise. Its callback parses the JSON into VideoItem objects appended to the items list
 * that VideoAdapter renders. The page, limit and total from each response decide whether another
 * page is requested, and refreshCount drops responses from before the latest refresh.
 */
package com.dordevex.videostatus.videosongstatus.popular;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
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

public class PopularFragment  extends Fragment implements  SwipeRefreshLayout.OnRefreshListener{

    private SharedPreferences preferences;
    private String currentUrl = "http://api.example/videostatus/api/api.php?req=popularstatus";
    private VideoAdapter adapter;

    private String baseUrl =  "http://api.example/videostatus/api/api.php?req=popularstatus";
    private RecyclerView recyclerView;
    /**
     * Set by onRefresh and cleared when the first response after it arrives with the list still
     * empty; while it is true, loadData adds no placeholder row.
     */
    private boolean isLoading = false;
    /**
     * Counts pulls to refresh. A response to a request sent before the latest refresh is dropped.
     */
    private int refreshCount = 0;
    /**
     * itemsPerPage, currentPage and totalRecords are overwritten from the limit, page and
     * total_rec values of each parsed response, and all three stay zero until the first response
     * arrives.
     */
    private int itemsPerPage = 0;
    /**
     * Backing list shared with VideoAdapter; the fragment changes it directly and calls
     * notifyDataSetChanged after each change, and a null entry stands for the pending next page.
     */
    private ArrayList<VideoItem> items = new ArrayList<VideoItem>();
    private int currentPage = 0;
    private int totalRecords = 0;
    private SwipeRefreshLayout swipeRefresh;
    private GridLayoutManager layoutManager;
    FloatingActionButton  fabGoToTop;
    RelativeLayout loaderLayout;
    public PopularFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View view = inflater.inflate(R.layout.video_fragment_popular, container, false);

        // Preferences scoped to the host activity, handed to VideoAdapter.
        preferences = getActivity().getPreferences(Context.MODE_PRIVATE);


        loaderLayout = (RelativeLayout) view.findViewById(R.id.rel_screen_loder);
        // Both URLs are reset to the first page of the popular list each time the view is created.
        baseUrl = "http://api.example/videostatus/api/api.php?req=popularstatus";
        currentUrl = "http://api.example/videostatus/api/api.php?req=popularstatus";

        recyclerView=(RecyclerView)view.findViewById(R.id.recycler_view_popular);
        recyclerView.setHasFixedSize(false);
        layoutManager= new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter=new VideoAdapter(getActivity(),items,preferences);
        recyclerView.setAdapter(adapter);


        fabGoToTop= (FloatingActionButton)view.findViewById(R.id.fabGoToUppopular);
        fabGoToTop.setVisibility(View.GONE);
        swipeRefresh=(SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_layout) ;
        swipeRefresh.setOnRefreshListener(this);
        // Posted so it runs after the layout is attached, which makes the refresh spinner start
        // hidden.
        swipeRefresh.post(new Runnable() {
                              @Override
                              public void run() {

                                  swipeRefresh.setRefreshing(false);
                              }
                          }
        );



        // One scroller is reused for every tap on the button; it snaps the target row to the top
        // and hides the button as soon as the scroll asks for its snap preference.
        final  RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getActivity()) {
            @Override
            protected int getVerticalSnapPreference() {
                fabGoToTop.setVisibility(View.GONE);
                return LinearSmoothScroller.SNAP_TO_START;

            }
        };

        fabGoToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Brings the bottom navigation back into view before scrolling to the first row.
                MainActivity.bottomNavigation.restoreBottomNavigation(true);
                smoothScroller.setTargetPosition(0);
                layoutManager.startSmoothScroll(smoothScroller);
            }
        });

        recyclerView.setOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currrentPage) {

                // Another page is requested only while records remain. With total_rec 45 and limit
                // 20, page 2 gives 45 > 40, so page 3 is requested. Page 3 gives 45 > 60, which is
                // false, so loading stops.
                if (totalRecords>(itemsPerPage * currentPage)){
                    currentUrl = baseUrl + "&page="+(currentPage + 1);
                    loadData(currentUrl);
                }


            }

            @Override
            public void onPositionChanged(int position) {
                // The button shows once the first visible row is at index 3 or later.
                fabGoToTop.setVisibility((position>=3)?View.VISIBLE:View.GONE);
            }
        });

        // The list is emptied before the first request, so loadData takes the empty-list path and
        // shows the full-screen loader.
        items.clear();
        loadData(currentUrl);
        adapter.notifyDataSetChanged();

        return view;
    }



    /**
     * Checks only that an active network exists, without the connected check or toast of AppUtils;
     * onRefresh uses it to choose between reloading and clearing.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    public void loadData(String url) {

        if(url != "" ) {
            AppUtils.getInstance().logDebug("Restorent", url);

            if (AppUtils.getInstance().isNetworkConnected(getActivity())) {

                // An empty list means a first-page request, so the full-screen loader is shown;
                // otherwise a null placeholder row is appended at the end while the next page
                // loads.
                if (items.size() == 0) {
                    swipeRefresh.setRefreshing(false);
                    loaderLayout.setVisibility(loaderLayout.VISIBLE);
                } else {
                    if (!isLoading) {
                        items.add(null);
                    }
                }
                adapter.notifyDataSetChanged();
                // Captures the refresh count when the request is made; a later pull to refresh
                // increments the field, so this response is ignored when it comes back.
                final int refresh = refreshCount;
                ApiClient2.getInstance().get(url, new ResponseCallback() {
                    @Override
                    public void onResponse(int statusCode, Header[] headers, String response) {
                        if (refresh != refreshCount) {
                            return;
                        }

                        // With no items, this was a first-page request: clear isLoading and hide
                        // both the spinner and the full-screen loader.
                        if (items.size() == 0) {
                            isLoading = false;
                            swipeRefresh.setRefreshing(false);
                            loaderLayout.setVisibility(loaderLayout.GONE);
                        } else {
                            // Otherwise the last entry is the placeholder appended before the
                            // request, and it is removed before the new page is added.
                            items.remove(items.size() - 1);
                            adapter.notifyDataSetChanged();
                        }

                        AppUtils.getInstance().logDebug("Res ", response.toString());
                        if (!"".equals(response.toString())){
                            try {
                                JSONObject jsonObject=new JSONObject(response);
                                // page, total_rec and limit are read as strings and parsed, so
                                // they must be present and numeric for the page's items to be
                                // used; a missing key throws JSONException and skips the whole
                                // response.
                                currentPage = Integer.parseInt(jsonObject.getString("page"));
                                totalRecords = Integer.parseInt(jsonObject.getString("total_rec"));
                                itemsPerPage = Integer.parseInt(jsonObject.getString("limit"));
                                if (jsonObject.has("data")) {
                                    JSONArray
                                            jsonArray = new JSONArray();
                                    if (jsonObject.has("data")) {
                                        jsonArray = jsonObject.getJSONArray("data");
                                    }

                                    ArrayList<VideoItem> list = new ArrayList<>();
                                    // Each array element becomes one VideoItem, and any key absent
                                    // from the element leaves that field as an empty string.
                                    for (int itemPosition = 0; itemPosition < jsonArray.length(); itemPosition++) {
                                        VideoItem item = new VideoItem();

                                        JSONObject jsonObject1 = jsonArray.getJSONObject(itemPosition);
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

                                        if (jsonObject1.has("id")) {

                                            id = jsonObject1.getString("id");
                                        }
                                        if (jsonObject1.has("name")) {

                                            name = jsonObject1.getString("name");
                                        }
                                        if (jsonObject1.has("imgurl")) {

                                            imgurl = jsonObject1.getString("imgurl");
                                        }
                                        if (jsonObject1.has("videourl")) {

                                            videourl = jsonObject1.getString("videourl");
                                        }
                                        if (jsonObject1.has("tag")) {

                                            tag = jsonObject1.getString("tag");
                                        }
                                        if (jsonObject1.has("downloads")) {

                                            downloads = jsonObject1.getString("downloads");
                                        }
                                        if (jsonObject1.has("view")) {

                                            view = jsonObject1.getString("view");
                                        }
                                        if (jsonObject1.has("share")) {

                                            share = jsonObject1.getString("share");
                                        }
                                        if (jsonObject1.has("status")) {

                                            status = jsonObject1.getString("status");
                                        }
                                        if (jsonObject1.has("datetime")) {

                                            datetime = jsonObject1.getString("datetime");
                                        }


                                        item.setId(id);
                                        item.setName(name);
                                        item.setImgurl(imgurl);
                                        item.setVideourl(videourl);
                                        item.setTag(tag);
                                        item.setDownloads(downloads);
                                        item.setView(view);
                                        item.setShare(share);
                                        item.setStatus(status);
                                        item.setDatetime(datetime);


                                        list.add(item);
                                    }
                                    // Appended after the placeholder was removed above, so the new
                                    // page directly follows the existing rows.
                                    items.addAll(list);
                                    // Only the new page is shuffled, so items already on screen
                                    // keep their places when a page loads.
                                    Collections.shuffle(items.subList(items.size() - list.size(), items.size()));
                                    adapter.notifyDataSetChanged();


                                }

                            } catch (JSONException e) {
                                // A malformed response is only logged; the loader and placeholder
                                // were already cleared above, so the list stays as it was.
                                e.printStackTrace();
                            }

                        }

                    }
                });
            }
        }
    }

    @Override
    public void onRefresh() {
        // Incremented before anything else, so any response still in flight from an earlier
        // request is discarded.
        refreshCount++;
        if (isNetworkAvailable()) {
            // Clearing first makes loadData treat this as a first-page request and show the
            // full-screen loader.
            items.clear();
            adapter.notifyDataSetChanged();
            currentUrl = "http://api.example/videostatus/api/api.php?req=popularstatus";
            loadData(currentUrl);

            swipeRefresh.setRefreshing(true);
            isLoading = true;

        } else {
            // Without a network the list is emptied and a toast is shown instead of reloading.
            items.clear();
            adapter.notifyDataSetChanged();

            swipeRefresh.setRefreshing(false);
            Toast.makeText(getActivity(), "No Network Present!!", Toast.LENGTH_SHORT).show();
        }
        swipeRefresh.setRefreshing(false);
    }


}
