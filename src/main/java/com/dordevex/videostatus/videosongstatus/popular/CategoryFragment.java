/*
 * Loads the list of video categories in a single request and shows them in a two-column grid, in a
 * shuffled order each time. onCreateView clears the list and starts the first load.
 * Pull-to-refresh (onRefresh) clears the list again and reloads it. Each request records
 * refreshCount when it is sent, and its reply is ignored if a refresh happened in the meantime.
 * The refreshing flag stops a placeholder row from being added while a refresh is in progress.
 */
package com.dordevex.videostatus.videosongstatus.popular;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dordevex.videostatus.videosongstatus.R;
import com.dordevex.videostatus.videosongstatus.adapter.CategoryAdapter;
import com.dordevex.videostatus.videosongstatus.model.Category;
import com.dordevex.videostatus.videosongstatus.support.ApiClient2;
import com.dordevex.videostatus.videosongstatus.support.AppUtils;
import com.dordevex.videostatus.videosongstatus.support.ResponseCallback;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private CategoryAdapter adapter;
    RelativeLayout loaderLayout;
    private SwipeRefreshLayout swipeRefresh;
    private String currentUrl = "http://backend.example/videostatus/api/api.php?req=cactegory";
    private String baseUrl = "http://backend.example/videostatus/api/api.php?req=cactegory";
    private ArrayList<Category> categories = new ArrayList<Category>();
    /**
     * Set true by onRefresh and cleared when a reply arrives while the list is empty. While it is
     * true, loadCategories adds no placeholder row.
     */
    private boolean refreshing = false;
    /**
     * Counts pulls to refresh. A response to a request sent before the latest refresh is dropped.
     */
    private int refreshCount = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_fragment_category, container, false);
        loaderLayout = (RelativeLayout) view.findViewById(R.id.rel_screen_loder);


        // Both URLs are reset each time the view is created; the category request has no paging
        // parameters.
        baseUrl = "http://backend.example/videostatus/api/api.php?req=cactegory";
        currentUrl = "http://backend.example/videostatus/api/api.php?req=cactegory";
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_category);
        recyclerView.setHasFixedSize(false);

        layoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CategoryAdapter(getActivity(), this.categories);
        recyclerView.setAdapter(adapter);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        // Posted so that it runs after the layout is attached, which leaves the swipe spinner
        // hidden on the initial load.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        });


        // The fragment keeps its fields when its view is recreated, so the list is cleared here.
        // The load below then starts empty and shows the full-screen loader.
        this.categories.clear();
        this.loadCategories(currentUrl);
        this.adapter.notifyDataSetChanged();

        return view;
    }


    /**
     * Returns true whenever any active network info exists. It does not check whether that network
     * is actually connected.
     */
    public boolean hasNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }


    public void loadCategories(String url)
    {
        if (url != "") {
            AppUtils.getInstance().logDebug("Restorent", url);
            if (AppUtils.getInstance().isNetworkConnected(getActivity())) {
                // onRefresh always clears the list before calling this, so a refresh takes this
                // branch as well and uses the full-screen loader.
                if (categories.size() == 0) {
                    swipeRefresh.setRefreshing(false);
                    loaderLayout.setVisibility(View.VISIBLE);
                } else if (!refreshing) {
                    // placeholder row while the request runs
                    categories.add(null);
                }
                adapter.notifyDataSetChanged();
                // Captures the refresh generation at the time of sending, so the callback can tell
                // whether it is stale.
                final int refresh = refreshCount;

                ApiClient2.getInstance().get(url, new ResponseCallback() {
                    @Override
                    public void onResponse(int statusCode, Header[] headers, String content) {
                        // Example: a request is sent while refreshCount is 0, and the user then
                        // pulls, making it 1. The old reply sees 0 != 1 and returns before
                        // touching the list or the loader.
                        if (refresh != refreshCount) {
                            return;
                        }

                        // An empty list means the full-screen loader is showing, so it is hidden
                        // and the refresh state is reset. Otherwise the last row is the null
                        // placeholder and is removed.
                        if (categories.size() == 0) {
                            refreshing = false;
                            swipeRefresh.setRefreshing(false);
                            loaderLayout.setVisibility(View.GONE);
                        } else {
                            categories.remove(categories.size() - 1);
                            adapter.notifyDataSetChanged();
                        }
                        AppUtils.getInstance().logDebug("Res ", content.toString());
                        JSONObject jsonObj = null;
                        if (!"".equals(content.toString())) {
                            try {
                                jsonObj = new JSONObject(content);
                                if (jsonObj.has("data")) {
                                    JSONArray jsonArray = new JSONArray();
                                    if (jsonObj.has("data")) {
                                        jsonArray = jsonObj.getJSONArray("data");
                                    }
                                    ArrayList<Category> arrayList = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        Category item = new Category();
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        // Fields whose keys are missing are simply not set on the
                                        // Category.
                                        if (jsonObject.has("category_id")) {
                                            item.setCategory_id(jsonObject.getString("category_id"));
                                        }
                                        if (jsonObject.has("category_name")) {
                                            item.setCategory_name(jsonObject.getString("category_name"));
                                        }
                                        if (jsonObject.has("category_image")) {
                                            item.setCategory_image(jsonObject.getString("category_image"));
                                        }
                                        if (jsonObject.has("category_order")) {
                                            item.setCategory_order(jsonObject.getString("category_order"));
                                        }
                                        if (jsonObject.has("category_status")) {
                                            item.setCategory_status(jsonObject.getString("category_status"));
                                        }

                                        arrayList.add(item);

                                    }


                                    categories.addAll(arrayList);
                                    // The whole list is shuffled after the append, so the order
                                    // changes on every load and every refresh.
                                    Collections.shuffle(categories);
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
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
        // Incremented first, even when offline, so that any reply still pending is discarded.
        refreshCount++;
        if (this.hasNetwork()) {
            this.categories.clear();
            this.adapter.notifyDataSetChanged();
            this.currentUrl = "http://backend.example/videostatus/api/api.php?req=cactegory";
            this.loadCategories(currentUrl);
            swipeRefresh.setRefreshing(true);
            refreshing = true;
        } else {
            this.categories.clear();
            this.adapter.notifyDataSetChanged();
            swipeRefresh.setRefreshing(false);
            Toast.makeText(getActivity(), "No Network Present!!", Toast.LENGTH_SHORT).show();
        }
        // Runs after both branches, so the swipe spinner always ends up hidden; progress is shown
        // by loaderLayout instead.
        swipeRefresh.setRefreshing(false);
    }
}
