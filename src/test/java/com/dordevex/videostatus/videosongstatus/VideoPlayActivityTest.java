/*
 * Drives VideoPlayActivity under Robolectric against the local status API, covering playback,
 * related videos, promo links, download, cancel, share and opening in another player. setUp starts
 * the server once per run, grants storage writes and clears FileProvider's cached roots. Each test
 * builds a VideoItem with video(), opens the screen with open(), which keeps the controller and
 * activity for the view and click helpers, and then waits with idleUntil on the main looper.
 * Server counters are read with count() before and after an action, so assertions check the
 * increment and not an absolute value, independent of which tests ran before.
 */
package com.dordevex.videostatus.videosongstatus;

import static com.dordevex.videostatus.videosongstatus.StatusApi.idleUntil;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.dordevex.videostatus.videosongstatus.activity.VideoPlayActivity;
import com.dordevex.videostatus.videosongstatus.database.BookmarkDatabase;
import com.dordevex.videostatus.videosongstatus.model.VideoItem;
import com.dordevex.videostatus.videosongstatus.support.DownloadHelper;
import com.dordevex.videostatus.videosongstatus.support.FileUtils;
import com.downloader.manager.DownloadFetcher;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9 to 12: the video screen, download, share and open in another player. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {
    private static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final String CLIP_URL = "http://api.example/media/clip.mp4";
    /**
     * Local copy of the file the server serves at CLIP_URL, used to compare downloaded bytes.
     */
    private static final File CLIP = new File(StatusApi.DATA, "media/clip.mp4");
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<VideoPlayActivity> controller;
    private VideoPlayActivity screen;

    @Before
    public void setUp() throws Exception {
        StatusApi.start();
        // Write permission is granted by default; the download test denies it and then grants it
        // again.
        shadowOf(app).grantPermissions(WRITE);
        // Each test gets a new external storage folder, so FileProvider's cached roots from an
        // earlier test would resolve content URIs to the wrong place.
        StatusApi.clearFileProviderRoots();
    }

    @Test
    public void showsTheVideoWithItsRelatedVideosAndPlaysItsUrl() throws Exception {
        long views = count("Morning_Love", "view");
        open(video("1", "Morning_Love", "love"));
        ImageView thumb = view(R.id.imageView_videoThumb);
        // Waits for the related spinner to be hidden and for the thumbnail to be decoded into a
        // BitmapDrawable.
        idleUntil(() -> relatedLoaded() && thumb.getDrawable() instanceof BitmapDrawable);

        // The server name Morning_Love is shown with its underscore replaced by a space.
        assertEquals("Morning Love", text(view(R.id.videoname)));
        assertEquals(1, this.<ViewGroup>view(R.id.native_ad_container).getChildCount());
        assertEquals(64, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth()); // img/thumb.png
        // These are the videos tagged love, sorted by relatedNames so list order does not matter;
        // the open video does not appear among them.
        assertEquals(asList("Broken Heart", "City Lights", "First Love", "Old Friends", "Sad Song"), relatedNames());
        click(R.id.img_videoPlayIcon);
        // With no downloaded file, playback uses the remote clip URL.
        assertEquals(Uri.parse(CLIP_URL), player().getVideoUri());
        // Tapping play makes the app report a view, so the server's view count rises by exactly
        // one.
        idleUntil(() -> count("Morning_Love", "view") == views + 1);
    }

    @Test
    public void tappingARelatedVideoSwitchesToIt() throws Exception {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        // An accelerometer is added so the activity can register its orientation listener, which
        // the end of the test counts.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        open(video("2", "Rainy_Day", "sad"));
        RecyclerView related = view(R.id.recyclerViewRelated);
        idleUntil(() -> related.getChildCount() > 0);
        String name = text(related.getChildAt(0).findViewById(R.id.video_txtVideoName));
        // The shown name uses spaces; count() needs the server form with underscores.
        long views = count(name.replace(" ", "_"), "view");

        related.getChildAt(0).performClick();
        idleUntil(this::relatedLoaded);

        assertEquals(name, text(view(R.id.videoname)));
        List<String> others = new ArrayList<>(asList("Happy Birthday", "Long Road", "Rainy Day", "Summer Nights", "Sweet Dreams"));
        // The expected related list is the sad videos minus the one just opened; Rainy Day
        // reappears because it is no longer the open video.
        others.remove(name);
        assertEquals(others, relatedNames());
        click(R.id.img_videoPlayIcon);
        idleUntil(() -> count(name.replace(" ", "_"), "view") == views + 1);
        // one orientation listener at a time, and none once the screen is closed
        assertEquals(1, shadowOf(sensors).getListeners().size());
        // Destroying the activity must unregister its sensor listener.
        controller.destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void relatedPromoOpensItsLinkAndCountsADownload() throws Exception {
        long downloads = count("Promo", "downloads");
        open(video("5", "Old_Friends", "http://promo.example/page?from=status&id=12")); // the promo's tag: the promo is related
        RecyclerView related = view(R.id.recyclerViewRelated);
        idleUntil(() -> related.getChildCount() > 0);

        related.getChildAt(0).performClick();

        // A promo item opens its link with ACTION_VIEW instead of switching the screen to another
        // video.
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("http://promo.example/page?from=status&id=12"), link.getData());
        idleUntil(() -> count("Promo", "downloads") == downloads + 1);
    }

    @Test
    public void downloadAsksPermissionThenSavesTheFileAndNotifies() throws Exception {
        long downloads = count("Happy_Birthday", "downloads");
        open(video("4", "Happy_Birthday", "sad"));
        shadowOf(app).denyPermissions(WRITE);
        click(R.id.video_download);
        // With the permission denied, the first tap only requests WRITE_EXTERNAL_STORAGE.
        assertEquals(WRITE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(WRITE);
        // No permission result is delivered; once the permission is granted, the second tap starts
        // the download itself.
        click(R.id.video_download);
        idleUntil(() -> view(R.id.video_downloadcomplete).getVisibility() == View.VISIBLE);

        // The saved file must be byte for byte the clip the server holds.
        assertArrayEquals(Files.readAllBytes(CLIP.toPath()), Files.readAllBytes(file("Happy_Birthday").toPath()));
        assertEquals(100, this.<NumberProgressBar>view(R.id.progressBarDownloadNumber).getProgress());
        // The notification id is the video id, 4 here.
        Notification done = notifications().getNotification(4);
        assertEquals("Download complete", shadowOf(done).getContentText());
        // The notification's tap intent reopens this screen with the same VideoItem under the
        // "array" extra.
        Intent opens = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(VideoPlayActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("4", ((VideoItem) opens.getSerializableExtra("array")).getId());
        assertEquals("4", new BookmarkDatabase(app).getSavedVideos(app).get(0).getId());
        idleUntil(() -> count("Happy_Birthday", "downloads") == downloads + 1);
    }

    @Test
    public void cancelStopsTheDownloadAndDeletesTheFile() throws Exception {
        open(video("6", "Sweet_Dreams", "sad"));
        // Holds the transfer after its first chunk, so that the tap on cancel lands mid-download.
        DownloadFetcher http = DownloadHelper.downloadFetcher;
        CountDownLatch go = new CountDownLatch(1);
        CountDownLatch ended = new CountDownLatch(1);
        // After each progress callback the fetch thread blocks on go, for at most five seconds;
        // ended is counted down once fetch returns.
        DownloadHelper.downloadFetcher = (request, progress) -> {
            int status = http.fetch(request, (done, total) -> {
                progress.onProgress(done, total);
                await(go);
            });
            ended.countDown();
            return status;
        };
        try {
            click(R.id.video_download);
            // Notification 6, keyed by video id 6, appearing shows the download is under way, and
            // the partial file already exists.
            idleUntil(() -> notifications().getNotification(6) != null);
            assertTrue(file("Sweet_Dreams").exists());

            click(R.id.video_CancelDownload);
            // The held chunk is released only after the cancel tap, so the fetch continues with a
            // request that is already cancelled.
            go.countDown();
            assertTrue(await(ended));
            // Runs the main-thread work posted by the cancellation, such as removing the
            // notification and deleting the file.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        } finally {
            // Releasing the latch and restoring the static fetcher in finally keeps later tests
            // from inheriting the blocking wrapper, even when an assertion fails.
            go.countDown();
            DownloadHelper.downloadFetcher = http;
        }
        assertFalse(file("Sweet_Dreams").exists());
        assertNull(notifications().getNotification(6));
        assertEquals(View.VISIBLE, view(R.id.video_download).getVisibility());
        assertTrue(new BookmarkDatabase(app).getSavedVideos(app).isEmpty());
    }

    @Test
    public void downloadWithoutNetworkShowsAToast() throws Exception {
        open(video("8", "Summer_Nights", "sad"));
        // A null active network makes the app treat the device as offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        click(R.id.video_download);

        assertTrue(ShadowToast.showedToast("No Network Present"));
    }

    @Test
    public void shareDownloadsTheVideoFirstThenSharesTheSavedFile() throws Exception {
        long shares = count("First_Love", "share");
        open(video("9", "First_Love", "love"));
        // Content URI of the saved file under the app's FileProvider authority.
        Uri content = Uri.parse("content://com.videostatus.ajs.provider/videos/First_Love.mp4");

        click(R.id.video_sharewhatsup);
        // The first tap must download before sharing, so the test waits until the chooser has been
        // started.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(content, sharedFile(shadowOf(app).getNextStartedActivity()));
        assertTrue(file("First_Love").exists());

        // With the file already saved, the second tap starts the chooser at once, with no wait.
        click(R.id.video_sharewhatsup);
        assertEquals(content, sharedFile(shadowOf(app).getNextStartedActivity()));
        // Both taps are counted as shares on the server, hence the increase of two.
        idleUntil(() -> count("First_Love", "share") == shares + 2);
    }

    @Test
    public void downloadedVideoPlaysItsFileAndOpensInAnotherPlayer() throws Exception {
        File file = file("Long_Road");
        file.getParentFile().mkdirs();
        // The file is placed where FileUtils puts downloads, so the screen treats the video as
        // already saved.
        Files.copy(CLIP.toPath(), file.toPath()); // downloaded before
        open(video("10", "Long_Road", "sad"));

        click(R.id.img_videoPlayIcon);
        // A saved video plays from its local file path, not from the remote URL.
        assertEquals(file.getPath(), player().getVideoUri().getPath());
        click(R.id.video_downloadcomplete);

        Intent other = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("video/mp4", other.getType());
        assertEquals(Uri.parse("content://com.videostatus.ajs.provider/videos/Long_Road.mp4"), other.getData());
    }

    // A video as the server lists it (videos.json), opened the way VideoAdapter opens it.
    private static VideoItem video(String id, String name, String tag) {
        // Every test video uses the same thumbnail and clip URL; only id, name and tag differ.
        VideoItem video = new VideoItem();
        video.setId(id);
        video.setName(name);
        video.setTag(tag);
        video.setImgurl("http://api.example/img/thumb.png");
        video.setVideourl(CLIP_URL);
        return video;
    }

    private void open(VideoItem video) {
        // VideoPlayActivity reads its video from the serializable extra "array".
        Intent intent = new Intent(app, VideoPlayActivity.class).putExtra("array", video);
        controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        screen = controller.get();
    }

    /**
     * The return type is inferred at the call site, so a wrong type shows up there as a
     * ClassCastException.
     */
    private <T extends View> T view(int id) {
        return screen.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private VideoView player() {
        return view(R.id.videostatus_video_view);
    }

    /**
     * The related list counts as loaded once its progress bar is GONE.
     */
    private boolean relatedLoaded() {
        return view(R.id.progressBarRelatednew).getVisibility() == View.GONE;
    }

    // The names the related list shows, each item bound by its adapter.
    private List<String> relatedNames() {
        RecyclerView list = view(R.id.recyclerViewRelated);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        // Each position is bound through the adapter itself rather than read from laid-out
        // children, so items not on screen are included too.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            names.add(text(holder.itemView.findViewById(R.id.video_txtVideoName)));
        }
        // Sorting makes the comparison independent of the order the server or adapter uses.
        Collections.sort(names);
        return names;
    }

    // A count (view, share, downloads) the server keeps for the video of that name.
    private static long count(String name, String key) {
        // The server is searched with the name as tag, and the first entry of data is read, so the
        // name must match that video first.
        try (InputStream in = new URL("http://api.example/videostatus/api/api.php?req=searchstatus&tag=" + name).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray("data").getJSONObject(0).getLong(key);
        } catch (Exception e) {
            // Any network or JSON failure fails the test as an AssertionError.
            throw new AssertionError(e);
        }
    }

    private static File file(String name) {
        // Uses the same FileUtils path the app downloads into, so tests see exactly the file the
        // app wrote.
        return FileUtils.getFile(name + ".mp4");
    }

    private ShadowNotificationManager notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class));
    }

    private static Uri sharedFile(Intent chooser) {
        // Shares are wrapped in a chooser; the inner ACTION_SEND carries the file in EXTRA_STREAM.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    /**
     * Returns false on timeout or interruption, so callers can assert on the result.
     */
    private static boolean await(CountDownLatch latch) {
        try {
            return latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            return false;
        }
    }
}
