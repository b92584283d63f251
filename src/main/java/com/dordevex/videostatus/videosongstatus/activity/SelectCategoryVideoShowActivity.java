/*
 * Shows a two-column grid of videos for one category, chosen by the catid and catname extras, and
 * loads more pages from the server as the user scrolls. loadCategoryVideos sends a GET request
 * through ApiClient2. ResponseHandler parses the JSON reply into VideoItem objects, appends them
 * to videoList and tells VideoAdapter to redraw. Each reply's page, total_rec and limit values are
 * stored, and the scroll listener reads them to decide whether another page exists. A banner ad is
 * added when AdConfig allows it.
 */
package com.dordevex.videostatus.videosongstatus.activity;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.content.SharedPreferences;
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

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCategoryVideoShowActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private VideoAdapter videoAdapter;
    RelativeLayout loadingLayout;
    /**
     * Both URL fields are rebuilt in onCreate with the category id. baseUrl then stays fixed,
     * while currentUrl gets a page parameter for each later request.
     */
    private String currentUrl = "http://statusapi.example/videostatus/api/api.php?req=statuslist";
    private String categoryId = "";
    private String categoryName = "";
    private String baseUrl = "http://statusapi.example/videostatus/api/api.php?req=statuslist";
    /**
     * pageLimit, currentPage and totalRecords hold the last reply's limit, page and total_rec. All
     * three start at 0, so the scroll listener requests no further page until the first reply
     * arrives.
     */
    private int pageLimit = 0;
    private GridLayoutManager layoutManager;
    private AdView bannerAdView;
    private InterstitialAdHelper interstitialAdHelper;
    /**
     * Passed to VideoAdapter and changed here before each notifyDataSetChanged. A trailing null
     * entry marks a later-page request that is still in flight.
     */
    private ArrayList<VideoItem> videoList = new ArrayList<>();
    private int currentPage = 0;
    private int totalRecords = 0;
    private SharedPreferences preferences;

    /**
     * Does nothing for an empty URL, or when AppUtils reports no network. For the first page it
     * shows the full-screen loader; for later pages it appends a null placeholder, which
     * ResponseHandler removes when the reply arrives.
     */
    public void loadCategoryVideos(String url) {
        if (!"".equals(url)) {
            AppUtils.getInstance().logDebug("Restorent", url);
            if (AppUtils.getInstance().isNetworkConnected(SelectCategoryVideoShowActivity.this)) {
                if (videoList.size() == 0) {
                    loadingLayout.setVisibility(loadingLayout.VISIBLE);
                }else
                {
                    videoList.add(null);
                }
                videoAdapter.notifyDataSetChanged();
                ApiClient2.getInstance().get(url,new ResponseHandler());
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_category_video_show_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        preferences = SelectCategoryVideoShowActivity.this.getPreferences(Context.MODE_PRIVATE);

        setSupportActionBar(toolbar);


        if (lunach.AdConfig.isAdEnabled(this)) {
            bannerAdView = new AdView(this);
            bannerAdView.setAdSize(AdSize.SMART_BANNER);
            bannerAdView.setAdUnitId(getResources().getString(R.string.banner_google));
            LinearLayout layout = (LinearLayout) findViewById(R.id.banner_container);
            layout.addView(bannerAdView);
            AdRequest adRequest = new AdRequest.Builder().build();
            bannerAdView.loadAd(adRequest);
        }
        interstitialAdHelper = new InterstitialAdHelper(getApplicationContext());
        // Each extra is optional; a missing one leaves the empty-string default, which gives a
        // blank title or an empty category_id.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("catid"))
            categoryId = getIntent().getExtras().getString("catid");
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("catname"))
            categoryName = getIntent().getExtras().getString("catname");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(categoryName);
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new BackClickListener());

        loadingLayout = (RelativeLayout) findViewById(R.id.rel_screen_loder);
        baseUrl = "http://statusapi.example/videostatus/api/api.php?req=statuslist&category_id=" + categoryId;
        currentUrl = "http://statusapi.example/videostatus/api/api.php?req=statuslist&category_id=" + categoryId;
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_category);
        recyclerView.setHasFixedSize(false);
        // Two columns, scrolling vertically; the same manager is given to EndlessScrollListener.
        layoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        videoAdapter = new VideoAdapter(this, videoList, preferences);

        recyclerView.setAdapter(videoAdapter);

        recyclerView.setOnScrollListener(new EndlessScrollListener(layoutManager) {

            @Override
            public void onLoadMore(int page) {

                // Example: total_rec 45, limit 20, page 2 gives 45 > 40, so page 3 is requested.
                // After page 3, 45 > 60 is false and loading stops.
                if (totalRecords > (pageLimit * currentPage)) {
                    currentUrl = baseUrl + "&page=" + (currentPage + 1);

                    loadCategoryVideos(currentUrl);
                }
            }


            @Override
            public void onPositionChanged(int position) {

            }

        });
        // The first request uses currentUrl with no page parameter.
        loadCategoryVideos(currentUrl);

        videoAdapter.notifyDataSetChanged();
    }

    public void onDestroy() {
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        super.onDestroy();
    }
    class ResponseHandler implements ResponseCallback {

        @Override
        public void onResponse(int statusCode, Header[] headers, String jsonResponse) {
            // Undoes what loadCategoryVideos did for this request: hides the loader after the
            // first page, or drops the trailing null placeholder after a later page.
            if (videoList.size() == 0) {
                loadingLayout.setVisibility(loadingLayout.GONE);
            }else
            {
                videoList.remove(videoList.size() - 1);
                videoAdapter.notifyDataSetChanged();
            }
            AppUtils.getInstance().logDebug("Res ", jsonResponse.toString());
            if (!"".equals(jsonResponse.toString())) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonResponse);

                    // These three values are read as strings and parsed. A missing key throws
                    // JSONException, which is caught below, so nothing from that reply is added.
                    currentPage = Integer.parseInt(jsonObj.getString("page"));
                    totalRecords = Integer.parseInt(jsonObj.getString("total_rec"));
                    pageLimit = Integer.parseInt(jsonObj.getString("limit"));


                    if (jsonObj.has("data")) {

                        JSONArray dataArray = new JSONArray();
                        if (jsonObj.has("data")) {
                            dataArray = jsonObj.getJSONArray("data");
                        }


                        ArrayList<VideoItem> tempArray = new ArrayList<>();

                        for (int i = 0; i < dataArray.length(); i++) {

                            VideoItem videoItem = new VideoItem();

                            JSONObject data = dataArray.getJSONObject(i);

                            // Each field defaults to an empty string when its key is absent, so a
                            // partial record still produces an item.
                            String id = "", name = "", imgurl = "", videourl = "", tag = "", downloads = "", view = "", share = "", status = "", datetime = "";
                            if (data.has("id")) {
                                id = data.getString("id");
                            }
                            if (data.has("name")) {
                                name = data.getString("name");
                            }
                            if (data.has("imgurl")) {
                                imgurl = data.getString("imgurl");
                            }
                            if (data.has("videourl")) {
                                videourl = data.getString("videourl");
                            }
                            if (data.has("tag")) {
                                tag = data.getString("tag");
                            }

                            if (data.has("downloads")) {
                                downloads = data.getString("downloads");
                            }
                            if (data.has("view")) {
                                view = data.getString("view");
                            }

                            if (data.has("share")) {
                                share = data.getString("share");
                            }
                            if (data.has("status")) {
                                status = data.getString("status");
                            }
                            if (data.has("datetime")) {
                                datetime = data.getString("datetime");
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


                            tempArray.add(videoItem);
                        }

                        videoList.addAll(tempArray);
                        // Only the newly appended block is shuffled, so earlier items keep their
                        // positions. Example: with 20 old and 20 new items, subList(20, 40) is
                        // shuffled.
                        Collections.shuffle(videoList.subList(videoList.size() - tempArray.size(), videoList.size()));
                        videoAdapter.notifyDataSetChanged();

                        // The toast appears only when the whole list is still empty after this
                        // reply's items are added.
                        if (videoList.isEmpty()) {
                            Toast.makeText(SelectCategoryVideoShowActivity.this, "No record found", Toast.LENGTH_SHORT).show();

                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }


    }

    /**
     * Closes this screen when the toolbar's up arrow is tapped.
     */
    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }
}
