/*
 * Shows search results for the text passed in the "searchtext" intent extra as a two-column grid
 * that loads more pages as the user scrolls. loadSearchResults sends one request and parses the
 * JSON reply into VideoItem rows, which it appends to the items list that the adapter displays.
 * Each reply also updates currentPage, totalRecords and perPage, and the scroll listener reads
 * these to decide whether a next page exists. While a later page is loading, a null row sits at
 * the end of items; the reply handler removes it before adding new rows.
 */
package com.dordevex.videostatus.videosongstatus.activity;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dordevex.videostatus.videosongstatus.R;
import com.dordevex.videostatus.videosongstatus.adapter.VideoAdapter;
import com.dordevex.videostatus.videosongstatus.model.VideoItem;
import com.dordevex.videostatus.videosongstatus.support.ApiClient2;
import com.dordevex.videostatus.videosongstatus.support.AppUtils;
import com.dordevex.videostatus.videosongstatus.support.EndlessScrollListener;
import com.dordevex.videostatus.videosongstatus.support.InterstitialAdHelper;
import com.dordevex.videostatus.videosongstatus.support.ResponseCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import lunach.AdConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoSearchActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private VideoAdapter adapter;
    private SharedPreferences preferences;
    /**
     * Placeholder values only; onCreate replaces both URLs with versions that carry the search tag
     * before the first request.
     */
    private String currentUrl = "http://backend.example/videostatus/api/api.php?req=searchstatus";
    private String baseUrl = "http://backend.example/videostatus/api/api.php?req=searchstatus";
    /**
     * perPage, currentPage and totalRecords all start at 0, so onLoadMore's test (0 > 0) fails
     * until the first reply has set them. Scrolling before then never requests a second page.
     */
    private int perPage = 0;
    /**
     * The list handed to VideoAdapter. This class appends and removes rows in it and then calls
     * notifyDataSetChanged.
     */
    private ArrayList<VideoItem> items = new ArrayList<>();
    private int currentPage = 0;
    private int totalRecords = 0;
    RelativeLayout loaderLayout;
    private AdView adView;
    private InterstitialAdHelper interstitialAdHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.video_search_activity);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        // MODE_PRIVATE keeps these preferences private to this activity; they are handed to the adapter.
        this.preferences = this.getPreferences(Context.MODE_PRIVATE);
        // The banner is built only when ads are enabled; otherwise adView stays null, which is why
        // onDestroy checks it.
        if (AdConfig.isAdEnabled(this)) {
            this.adView = new AdView(this);
            this.adView.setAdSize(AdSize.SMART_BANNER);
            this.adView.setAdUnitId(this.getResources().getString(R.string.banner_google));
            LinearLayout layout = (LinearLayout) this.findViewById(R.id.banner_container);
            layout.addView(this.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            this.adView.loadAd(adRequest);
        }
        // Built on the application context rather than the activity; nothing else in the shown
        // code calls it.
        this.interstitialAdHelper = new InterstitialAdHelper(this.getApplicationContext());
        ActionBar actionBar = this.getSupportActionBar();
        // The search text that was URL-encoded into the request also becomes the toolbar title.
        actionBar.setTitle(this.getIntent().getStringExtra("searchtext"));
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoSearchActivity.this.finish();
            }
        });
        loaderLayout = (RelativeLayout) findViewById(R.id.rel_screen_loder);
        // The search text is URL-encoded into the tag parameter. Later pages are built from
        // baseUrl, so baseUrl and currentUrl must carry the same tag.
        baseUrl = "http://backend.example/videostatus/api/api.php?req=searchstatus&tag=" + Uri.encode(this.getIntent().getStringExtra("searchtext"));
        currentUrl = "http://backend.example/videostatus/api/api.php?req=searchstatus&tag=" + Uri.encode(this.getIntent().getStringExtra("searchtext"));
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_search);
        recyclerView.setHasFixedSize(false);
        layoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VideoAdapter(this, this.items, preferences);
        recyclerView.setAdapter(adapter);
        // RecyclerView invokes the listener's callbacks as the grid scrolls; only onLoadMore does
        // any work here.
        this.recyclerView.setOnScrollListener(new EndlessScrollListener(this.layoutManager) {
            @Override
            public void onLoadMore(int page) {
                // Worked example: with total_rec 45, limit 20 and page 2, the test is 45 > 40, so
                // page 3 is requested. After page 3 replies, 45 > 60 fails and paging stops. The
                // page argument is ignored; the next page always comes from the last reply.
                if (VideoSearchActivity.this.totalRecords > (VideoSearchActivity.this.perPage * VideoSearchActivity.this.currentPage)) {
                    // The page number is appended to baseUrl rather than to currentUrl, so the
                    // page parameter never accumulates.
                    VideoSearchActivity.this.currentUrl = VideoSearchActivity.this.baseUrl + "&page=" + (VideoSearchActivity.this.currentPage + 1);
                    VideoSearchActivity.this.loadSearchResults(VideoSearchActivity.this.currentUrl);
                }
            }

            @Override
            public void onPositionChanged(int currentPosition) {
            }
        });
        // The first request carries no page parameter; the reply's page field tells the activity
        // which page it received.
        this.loadSearchResults(this.currentUrl);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing when the device is offline: no request is sent, no loader is shown and no
     * message appears.
     */
    public void loadSearchResults(String url) {
        if (url != "") {
            AppUtils.getInstance().logDebug("Restorent", url);


            if (AppUtils.getInstance().isNetworkConnected(VideoSearchActivity.this)) {
                // An empty list means this is the first load, so the full-screen loader is shown.
                // Otherwise a null row is appended as the placeholder.
                if (items.size() == 0) {
                    loaderLayout.setVisibility(View.VISIBLE);
                } else {
                    // placeholder row while the next page loads
                    items.add(null);
                }
                adapter.notifyDataSetChanged();

                ApiClient2.getInstance().get(url, new ResponseCallback() {
                    @Override
                    public void onResponse(int statusCode, Header[] headers, String content) {

                        // Mirrors the branch above. If the list is still empty, this was the first
                        // load and the loader is hidden. Otherwise the last row is the null
                        // placeholder and is removed.
                        if (items.size() == 0) {
                            loaderLayout.setVisibility(View.GONE);
                        } else {
                            items.remove(items.size() - 1);
                            adapter.notifyDataSetChanged();
                        }
                        AppUtils.getInstance().logDebug("Res ", content.toString());
                        JSONObject jsonObj = null;
                        // An empty body skips parsing, which leaves the paging counters unchanged.
                        if (!"".equals(content.toString())) {
                            try {
                                jsonObj = new JSONObject(content);
                                // page, total_rec and limit are required. A missing key throws
                                // JSONException, which is caught, so that page's rows are dropped;
                                // the placeholder has already been removed and the grid told.
                                currentPage = Integer.parseInt(jsonObj.getString("page"));
                                totalRecords = Integer.parseInt(jsonObj.getString("total_rec"));
                                perPage = Integer.parseInt(jsonObj.getString("limit"));
                                JSONArray jsonArray = null;
                                JSONObject jsonObject;
                                // Without a "data" key, the counters are still updated but no rows
                                // are added and no toast is shown.
                                if (jsonObj.has("data")) {
                                    jsonArray = new JSONArray();
                                    if (jsonObj.has("data")) {
                                        jsonArray = jsonObj.getJSONArray("data");
                                    }
                                    ArrayList<VideoItem> arrayList = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        VideoItem item = new VideoItem();
                                        jsonObject = jsonArray.getJSONObject(i);
                                        // Every field defaults to an empty string, so a key
                                        // missing from a row gives "" instead of failing the whole
                                        // page.
                                        String id = "";
                                        String name = "";
                                        String imgUrl = "";
                                        String videoUrl = "";
                                        String tag = "";
                                        String downloads = "";
                                        String view = "";
                                        String shares = "";
                                        String status = "";
                                        String datetime = "";
                                        if (jsonObject.has("id")) {
                                            id = jsonObject.getString("id");
                                        }
                                        if (jsonObject.has("name")) {
                                            name = jsonObject.getString("name");
                                        }
                                        if (jsonObject.has("imgurl")) {
                                            imgUrl = jsonObject.getString("imgurl");
                                        }
                                        if (jsonObject.has("videourl")) {
                                            videoUrl = jsonObject.getString("videourl");
                                        }
                                        if (jsonObject.has("tag")) {
                                            tag = jsonObject.getString("tag");
                                        }
                                        if (jsonObject.has("downloads")) {
                                            downloads = jsonObject.getString("downloads");
                                        }
                                        if (jsonObject.has("view")) {
                                            view = jsonObject.getString("view");
                                        }
                                        if (jsonObject.has("share")) {
                                            shares = jsonObject.getString("share");
                                        }
                                        if (jsonObject.has("status")) {
                                            status = jsonObject.getString("status");
                                        }
                                        if (jsonObject.has("datetime")) {
                                            datetime = jsonObject.getString("datetime");
                                        }


                                        item.setId(id);
                                        item.setName(name);
                                        item.setImgurl(imgUrl);
                                        item.setVideourl(videoUrl);

                                        item.setTag(tag);
                                        item.setDownloads(downloads);
                                        item.setView(view);

                                        item.setShare(shares);
                                        item.setStatus(status);
                                        item.setDatetime(datetime);
                                        arrayList.add(item);
                                    }


                                    // Appending keeps the pages in the order they arrived, each
                                    // below the last.
                                    items.addAll(arrayList);
                                    adapter.notifyDataSetChanged();
                                    // Because it follows addAll, the list can only be empty here
                                    // when the first reply's data array was empty. Later empty
                                    // pages leave earlier rows in place and show no toast.
                                    if (items.isEmpty()) {
                                        Toast.makeText(VideoSearchActivity.this, "No record found modified your search criteria", Toast.LENGTH_SHORT).show();
                                    }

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
    public void onDestroy() {
        // The banner is released before the activity is torn down.
        if (this.adView != null) {
            this.adView.destroy();
        }
        super.onDestroy();
    }
}
