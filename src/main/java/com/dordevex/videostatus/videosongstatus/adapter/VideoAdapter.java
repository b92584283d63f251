/*
 * Lists videos, with each row showing a name and a 200x200 thumbnail, and shows a loading-spinner
 * row wherever the list holds null. getItemViewType picks the row kind from the list entry,
 * createHolder inflates the matching layout, and bindVideoHolder fills in video rows only. A tap
 * first asks InterstitialAdHelper to show an ad if one is due, using the preferences passed in. It
 * then either reports the video to the server and opens its tag as a link, or starts
 * VideoPlayActivity with the item and its position.
 */
package com.dordevex.videostatus.videosongstatus.adapter;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dordevex.videostatus.videosongstatus.R;
import com.dordevex.videostatus.videosongstatus.activity.VideoPlayActivity;
import com.dordevex.videostatus.videosongstatus.model.VideoItem;
import com.dordevex.videostatus.videosongstatus.support.ApiCallback;
import com.dordevex.videostatus.videosongstatus.support.ApiClient;
import com.dordevex.videostatus.videosongstatus.support.AppUtils;
import com.dordevex.videostatus.videosongstatus.support.InterstitialAdHelper;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoAdapter extends RecyclerView.Adapter {
    InterstitialAdHelper interstitialAdHelper;
    private ArrayList<VideoItem> videos;
    private Context context;
    /**
     * Row kinds: 1 is a video and 0 is a progress spinner, the same literals that createHolder
     * switches on.
     */
    private final int VIEW_TYPE_VIDEO;
    private final int VIEW_TYPE_PROGRESS;
    private int lastPosition;
    private SharedPreferences prefs;

    /**
     * The list is kept by reference, so null entries the caller adds later appear as spinner rows.
     */
    public VideoAdapter(Context context, ArrayList<VideoItem> videos,SharedPreferences prefs) {
        this.VIEW_TYPE_VIDEO = 1;
        this.VIEW_TYPE_PROGRESS = 0;
        this.lastPosition = 0;
        this.context = context;
        this.videos = videos;
        this.interstitialAdHelper = new InterstitialAdHelper(context);
        this.prefs = prefs;
    }

    /**
     * Any other view type returns null, but getItemViewType only yields 0 or 1.
     */
    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new ProgressViewHolder(LayoutInflater.from(this.context).inflate(R.layout.screen_progress2, parent, false));
            case 1:
                return new VideoViewHolder(LayoutInflater.from(this.context).inflate(R.layout.video_list_item, parent, false));
            default:
                return null;
        }
    }

    /*package*/String fileName(String url) {
        // Returns the text after the last '/'. For "img/cats/a%20b.jpg" that is "a%20b.jpg", and
        // with no '/' lastIndexOf gives -1, so the whole string comes back.
        try {
            return url.substring(url.lastIndexOf('/') + 1);
        } catch (Exception e) {
            return "";
        }
    }

    public void bindVideoHolder(BaseViewHolder holder, final int position) {
        // Progress rows have nothing to bind, so only video rows are filled in.
        if (holder.getItemViewType() == 1) {
            final VideoItem video = this.videos.get(position);
            final VideoViewHolder videoHolder = (VideoViewHolder) holder;

            // Underscores in stored names are shown as spaces.
            videoHolder.nameView.setText(video.getName().replace("_", " "));
            // Spaces are escaped before the URL is split. For "img/cats/a b.jpg", baseUrl gives
            // "img/cats/" and fileName gives "a%20b.jpg", so the thumbnail loaded is
            // "img/cats/200x200_a%20b.jpg".
            String imgUrl = video.getImgurl().replace(" ","%20");
            Picasso.with(this.context).load(baseUrl(imgUrl) + "200x200_" + fileName(imgUrl)).placeholder(R.drawable.bg_default_album_art_empity).error(R.drawable.bg_default_album_art_empity).into(videoHolder.thumbView);
            Log.d("imgurlimgurl",baseUrl(imgUrl) + "200x200_" + fileName(imgUrl));

            videoHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The ad check runs before either branch, on every tap.
                    interstitialAdHelper.showAdIfDue(prefs);
                    // Status "3" marks a video whose tag is an external link: the download event
                    // is posted with the video id, and the tag is opened with ACTION_VIEW in
                    // whatever app handles it.
                    if(video.getStatus().equals("3")) {
                        postStatusEvent("http://api.example/videostatus/api/api.php?req=downlodsstatus&id="+video.getId());
                        String url = video.getTag();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        context.startActivity(i);
                    } else {
                        Intent intent = new Intent(context, VideoPlayActivity.class);
                        // The item is passed as a Serializable extra, along with its index in the
                        // list.
                        intent.putExtra("array", (Serializable) videos.get(position));
                        intent.putExtra("position", position);
                        context.startActivity(intent);
                    }
                }
            });
        }


    }

    /*package*/String baseUrl(String url) {
        // Keeps everything up to and including the last '/'. With no '/', substring(0, 0) gives
        // "", so the thumbnail URL becomes just "200x200_" plus the file name.
        try {
            return url.substring(0, url.lastIndexOf('/') + 1);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }



    /**
     * Fire-and-forget request: nothing is sent when the device is offline, and the caller gets no
     * result back.
     */
    public void postStatusEvent(String url) {
        if (url != "") {
            AppUtils.getInstance().logDebug("REGISTER", url);
            if (AppUtils.getInstance().isNetworkConnected(context)) {
                ApiClient.getInstance().requestJson(url, new ApiCallback() {

                    @Override
                    public void onResponse(int statusCode, Header[] header, JSONObject response) {
                        AppUtils.getInstance().logDebug("Res ", "Data" + response.toString());
                        // The callback only logs the response and reads its "sucess" key. A
                        // missing key throws JSONException, which is printed and ignored.
                        if (response.toString() != "") {
                            try {
                                response.getString("sucess");
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }



    @Override
    public int getItemCount() {
        return this.videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks a loading row, so the list may hold nulls, but bindVideoHolder never
        // reads them.
        return this.videos.get(position) != null ? this.VIEW_TYPE_VIDEO : this.VIEW_TYPE_PROGRESS;
    }

    public class ProgressViewHolder extends BaseViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            this.progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }

    public class VideoViewHolder extends BaseViewHolder {
        public TextView nameView;
        ImageView thumbView;
        LinearLayout itemLayout;

        public VideoViewHolder(View itemView) {
            super(itemView);
            this.nameView = (TextView) itemView.findViewById(R.id.video_txtVideoName);
            this.thumbView = (ImageView) itemView.findViewById(R.id.video_ThumbVideo);
            this.itemLayout = (LinearLayout) itemView.findViewById(R.id.linearlayout_ItemClicked);
        }
    }

    public class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder from createHolder extends BaseViewHolder, so this cast holds for both row
        // kinds.
        bindVideoHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

}
