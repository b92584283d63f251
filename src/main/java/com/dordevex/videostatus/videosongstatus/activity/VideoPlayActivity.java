/*
 * Plays one status video handed in by the launching intent. The user can stream it or play a saved
 * copy, download it to external storage, share it, and browse a grid of related videos fetched
 * from the server. onCreate binds the views and calls setupVideoScreen, which reads the VideoItem
 * and wires every button. Tapping a related item replaces currentVideo and calls
 * loadSelectedVideo, which rewires the same screen for the new item. Download progress and
 * completion arrive through one static DownloadHelper listener that observeDownloads registers and
 * onDestroy removes, and they act only when the event's video id matches currentVideo.
 * videoFileName names the local copy under Video/VideoStatus, and playingLocal decides whether a
 * play tap loads that copy or streams the URL.
 */
package com.dordevex.videostatus.videosongstatus.activity;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.downloader.manager.DownloadListener;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.dordevex.videostatus.videosongstatus.R;
import com.dordevex.videostatus.videosongstatus.database.BookmarkDatabase;
import com.dordevex.videostatus.videosongstatus.model.VideoItem;
import com.dordevex.videostatus.videosongstatus.support.ApiCallback;
import com.dordevex.videostatus.videosongstatus.support.ApiClient;
import com.dordevex.videostatus.videosongstatus.support.ApiClient2;
import com.dordevex.videostatus.videosongstatus.support.AppUtils;
import com.dordevex.videostatus.videosongstatus.support.DownloadHelper;
import com.dordevex.videostatus.videosongstatus.support.DownloadPreferences;
import com.dordevex.videostatus.videosongstatus.support.FileSaver;
import com.dordevex.videostatus.videosongstatus.support.FileUtils;
import com.dordevex.videostatus.videosongstatus.support.InterstitialAdHelper;
import com.dordevex.videostatus.videosongstatus.support.ResponseCallback;
import com.dordevex.videostatus.videosongstatus.support.RoundedCornerTransform;
import com.dordevex.videostatus.videosongstatus.support.ShareHelper;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for a single video. It also implements the download manager's DownloadListener, whose
 * callbacks are left empty here.
 */
public class VideoPlayActivity extends AppCompatActivity implements DownloadListener {


    RelativeLayout shareDownloadLayout;
    BookmarkDatabase database;
    ImageView thumbImage;
    ImageView cancelDownloadButton;
    ImageView downloadButton;
    ImageView playIcon;
    ImageView shareButton;
    ImageView downloadCompleteIcon;
    LinearLayout progressLayout;
    ProgressBar relatedProgressBar;
    ShareHelper shareHelper;
    TextView videoNameText;
    VideoView videoView;
    /**
     * True once updateDownloadButtons finds the saved copy, or when the related-item click's
     * FileUtils check on the item name passes. Play taps then load the file from external storage
     * instead of the remote URL. Only the related-item click sets it back to false.
     */
    boolean playingLocal;
    /**
     * The video on screen. It starts as the intent's extra and is replaced when a related item is
     * tapped. Every click handler and download callback reads it when it runs, so they all follow
     * the replacement.
     */
    public VideoItem currentVideo;
    NumberProgressBar downloadProgressBar;
    private RecyclerView relatedRecycler;
    private LinearLayoutManager linearLayoutManager;
    private RelatedVideoAdapter relatedAdapter;
    /**
     * Filled in place by fetchRelatedVideos. The adapter holds this same list object, so the field
     * must be changed in place, not reassigned, for the grid to see new data.
     */
    private ArrayList<VideoItem> relatedVideos;
    /**
     * File name of the local copy, for example Happy_Day.mp4. It stays empty, or keeps the
     * previous video's name, when the derivation in setupVideoScreen or loadSelectedVideo throws.
     */
    private String videoFileName = "";
    /**
     * 0 or 1 as tracked by the orientation listener: 1 after a portrait-range reading, 0 after any
     * other. It starts at 0, so the first portrait reading flips it.
     */
    private int orientationState;
    /**
     * Set to a marker when sharing needs a download first. onDownloadComplete checks it to share
     * the file as soon as it is saved.
     */
    private String shareTarget = "";
    private View layoutHeader;
    private InterstitialAdHelper adHelper;
    /**
     * Activity-private preferences, handed to the interstitial helper each time an ad might be
     * shown.
     */
    private SharedPreferences preferences;
    private OrientationEventListener orientationEventListener;
    /**
     * The listener this activity registered last. onDestroy compares it with DownloadHelper's
     * static listener before clearing that listener.
     */
    private DownloadHelper.DownloadListener downloadObserver;

    // Angles near 0/360 degrees count as portrait.
    private boolean isPortraitAngle(int orientation) {
        // The portrait range is below 45 or above 315 degrees. For example, 30 and 340 are
        // portrait, while 90 and 200 are not. OrientationEventListener's unknown value of -1,
        // reported when the device lies flat, also falls below 45 and so counts as portrait.
        if (orientation >= 45) {
            return orientation > 315;
        }
        return true;
    }

    /**
     * Requests a native banner ad and, once it loads, renders it with the 100-height template into
     * native_ad_container. Errors and the other ad events are ignored, so the container simply
     * stays empty if loading fails.
     */
    private void loadNativeAd() {
        final NativeBannerAd nativeAd = new NativeBannerAd(this, getResources().getString(R.string.fb_native_banner));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                NativeAdViewAttributes viewAttributes = new NativeAdViewAttributes()
                        .setBackgroundColor(Color.LTGRAY)
                        .setTitleTextColor(Color.WHITE)
                        .setButtonColor(Color.CYAN);
                    View adView = NativeBannerAdView.render(VideoPlayActivity.this, nativeAd, NativeBannerAdView.Type.HEIGHT_100, viewAttributes);
                LinearLayout nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
                // This runs on the ad's load callback. onCreate calls setContentView before
                // loadNativeAd, so the container view already exists.
                nativeAdContainer.addView(adView);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }
        });

        // The load is asynchronous, and nothing else in the activity waits for it.
        nativeAd.loadAd();
    }

    /**
     * Caches every view the screen uses. It must run after setContentView and before
     * setupVideoScreen, which dereferences these fields. It also wires the cancel-download button,
     * which reads videoFileName and currentVideo only when clicked.
     */
    private void bindViews() {
        this.relatedRecycler = (RecyclerView) findViewById(R.id.recyclerViewRelated);
        this.progressLayout = (LinearLayout) findViewById(R.id.videolayout_progress);
        this.shareDownloadLayout = (RelativeLayout) findViewById(R.id.Relativelayout_sharedownload);
        this.downloadProgressBar = (NumberProgressBar) findViewById(R.id.progressBarDownloadNumber);
        this.cancelDownloadButton = (ImageView) findViewById(R.id.video_CancelDownload);
        this.layoutHeader = findViewById(R.id.linearlayout_layoutHeader);
        this.thumbImage = (ImageView) findViewById(R.id.imageView_videoThumb);
        this.downloadButton = (ImageView) findViewById(R.id.video_download);
        this.downloadCompleteIcon = (ImageView) findViewById(R.id.video_downloadcomplete);
        this.shareButton = (ImageView) findViewById(R.id.video_sharewhatsup);
        this.playIcon = (ImageView) findViewById(R.id.img_videoPlayIcon);
        this.videoView = (VideoView) findViewById(R.id.videostatus_video_view);
        this.videoNameText = (TextView) findViewById(R.id.videoname);
        this.relatedProgressBar = (ProgressBar) findViewById(R.id.progressBarRelatednew);
        this.cancelDownloadButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Deletes any partial or complete copy under the current file name before touching
                // the download manager.
                File file = new File(Environment.getExternalStorageDirectory(), "Video/VideoStatus/" + VideoPlayActivity.this.videoFileName);
                if (file != null && file.exists()) {
                    file.delete();
                }
                // With the file gone, this shows the download button again. playingLocal is left
                // as it was.
                VideoPlayActivity.this.updateDownloadButtons(VideoPlayActivity.this.downloadButton, VideoPlayActivity.this.downloadCompleteIcon);
                // A stored id of 0 means no download is known for this video. In that case the
                // progress row stays as it is.
                int downloadId = DownloadPreferences.getDownloadId(VideoPlayActivity.this, VideoPlayActivity.this.currentVideo.getId());
                if (downloadId != 0) {
                    DownloadHelper.getInstance().cancelDownload(downloadId);
                    ((NotificationManager) VideoPlayActivity.this.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(Integer.parseInt(VideoPlayActivity.this.currentVideo.getId()));
                    // The layout swap runs 200 ms later. onDownloadProgress re-shows the progress
                    // row on every update, so an update arriving within that window is overwritten
                    // by this swap.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            VideoPlayActivity.this.progressLayout.setVisibility(View.GONE);
                            VideoPlayActivity.this.shareDownloadLayout.setVisibility(View.VISIBLE);
                        }
                    }, 200);
                }
            }
        });
    }

    /**
     * First-time setup from the launching intent. It derives the local file name, builds the
     * related grid, colours the status bar, sets the title and thumbnail, starts the
     * related-videos request and wires the player and button listeners. Any exception silently
     * skips the rest, but observeDownloads still runs at the end.
     */
    private void setupVideoScreen() {
        try {
            database = new BookmarkDatabase(this);
            // The video arrives as a Serializable extra under the key array. If it is missing, the
            // next dereference throws and the outer catch skips the whole setup.
            currentVideo = (VideoItem) getIntent().getSerializableExtra("array");
            try {
                String vidurl = getFileName(currentVideo.getVideourl());
                // The file name is the video's name plus the URL's extension: a name of Happy_Day
                // and a URL ending in /clip.mp4 give Happy_Day.mp4. File.getName keeps only the
                // last path segment of the name. A URL file name without a dot makes substring(-1)
                // throw, leaving videoFileName unchanged.
                this.videoFileName = new File(currentVideo.getName()).getName() + vidurl.substring(vidurl.lastIndexOf("."));
            } catch (Exception e) {
            }
            this.shareHelper = new ShareHelper(this);
            // Two rows that scroll sideways, because the span count applies across the horizontal
            // axis.
            GridLayoutManager gridLayout = new GridLayoutManager(this, 2, GridLayoutManager.HORIZONTAL, false);
            this.relatedRecycler.setHasFixedSize(true);
            this.linearLayoutManager = new LinearLayoutManager(this);
            this.relatedRecycler.setLayoutManager(gridLayout);
            // The adapter gets the same list instance that fetchRelatedVideos fills later.
            this.relatedAdapter = new RelatedVideoAdapter(this, this.relatedVideos);
            this.relatedRecycler.setAdapter(this.relatedAdapter);
            // The status-bar colour can only be set from Lollipop on. Older versions keep the
            // theme's bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.dark));
            }
            // This first call sets playingLocal before any tap can happen. The call is repeated
            // once all listeners are wired.
            updateDownloadButtons(this.downloadButton, this.downloadCompleteIcon);
            // Underscores in names stand for spaces in the displayed title.
            this.videoNameText.setText(currentVideo.getName().replace("_", " "));
            // The spinner shows only when a network is up. fetchRelatedVideos hides it when a
            // response arrives.
            if (isNetworkAvailable()) {
                this.relatedProgressBar.setVisibility(View.VISIBLE);
            } else {
                this.relatedProgressBar.setVisibility(View.GONE);
            }
            // Related videos are requested by the current video's URL-encoded tag and its id.
            fetchRelatedVideos("http://videoapi.example/videostatus/api/api.php?req=relatedstatus&tag=" + Uri.encode(currentVideo.getTag()) + "&id=" + currentVideo.getId());
            // Spaces in the image URL are escaped by hand. The same placeholder image covers both
            // loading and failure.
            Picasso.with(this).load(currentVideo.getImgurl().replace(" ", "%20")).placeholder(R.drawable.bg_default_album_art_empity).error(R.drawable.bg_default_album_art_empity).into(this.thumbImage);
            // Play tap: shows an interstitial when the helper says one is due, then either plays
            // the saved file or streams the remote URL.
            this.playIcon.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    adHelper.showAdIfDue(preferences);
                    // Local playback skips the view event that streaming posts.
                    if (playingLocal) {
                        if (videoView.isPlaying()) {
                            videoView.pause();
                        }
                        // reset releases whatever was loaded before, so the new URI starts fresh.
                        // Hiding the thumbnail and play icon reveals the player.
                        videoView.reset();
                        thumbImage.setVisibility(View.GONE);
                        playIcon.setVisibility(View.GONE);
                        videoView.setVisibility(View.VISIBLE);
                            // The saved copy's full path under Video/VideoStatus on external
                            // storage, with spaces escaped the same way as in remote URLs.
                            videoView.setVideoURI(Uri.parse(new File(new File(Environment.getExternalStorageDirectory(),"Video/VideoStatus/" + videoFileName).toString()).toString().replace(" ", "%20")));
                            videoView.setMeasureBasedOnAspectRatioEnabled(true);
                            videoView.setScaleType(ScaleType.FIT_CENTER);
                            // Playback starts only after preparation completes, so the tap itself
                            // returns at once.
                            videoView.setOnPreparedListener(new OnPreparedListener() {
                                @Override
                                public void onPrepared() {
                                    videoView.start();
                                }
                            });
                            return;

                    }
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    }

                    // Reports a view to the server only for streamed plays.
                    postStatusEvent("http://videoapi.example/videostatus/api/api.php?req=viewstatus&id=" + currentVideo.getId());
                    videoView.reset();
                    thumbImage.setVisibility(View.GONE);
                    playIcon.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    videoView.setVideoURI(Uri.parse(currentVideo.getVideourl().replace(" ", "%20")));
                    videoView.setMeasureBasedOnAspectRatioEnabled(true);
                    videoView.setScaleType(ScaleType.FIT_CENTER);
                    videoView.setOnPreparedListener(new OnPreparedListener() {
                        @Override
                        public void onPrepared() {
                            videoView.start();
                        }
                    });
                }
            });
            // On any playback error this shows a toast, leaves through onBackPressed and restores
            // the thumbnail state. Exceptions thrown while doing so are swallowed.
            this.videoView.setOnErrorListener(new OnErrorListener() {
                @Override
                public boolean onError(Exception e) {
                    try {
                        System.out.println("ERROR==" + e.toString());
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Failed to play video", Toast.LENGTH_SHORT).show();
                        onBackPressed();
                        thumbImage.setVisibility(View.VISIBLE);
                        playIcon.setVisibility(View.VISIBLE);
                        videoView.setVisibility(View.INVISIBLE);
                    } catch (Exception e2) {
                    }
                    return false;
                }
            });
            // When a video ends, the screen goes back to its thumbnail and play icon, ready for
            // another tap.
            this.videoView.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion() {
                    thumbImage.setVisibility(View.VISIBLE);
                    playIcon.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.INVISIBLE);
                }
            });
            // Full-screen button: forces the opposite of the current orientation, so portrait
            // requests landscape and landscape requests portrait. An undefined orientation does
            // nothing.
            this.videoView.getVideoControls().setOnScreenChangeClickListener(new OnClickListener() {
                public void onClick(View v) {
                    switch (VideoPlayActivity.this.getResources().getConfiguration().orientation) {
                        case Configuration.ORIENTATION_PORTRAIT:
                            VideoPlayActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            return;
                        case Configuration.ORIENTATION_LANDSCAPE:
                            VideoPlayActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            return;
                        default:
                            return;
                    }
                }
            });
            // Watches the device angle and releases a forced orientation once the device actually
            // turns. It acts only when the reading crosses between the portrait and non-portrait
            // ranges, which is tracked in orientationState. For example, with the state at 1, a
            // reading of 90 sets it to 0 and requests SCREEN_ORIENTATION_USER, while further
            // readings of 100 or 120 return early.
            orientationEventListener = new OrientationEventListener(getApplicationContext()) {
                public void onOrientationChanged(int orientation) {
                    boolean isPortraitAngle = VideoPlayActivity.this.isPortraitAngle(orientation);
                    int i;
                    if (!isPortraitAngle && VideoPlayActivity.this.orientationState == 1) {
                        i = 0;
                    } else if (isPortraitAngle && VideoPlayActivity.this.orientationState == 0) {
                        i = 1;
                    } else {
                        return;
                    }
                    VideoPlayActivity.this.orientationState = i;
                    // SCREEN_ORIENTATION_USER hands rotation back to the user's setting, undoing
                    // the fixed orientation the full-screen button requested.
                    VideoPlayActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
            };
            // On devices without a usable sensor the listener is never enabled, so only the
            // full-screen button changes orientation there.
            if (orientationEventListener.canDetectOrientation()) {
                orientationEventListener.enable();
            }
            // Tapping the thumbnail image does exactly what the play icon does.
            findViewById(R.id.imageView_videoThumb).setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    adHelper.showAdIfDue(preferences);
                    if (playingLocal) {
                        if (videoView.isPlaying()) {
                            videoView.pause();
                        }
                        videoView.reset();
                        thumbImage.setVisibility(View.GONE);
                        playIcon.setVisibility(View.GONE);
                        videoView.setVisibility(View.VISIBLE);
                            videoView.setVideoURI(Uri.parse(new File(new File(Environment.getExternalStorageDirectory(),"Video/VideoStatus/" + videoFileName).toString()).toString().replace(" ", "%20")));
                            videoView.setMeasureBasedOnAspectRatioEnabled(true);
                            videoView.setScaleType(ScaleType.FIT_CENTER);
                            videoView.setOnPreparedListener(new OnPreparedListener() {
                                @Override
                                public void onPrepared() {
                                    videoView.start();
                                }
                            });
                            return;

                    }
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    }

                    postStatusEvent("http://videoapi.example/videostatus/api/api.php?req=viewstatus&id=" + currentVideo.getId());
                    videoView.reset();
                    thumbImage.setVisibility(View.GONE);
                    playIcon.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    videoView.setVideoURI(Uri.parse(currentVideo.getVideourl().replace(" ", "%20")));
                    videoView.setMeasureBasedOnAspectRatioEnabled(true);
                    videoView.setScaleType(ScaleType.FIT_CENTER);
                    videoView.setOnPreparedListener(new OnPreparedListener() {
                        @Override
                        public void onPrepared() {
                            videoView.start();
                        }
                    });
                }
            });
            // Share tap: needs write permission, then shares the saved file or, if there is none
            // yet, downloads it first and shares on completion.
            this.shareButton.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    adHelper.showAdIfDue(preferences);
                    // Without permission, the request is made with code 3 and the tap ends. The
                    // user must tap again after granting, because onRequestPermissionsResult does
                    // not resume the action.
                    if (ContextCompat.checkSelfPermission(VideoPlayActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(VideoPlayActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 3);
                        return;
                    }
                    // ShareHelper.share runs on every permitted tap, before the saved-file check.
                    VideoPlayActivity.this.shareHelper.share(VideoPlayActivity.this.currentVideo);
                    postStatusEvent("http://videoapi.example/videostatus/api/api.php?req=sharestatus&id=" + VideoPlayActivity.this.currentVideo.getId());
                    if (ContextCompat.checkSelfPermission(VideoPlayActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(VideoPlayActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 3);
                    } else if (FileUtils.fileExists(VideoPlayActivity.this.videoFileName)) {
                        VideoPlayActivity.this.shareHelper.shareFile(FileUtils.getFile(VideoPlayActivity.this.videoFileName));
                    } else {
                        // Marks that the finished download should be shared. onDownloadComplete
                        // reads this marker.
                        VideoPlayActivity.this.shareTarget = "whatsapp";
                        // The download is keyed by video id, so progress and completion callbacks
                        // can be matched against currentVideo.
                        DownloadHelper.getInstance().startDownload(VideoPlayActivity.this, VideoPlayActivity.this.currentVideo.getId(), VideoPlayActivity.this.currentVideo.getVideourl().replace(" ", "%20"), VideoPlayActivity.this.videoFileName, VideoPlayActivity.this.currentVideo);
                    }
                }
            });
            // Download tap: needs write permission and reports a download event. It starts a
            // download only when no copy exists and a network is available.
            this.downloadButton.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    if (ContextCompat.checkSelfPermission(VideoPlayActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(VideoPlayActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 3);
                        return;
                    }
                    postStatusEvent("http://videoapi.example/videostatus/api/api.php?req=downlodsstatus&id=" + VideoPlayActivity.this.currentVideo.getId());
                    VideoPlayActivity.this.shareHelper.share(VideoPlayActivity.this.currentVideo);
                    if (!FileUtils.fileExists(VideoPlayActivity.this.videoFileName)) {
                        if (VideoPlayActivity.this.isNetworkAvailable()) {
                            // Swaps the share and download row for the progress row before the
                            // first progress callback arrives.
                            VideoPlayActivity.this.progressLayout.setVisibility(View.VISIBLE);
                            VideoPlayActivity.this.shareDownloadLayout.setVisibility(View.GONE);
                            DownloadHelper.getInstance().startDownload(VideoPlayActivity.this, VideoPlayActivity.this.currentVideo.getId(), VideoPlayActivity.this.currentVideo.getVideourl().replace(" ", "%20"), VideoPlayActivity.this.videoFileName, VideoPlayActivity.this.currentVideo);
                        } else {
                            Toast.makeText(VideoPlayActivity.this, "No Network Present", Toast.LENGTH_LONG).show();
                        }
                    }
                    // This toast appears on every permitted tap, including when the file already
                    // exists or no network is present.
                    Toast.makeText(VideoPlayActivity.this, "Download Process", Toast.LENGTH_SHORT).show();
                }
            });
            // Opens the saved copy in an external player through a FileProvider content URI,
            // granting the receiving app read access.
            this.downloadCompleteIcon.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    try {

                        Intent intent = new Intent();
                        // getUriForFile throws IllegalArgumentException when the path lies outside
                        // the provider's configured roots. The outer catch swallows that, and the
                        // tap does nothing.
                        Uri videoUri = FileProvider.getUriForFile(getApplicationContext(), "com.videostatus.ajs.provider", new File(new File(Environment.getExternalStorageDirectory(), "Video/VideoStatus/" + videoFileName).toString()));
                        intent.setAction("android.intent.action.VIEW");
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(videoUri, "video/mp4");
                        try {
                            VideoPlayActivity.this.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(VideoPlayActivity.this, "No any suitable app found to play video", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e2) {
                    }
                }
            });
            // Re-checks the saved copy after all wiring, so the buttons reflect the file as it
            // stands at the end of setup.
            updateDownloadButtons(this.downloadButton, this.downloadCompleteIcon);
        } catch (Exception e3) {
        }
        // Registered outside the try, so download updates are still observed when setup fails
        // partway.
        observeDownloads();
    }

    /**
     * Rebuilds the screen for the currentVideo just chosen in the related grid. Unlike
     * setupVideoScreen, it does not read the intent. It repeats the same steps, replaces every
     * click listener, and starts a new related-videos request that refills the shared list in
     * place.
     */
    private void loadSelectedVideo() {
        try {
            // A new database helper replaces the previous one each time an item is picked.
            database = new BookmarkDatabase(this);
            try {
                String vidurl = getFileName(currentVideo.getVideourl());
                // Same derivation as the first setup. If it throws, videoFileName still holds the
                // previous video's name.
                this.videoFileName = new File(currentVideo.getName()).getName() + vidurl.substring(vidurl.lastIndexOf("."));
            } catch (Exception e) {
            }
            this.shareHelper = new ShareHelper(this);
            // The grid gets a fresh layout manager and adapter over the same relatedVideos list.
            GridLayoutManager gridLayout = new GridLayoutManager(this, 2, GridLayoutManager.HORIZONTAL, false);
            this.relatedRecycler.setHasFixedSize(true);
            this.linearLayoutManager = new LinearLayoutManager(this);
            this.relatedRecycler.setLayoutManager(gridLayout);
            this.relatedAdapter = new RelatedVideoAdapter(this, this.relatedVideos);
            this.relatedRecycler.setAdapter(this.relatedAdapter);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.dark));
            }
            // If the saved copy exists, this sets playingLocal to true. Otherwise the value set by
            // the related-item click stands.
            updateDownloadButtons(this.downloadButton, this.downloadCompleteIcon);
            this.videoNameText.setText(currentVideo.getName().replace("_", " "));
            if (isNetworkAvailable()) {
                this.relatedProgressBar.setVisibility(View.VISIBLE);
            } else {
                this.relatedProgressBar.setVisibility(View.GONE);
            }
            // The related list is reloaded for the new video's tag, so the grid changes after each
            // pick.
            fetchRelatedVideos("http://videoapi.example/videostatus/api/api.php?req=relatedstatus&tag=" + Uri.encode(currentVideo.getTag()) + "&id=" + currentVideo.getId());
            Picasso.with(this).load(currentVideo.getImgurl().replace(" ", "%20")).placeholder(R.drawable.bg_default_album_art_empity).error(R.drawable.bg_default_album_art_empity).into(this.thumbImage);
            // Same play-tap logic as the first setup, now reading the new currentVideo.
            this.playIcon.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    adHelper.showAdIfDue(preferences);
                    if (playingLocal) {
                        if (videoView.isPlaying()) {
                            videoView.pause();
                        }
                        videoView.reset();
                        thumbImage.setVisibility(View.GONE);
                        playIcon.setVisibility(View.GONE);
                        videoView.setVisibility(View.VISIBLE);
                            videoView.setVideoURI(Uri.parse(new File(new File(Environment.getExternalStorageDirectory(),"Video/VideoStatus/" + videoFileName).toString()).toString().replace(" ", "%20")));
                            videoView.setMeasureBasedOnAspectRatioEnabled(true);
                            videoView.setScaleType(ScaleType.FIT_CENTER);
                            videoView.setOnPreparedListener(new OnPreparedListener() {
                                @Override
                                public void onPrepared() {
                                    videoView.start();
                                }
                            });
                            return;

                    }
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    }

                    postStatusEvent("http://videoapi.example/videostatus/api/api.php?req=viewstatus&id=" + currentVideo.getId());
                    videoView.reset();
                    thumbImage.setVisibility(View.GONE);
                    playIcon.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    videoView.setVideoURI(Uri.parse(currentVideo.getVideourl().replace(" ", "%20")));
                    videoView.setMeasureBasedOnAspectRatioEnabled(true);
                    videoView.setScaleType(ScaleType.FIT_CENTER);
                    videoView.setOnPreparedListener(new OnPreparedListener() {
                        @Override
                        public void onPrepared() {
                            videoView.start();
                        }
                    });
                }
            });
            // Same error handling as the first setup, without the console print.
            this.videoView.setOnErrorListener(new OnErrorListener() {
                @Override
                public boolean onError(Exception e) {
                    try {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Failed to play video", Toast.LENGTH_SHORT).show();
                        onBackPressed();
                        thumbImage.setVisibility(View.VISIBLE);
                        playIcon.setVisibility(View.VISIBLE);
                        videoView.setVisibility(View.INVISIBLE);
                    } catch (Exception e2) {
                    }
                    return false;
                }
            });
            // Replaces the earlier completion listener with an identical one.
            this.videoView.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion() {
                    thumbImage.setVisibility(View.VISIBLE);
                    playIcon.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.INVISIBLE);
                }
            });
            // The same full-screen toggle, registered again on the same controls.
            this.videoView.getVideoControls().setOnScreenChangeClickListener(new OnClickListener() {
                public void onClick(View v) {
                    switch (VideoPlayActivity.this.getResources().getConfiguration().orientation) {
                        case Configuration.ORIENTATION_PORTRAIT:
                            VideoPlayActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            return;
                        case Configuration.ORIENTATION_LANDSCAPE:
                            VideoPlayActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            return;
                        default:
                            return;
                    }
                }
            });
            // The previous orientation listener is disabled before a new one is created, so only
            // one keeps receiving sensor callbacks.
            if (orientationEventListener != null) {
                orientationEventListener.disable();
            }
            // A fresh listener with the same portrait/non-portrait logic. orientationState carries
            // over from before.
            orientationEventListener = new OrientationEventListener(getApplicationContext()) {
                public void onOrientationChanged(int orientation) {
                    boolean isPortraitAngle = VideoPlayActivity.this.isPortraitAngle(orientation);
                    int i;
                    if (!isPortraitAngle && VideoPlayActivity.this.orientationState == 1) {
                        i = 0;
                    } else if (isPortraitAngle && VideoPlayActivity.this.orientationState == 0) {
                        i = 1;
                    } else {
                        return;
                    }
                    VideoPlayActivity.this.orientationState = i;
                    VideoPlayActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
            };
            if (orientationEventListener.canDetectOrientation()) {
                orientationEventListener.enable();
            }
            // Here too, tapping the thumbnail does the same as the play icon.
            findViewById(R.id.imageView_videoThumb).setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    adHelper.showAdIfDue(preferences);
                    if (playingLocal) {
                        if (videoView.isPlaying()) {
                            videoView.pause();
                        }
                        videoView.reset();
                        thumbImage.setVisibility(View.GONE);
                        playIcon.setVisibility(View.GONE);
                        videoView.setVisibility(View.VISIBLE);
                            videoView.setVideoURI(Uri.parse(new File(new File(Environment.getExternalStorageDirectory(),"Video/VideoStatus/" + videoFileName).toString()).toString().replace(" ", "%20")));
                            videoView.setMeasureBasedOnAspectRatioEnabled(true);
                            videoView.setScaleType(ScaleType.FIT_CENTER);
                            videoView.setOnPreparedListener(new OnPreparedListener() {
                                @Override
                                public void onPrepared() {
                                    videoView.start();
                                }
                            });
                            return;

                    }
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    }

                    postStatusEvent("http://videoapi.example/videostatus/api/api.php?req=viewstatus&id=" + currentVideo.getId());
                    videoView.reset();
                    thumbImage.setVisibility(View.GONE);
                    playIcon.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    videoView.setVideoURI(Uri.parse(currentVideo.getVideourl().replace(" ", "%20")));
                    videoView.setMeasureBasedOnAspectRatioEnabled(true);
                    videoView.setScaleType(ScaleType.FIT_CENTER);
                    videoView.setOnPreparedListener(new OnPreparedListener() {
                        @Override
                        public void onPrepared() {
                            videoView.start();
                        }
                    });
                }
            });
            // Same share flow as the first setup, for the newly selected video.
            this.shareButton.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    adHelper.showAdIfDue(preferences);

                    if (ContextCompat.checkSelfPermission(VideoPlayActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(VideoPlayActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 3);
                        return;
                    }
                    VideoPlayActivity.this.shareHelper.share(VideoPlayActivity.this.currentVideo);
                    postStatusEvent("http://videoapi.example/videostatus/api/api.php?req=sharestatus&id=" + VideoPlayActivity.this.currentVideo.getId());

                    if (ContextCompat.checkSelfPermission(VideoPlayActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(VideoPlayActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 3);
                    } else if (FileUtils.fileExists(VideoPlayActivity.this.videoFileName)) {
                        VideoPlayActivity.this.shareHelper.shareFile(FileUtils.getFile(VideoPlayActivity.this.videoFileName));
                    } else {
                        VideoPlayActivity.this.shareTarget = "whatsapp";
                        DownloadHelper.getInstance().startDownload(VideoPlayActivity.this, VideoPlayActivity.this.currentVideo.getId(), VideoPlayActivity.this.currentVideo.getVideourl().replace(" ", "%20"), VideoPlayActivity.this.videoFileName, VideoPlayActivity.this.currentVideo);
                    }
                }
            });
            // Same download flow, for the newly selected video.
            this.downloadButton.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    if (ContextCompat.checkSelfPermission(VideoPlayActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(VideoPlayActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 3);
                        return;
                    }

                    postStatusEvent("http://videoapi.example/videostatus/api/api.php?req=downlodsstatus&id=" + VideoPlayActivity.this.currentVideo.getId());
                    VideoPlayActivity.this.shareHelper.share(VideoPlayActivity.this.currentVideo);
                    if (!FileUtils.fileExists(VideoPlayActivity.this.videoFileName)) {
                        if (VideoPlayActivity.this.isNetworkAvailable()) {
                            VideoPlayActivity.this.progressLayout.setVisibility(View.VISIBLE);
                            VideoPlayActivity.this.shareDownloadLayout.setVisibility(View.GONE);
                            DownloadHelper.getInstance().startDownload(VideoPlayActivity.this, VideoPlayActivity.this.currentVideo.getId(), VideoPlayActivity.this.currentVideo.getVideourl().replace(" ", "%20"), VideoPlayActivity.this.videoFileName, VideoPlayActivity.this.currentVideo);
                        } else {
                            Toast.makeText(VideoPlayActivity.this, "No Network Present", Toast.LENGTH_LONG).show();
                        }
                    }
                    Toast.makeText(VideoPlayActivity.this, "Download Process", Toast.LENGTH_SHORT).show();
                }
            });
            this.downloadCompleteIcon.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    try {
                        // Unlike the first setup, opening the saved copy here may also show an
                        // interstitial first.
                        adHelper.showAdIfDue(preferences);
                        Intent intent = new Intent();
                        Uri videoUri = FileProvider.getUriForFile(getApplicationContext(), "com.videostatus.ajs.provider", new File(new File(Environment.getExternalStorageDirectory(), "Video/VideoStatus/" + videoFileName).toString()));
                        intent.setAction("android.intent.action.VIEW");
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(videoUri, "video/mp4");
                        try {
                            VideoPlayActivity.this.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(VideoPlayActivity.this, "No any suitable app found to play video", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e2) {
                    }
                }
            });
            // Final re-check of the saved copy for the new video.
            updateDownloadButtons(this.downloadButton, this.downloadCompleteIcon);
        } catch (Exception e3) {
        }
        // Re-registers the download listener. It reads currentVideo when a callback arrives, so
        // events for the previous video are now ignored.
        observeDownloads();
    }

    /**
     * Reports a network whenever the system has an active default network, since a null
     * NetworkInfo means there is none. It does not check the connection state.
     */
    private boolean isNetworkAvailable() {
        return ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
    }

    /**
     * Fields are reset here as well as at their declarations. relatedVideos must exist before
     * setupVideoScreen hands it to the adapter.
     */
    public VideoPlayActivity() {
        this.videoFileName = "";
        this.shareTarget = "";
        this.playingLocal = false;
        this.relatedVideos = new ArrayList<>();
    }

    /**
     * Returns the last path segment of a URL, for example clip.mp4 from a/b/clip.mp4. URLs of four
     * characters or fewer give an empty string, and a URL without a slash comes back whole because
     * lastIndexOf gives -1. A null URL throws NullPointerException from length(), which sits
     * outside the try.
     */
    String getFileName(String url) {
        if (url.length() > 4) {
            try {
                return url.substring(url.lastIndexOf('/') + 1);
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }

    /**
     * Download progress, failure and success reach this screen through the DownloadHelper listener
     * registered in observeDownloads. These DownloadListener callbacks are left empty.
     */
    @Override
    public void onFailure(int downloadId, int statusCode, String errMsg) {
    }

    @Override
    public void onProgress(int downloadId, long bytesWritten, long totalBytes, int progress) {
    }

    /**
     * Chooses between the download button and the done icon based on whether the saved copy
     * exists. If it does, playingLocal becomes true and the video is saved to the bookmark
     * database on every call. If not, only the buttons change. Nothing changes when the URL yields
     * no file name, and any exception, such as a null currentVideo, is swallowed.
     */
    void updateDownloadButtons(ImageView download, ImageView complete) {
        try {
            if (!getFileName(this.currentVideo.getVideourl()).equals("")) {
                if (FileUtils.fileExists(this.videoFileName)) {
                    complete.setVisibility(View.VISIBLE);
                    download.setVisibility(View.INVISIBLE);
                    this.playingLocal = true;
                    this.database.saveVideo(this.currentVideo);
                    return;
                }
                complete.setVisibility(View.INVISIBLE);
                download.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Loads related videos from url and replaces the grid's contents. The request runs only when
     * AppUtils reports a connection. On callback, each entry of the response's data array becomes
     * a VideoItem, and the list is shuffled before the adapter is notified. Any exception while
     * starting the request is swallowed.
     */
    public void fetchRelatedVideos(String url) {
        try {
            if (url != "") {
                AppUtils.getInstance().logDebug("Restorent", url);
                if (AppUtils.getInstance().isNetworkConnected(this)) {
                    // The spinner is shown only when the activity's own network check also passes.
                    if (isNetworkAvailable()) {
                        this.relatedProgressBar.setVisibility(View.VISIBLE);
                    }
                    ApiClient2.getInstance().get(url, new ResponseCallback() {
                        @Override
                        public void onResponse(int statusCode, Header[] headers, String response) {
                            // The spinner is hidden as soon as any response arrives, before
                            // parsing.
                            relatedProgressBar.setVisibility(View.GONE);
                            AppUtils.getInstance().logDebug("Res ", response.toString());
                            // An empty body leaves the grid unchanged.
                            if (!"".equals(response.toString())) {
                                try {
                                    JSONObject res = new JSONObject(response);
                                    // A response without data leaves the previous related list on
                                    // screen.
                                    if (res.has("data")) {
                                        JSONArray dataArray = new JSONArray();
                                        if (res.has("data")) {
                                            dataArray = res.getJSONArray("data");
                                        }
                                        ArrayList<VideoItem> list = new ArrayList<>();
                                        // Each field defaults to an empty string when its key is
                                        // absent, so a partial entry still yields a VideoItem. An
                                        // entry that is not an object throws JSONException, which
                                        // aborts the whole parse before the list is cleared, so
                                        // the grid stays as it was.
                                        for (int j = 0; j < dataArray.length(); j++) {
                                            VideoItem videoItem = new VideoItem();
                                            JSONObject object = dataArray.getJSONObject(j);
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
                                            if (object.has("id")) {
                                                id = object.getString("id");
                                            }
                                            if (object.has("name")) {
                                                name = object.getString("name");
                                            }
                                            if (object.has("imgurl")) {
                                                imgurl = object.getString("imgurl");
                                            }
                                            if (object.has("videourl")) {
                                                videourl = object.getString("videourl");
                                            }
                                            if (object.has("tag")) {
                                                tag = object.getString("tag");
                                            }
                                            if (object.has("downloads")) {
                                                downloads = object.getString("downloads");
                                            }
                                            if (object.has("view")) {
                                                view = object.getString("view");
                                            }
                                            if (object.has("share")) {
                                                share = object.getString("share");
                                            }
                                            if (object.has("status")) {
                                                status = object.getString("status");
                                            }
                                            if (object.has("datetime")) {
                                                datetime = object.getString("datetime");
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
                                            list.add(videoItem);
                                        }
                                        // The list is cleared and refilled in place because the
                                        // adapter holds this very object.
                                        VideoPlayActivity.this.relatedVideos.clear();
                                        VideoPlayActivity.this.relatedVideos.addAll(list);
                                        // Shuffling gives a different order on each load, for
                                        // example after picking a related item.
                                        Collections.shuffle(VideoPlayActivity.this.relatedVideos);
                                        VideoPlayActivity.this.relatedAdapter.notifyDataSetChanged();
                                        // An empty data array hides the spinner and tells the user
                                        // there is nothing related.
                                        if (VideoPlayActivity.this.relatedVideos.isEmpty()) {
                                            VideoPlayActivity.this.relatedProgressBar.setVisibility(View.GONE);
                                            Toast.makeText(VideoPlayActivity.this, "No any related videos", Toast.LENGTH_SHORT).show();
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
        } catch (Exception e2) {
        }
    }

    @Override
    public void onSuccess(int downloadId) {
    }

    /**
     * Sends a fire-and-forget event, such as a view, share or download, to the given URL when
     * AppUtils reports a connection. The response is logged and read for a sucess key, whose value
     * is not used. A missing key only prints a stack trace, and exceptions while starting the
     * request are swallowed.
     */
    public void postStatusEvent(String url){
        try {
            if (url != "") {
                AppUtils.getInstance().logDebug("REGISTER", url);
                if (AppUtils.getInstance().isNetworkConnected(this)) {
                    ApiClient.getInstance().requestJson(url, new ApiCallback() {

                        @Override
                        public void onResponse(int statusCode, Header[] headers, JSONObject response) {

                            AppUtils.getInstance().logDebug("Res ", "Data" + response.toString());
                            if (response.toString() != "") {
                                try {
                                    response.getString("sucess");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception e2) {
        }
    }

    /**
     * Makes this activity DownloadHelper's single static listener and keeps it in
     * downloadObserver. setupVideoScreen, loadSelectedVideo and onResume all call it. Each call
     * replaces whatever listener was set before, so the activity that most recently resumed or
     * refreshed receives the events.
     */
    void observeDownloads() {
        DownloadHelper.getInstance();
        DownloadHelper.setListener(downloadObserver = new DownloadHelper.DownloadListener() {
            public void onDownloadComplete(String videoId, String message) {
                // Completion for another video id is ignored. This matters when a download started
                // before a related item was picked.
                if (videoId.equals(VideoPlayActivity.this.currentVideo.getId())) {
                    // The same Video/VideoStatus path that the player and the cancel button use.
                    File path = new File(Environment.getExternalStorageDirectory().getPath() + "/Video/VideoStatus/" + VideoPlayActivity.this.videoFileName);
                    new FileSaver(VideoPlayActivity.this, path);
                    // Asks the media scanner to index the new file so gallery and player apps can
                    // see it.
                    MediaScannerConnection.scanFile(VideoPlayActivity.this, new String[]{path.toString()}, null, null);
                    // Flips the buttons to the done state, which also sets playingLocal, then
                    // restores the share and download row.
                    VideoPlayActivity.this.updateDownloadButtons(VideoPlayActivity.this.downloadButton, VideoPlayActivity.this.downloadCompleteIcon);
                    VideoPlayActivity.this.progressLayout.setVisibility(View.GONE);
                    VideoPlayActivity.this.shareDownloadLayout.setVisibility(View.VISIBLE);
                    // If no file was written, nothing is shared.
                    if (!path.exists()) {
                        return;
                    }
                    // Only a download started from the share button shares the file automatically.
                    if (VideoPlayActivity.this.shareTarget.equals("whatsapp")) {
                        VideoPlayActivity.this.shareHelper.shareFile(FileUtils.getFile(VideoPlayActivity.this.videoFileName));
                    }
                }
            }

            public void onDownloadProgress(String videoId, String url, int progress) {
                // progress is treated as a percentage, since the bar's maximum is fixed at 100.
                // Every update forces the progress row visible.
                if (videoId.equals(VideoPlayActivity.this.currentVideo.getId())) {
                    VideoPlayActivity.this.progressLayout.setVisibility(View.VISIBLE);
                    VideoPlayActivity.this.shareDownloadLayout.setVisibility(View.GONE);
                    VideoPlayActivity.this.downloadProgressBar.setMax(100);
                    VideoPlayActivity.this.downloadProgressBar.setProgress(progress);
                    VideoPlayActivity.this.downloadProgressBar.getProgress();
                }
            }
        });
    }

    /**
     * Adjusts the player area on orientation changes the activity receives itself. Portrait shows
     * the action bar, leaves full screen and sizes the header to a widescreen-like height.
     * Landscape hides the bar and lets the header fill the screen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("myOri", "" + newConfig.orientation);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getSupportActionBar().show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            LinearLayout.LayoutParams videoPlayerlayoutParams = (LinearLayout.LayoutParams) this.layoutHeader.getLayoutParams();
            // The height is the screen width divided by 1.78. On a 1080-pixel-wide screen that is
            // 606 pixels after truncation.
            videoPlayerlayoutParams.height = (int) (metrics.widthPixels / 1.78d);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getSupportActionBar().hide();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            LinearLayout.LayoutParams videoPlayerlayoutParams = (LinearLayout.LayoutParams) this.layoutHeader.getLayoutParams();
            // In landscape the header takes both the full width and the full height.
            videoPlayerlayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            videoPlayerlayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * Sets up the layout and toolbar and starts the native ad. It then creates the interstitial
     * helper, binds the views and runs setupVideoScreen. bindViews has to come first because
     * setupVideoScreen reads the view fields. Any exception in that sequence is printed, and the
     * screen stays partly wired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_play_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        loadNativeAd();
        // getPreferences returns a preferences file private to this activity.
        preferences = getPreferences(Context.MODE_PRIVATE);
        try {
            adHelper = new InterstitialAdHelper(getApplicationContext() );
            ActionBar actionBar = getSupportActionBar();
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The toolbar's up arrow closes the screen rather than navigating to a parent.
            toolbar.setNavigationOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    VideoPlayActivity.this.finish();
                }
            });
            bindViews();
            setupVideoScreen();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops orientation callbacks. The download listener is removed only if it is still this
     * activity's, so a newer instance that registered since keeps its own.
     */
    @Override
    protected void onDestroy() {
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
        if (DownloadHelper.listener == downloadObserver) {
            DownloadHelper.setListener(null);
        }
        super.onDestroy();
    }

    /**
     * Request code 3 covers every write-permission request on this screen. A grant does nothing
     * further, so the original tap must be repeated. A denial, or an empty result from a cancelled
     * request, shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                Toast.makeText(this, "We Need Permission to this action", Toast.LENGTH_SHORT).show();
                return;
            default:
                return;
        }
    }

    /**
     * Re-registers the download listener on return, since another instance may have replaced
     * DownloadHelper's static listener in the meantime.
     */
    @Override
    protected void onResume() {
        super.onResume();
        observeDownloads();
    }

    /**
     * Adapter for the related-videos grid. As an inner class, its item clicks reach the activity's
     * player, ad helper, currentVideo and loadSelectedVideo directly. It reads the list it was
     * given by reference and never copies it.
     */
    public class RelatedVideoAdapter extends RecyclerView.Adapter {
        Activity activity;
        private final int progressViewType;
        private final int videoViewType;
        private ArrayList<VideoItem> videos;

        public class BaseViewHolder extends RecyclerView.ViewHolder {
            public BaseViewHolder(View itemView) {
                super(itemView);
            }
        }

        public class VideoViewHolder extends BaseViewHolder {
            public TextView nameText;
            ImageView thumbImage;
            LinearLayout itemLayout;

            public VideoViewHolder(View itemView) {
                super(itemView);
                this.nameText = (TextView) itemView.findViewById(R.id.video_txtVideoName);
                this.thumbImage = (ImageView) itemView.findViewById(R.id.video_ThumbVideo);
                this.itemLayout = (LinearLayout) itemView.findViewById(R.id.linearlayout_ItemClicked);
            }
        }

        public class ProgressViewHolder extends BaseViewHolder {
            public ProgressBar progressBar;

            public ProgressViewHolder(View ItemView) {
                super(ItemView);
                this.progressBar = (ProgressBar) ItemView.findViewById(R.id.progressBar);
            }
        }

        /**
         * View type 0 inflates a progress row and type 1 a video tile. Any other type returns
         * null.
         */
        public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {


            switch (viewType) {
                case 0:
                    return new ProgressViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.screen_progress2, parent, false));
                case 1:
                    return new VideoViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.video_releted_grid_item, parent, false));
                default:
                    break;
            }
            return null;
        }

        public RelatedVideoAdapter(Context context, ArrayList<VideoItem> videos) {
            this.videoViewType = 1;
            this.progressViewType = 0;
            // The context must be an Activity, or this cast throws ClassCastException.
            this.activity = (Activity) context;
            this.videos = videos;
        }

        /**
         * Last path segment of a URL; a URL without a slash comes back whole. Unlike the
         * activity's version, there is no minimum-length rule here.
         */
        String getFileName(String url) {
            try {
                return url.substring(url.lastIndexOf('/') + 1);
            } catch (Exception e) {
                return "";
            }
        }

        /**
         * Binds only video tiles; progress rows keep their inflated state. A tile shows the name
         * with underscores as spaces and a rounded thumbnail. Its click either opens an external
         * link or switches the player to this video.
         */
        public void bindVideoItem(BaseViewHolder viewHolder, final int position) {
            if (viewHolder.getItemViewType() == 1) {
                final VideoItem video = this.videos.get(position);
                final VideoViewHolder videoViewHolder = (VideoViewHolder) viewHolder;
                videoViewHolder.nameText.setText(video.getName().replace("_", " "));
                RoundedCornerTransform transformation = new RoundedCornerTransform(15, 5);
                String imgUrl = video.getImgurl().replace(" ", "%20");
                // Loads a 200x200-prefixed variant from the same folder. For example, the image
                // URL h/img/a b.jpg becomes h/img/a%20b.jpg, then h/img/200x200_a%20b.jpg.
                Picasso.with(this.activity).load(getBaseUrl(imgUrl) + "200x200_" + getFileName(imgUrl)).placeholder(R.drawable.bg_default_album_art_empity).error(R.drawable.bg_default_album_art_empity).transform(transformation).into(videoViewHolder.thumbImage);
                videoViewHolder.itemLayout.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        adHelper.showAdIfDue(preferences);
                        // Pauses the current playback before anything else, in both branches.
                        videoView.pause();

                        // Items with status 3 are not played here. A download event is posted, and
                        // the item's tag is opened as a URI by whichever app handles VIEW, leaving
                        // currentVideo unchanged.
                        if (video.getStatus().equals("3")) {
                            postStatusEvent("http://videoapi.example/videostatus/api/api.php?req=downlodsstatus&id=" + video.getId());
                            String info = video.getTag();
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setData(Uri.parse(info));
                            activity.startActivity(intent);
                            activity.overridePendingTransition(-300, -300);
                            return;
                        }

                        // position was captured when the tile was bound, so this reads whatever
                        // item sits at that index now.
                        currentVideo = videos.get(position);

                        // This check uses the raw item name. loadSelectedVideo later sets
                        // playingLocal to true if the copy under the derived file name exists.
                        if (FileUtils.fileExists(currentVideo.getName())) {
                            playingLocal = true;
                        } else {
                            playingLocal = false;
                        }

                        // Puts the player area back into its thumbnail state. loadSelectedVideo
                        // then loads the new thumbnail and rewires the taps.
                        thumbImage.setVisibility(View.VISIBLE);
                        playIcon.setVisibility(View.VISIBLE);
                        videoView.setVisibility(View.GONE);

                        loadSelectedVideo();
                    }
                });
            }
        }

        /**
         * Returns everything up to and including the last slash, for example h/img/ from
         * h/img/a.jpg. With no slash, lastIndexOf gives -1 and the result is an empty string.
         */
        String getBaseUrl(String url) {
            try {
                return url.substring(0, url.lastIndexOf('/') + 1);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        @Override
        public int getItemCount() {
            return this.videos.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Null entries would show as progress rows, but every entry that fetchRelatedVideos
            // adds is a non-null VideoItem.
            if (this.videos.get(position) != null) {
                return 1;
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Holders always come from createItemViewHolder, so the cast to BaseViewHolder holds
            // for every non-null holder.
            bindVideoItem((BaseViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }
    }
}
