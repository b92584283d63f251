/*
 * Exercises the saved-videos page of MainActivity against BookmarkDatabase and real files in the
 * download folder. save writes a database row and, when asked, a three-byte <name>.mp4 file.
 * showLibrary opens the activity on pager page 3 and waits until every adapter item is laid out,
 * so getChildAt(0) is the first row. The tests then click views in a row and check the intents
 * started, or the database and files left behind.
 */
package com.dordevex.videostatus.videosongstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dordevex.videostatus.videosongstatus.activity.MainActivity;
import com.dordevex.videostatus.videosongstatus.activity.VideoPlayActivity;
import com.dordevex.videostatus.videosongstatus.database.BookmarkDatabase;
import com.dordevex.videostatus.videosongstatus.model.VideoItem;
import com.dordevex.videostatus.videosongstatus.support.DownloadPreferences;
import com.dordevex.videostatus.videosongstatus.support.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private Context context;
    private BookmarkDatabase database;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        StatusApi.start();
        StatusApi.clearFileProviderRoots();
        context = RuntimeEnvironment.getApplication();
        database = new BookmarkDatabase(context);
    }

    @Test
    public void listsSavedVideosWhoseFileExistsAndOpensAndSharesThem() throws Exception {
        File file = save("1", "Morning_Love", true);
        save("2", "Rainy_Day", false);
        RecyclerView list = showLibrary();
        // Two videos are saved but only Morning_Love has a file, so the adapter holds one item.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);

        row.findViewById(R.id.imgShareWhatsappListItem).performClick();
        // The started activity is the chooser, and the ACTION_SEND intent sits inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The stream must be the FileProvider URI of the saved file under the same authority that
        // ShareHelper uses.
        assertEquals(FileProvider.getUriForFile(context, "com.videostatus.ajs.provider", file), share.getParcelableExtra(Intent.EXTRA_STREAM));

        row.findViewById(R.id.linearlayout_ItemClicked).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), open.getComponent().getClassName());
        // The row passes its VideoItem as the serializable extra "array".
        assertEquals("1", ((VideoItem) open.getSerializableExtra("array")).getId());
    }

    @Test
    public void confirmedDeleteRemovesTheRowAndTheFile() throws Exception {
        File file = save("3", "Sad_Song", true);
        RecyclerView list = showLibrary();
        list.getChildAt(0).findViewById(R.id.video_DeleteVideo).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets any work queued by the confirm click run before the results
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(file.exists());
        assertEquals(0, list.getAdapter().getItemCount());
        // The empty-state view is shown once the last row is gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relNoFavouriteRecode).getVisibility());
        assertTrue(database.getSavedVideos(context).isEmpty());
    }

    @Test
    public void deleteNeverRemovesAFileOutsideTheDownloadFolder() throws Exception {
        // getFile("") is the download folder itself, so outside names a file beside that folder,
        // in its parent.
        File outside = new File(FileUtils.getFile("").getParentFile(), "Escape.mp4");
        // The name ../Escape makes save write Escape.mp4 one level up, which is the same file as
        // outside.
        save("4", "../Escape", true);
        assertTrue(outside.exists());
        RecyclerView list = showLibrary();
        list.getChildAt(0).findViewById(R.id.video_DeleteVideo).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Deleting the row must leave the file outside the folder in place.
        assertTrue(outside.exists());
    }

    @Test
    public void savedVideoIsListedOnlyWhileItsFileExists() throws Exception {
        File file = save("5", "Old_Friends", true);
        save("5", "Another_Name", false);
        // A second save with id 5 keeps the first name instead of replacing it.
        assertEquals("Old_Friends", database.getSavedVideos(context).get(0).getName());

        file.delete();
        // Once its file is gone, the row is no longer listed.
        assertTrue(database.getSavedVideos(context).isEmpty());
        save("6", "Old_Friends", true);
        assertEquals("6", database.getSavedVideos(context).get(0).getId());
        // Only id 6 is listed, even though Old_Friends.mp4, the file the id 5 row pointed at,
        // exists again.
        assertEquals(1, database.getSavedVideos(context).size());
    }

    @Test
    public void downloadRequestIdsAreKeptPerVideo() {
        DownloadPreferences.saveDownloadId(context, "7", 3);
        assertEquals(3, DownloadPreferences.getDownloadId(context, "7"));
        // An id that was never saved reads back as 0.
        assertEquals(0, DownloadPreferences.getDownloadId(context, "8"));
    }

    private File save(String id, String name, boolean withFile) throws IOException {
        VideoItem video = new VideoItem();
        video.setId(id);
        video.setName(name);
        video.setImgurl("http://api.example/img/thumb.png");
        video.setVideourl("http://api.example/media/clip.mp4");
        database.saveVideo(video);
        // The file name is the raw name plus .mp4, with underscores and any path parts kept.
        File file = FileUtils.getFile(name + ".mp4");
        if (withFile) {
            // init creates the folder first, because FileOutputStream does not create directories
            // that don't exist.
            FileUtils.init();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[] {1, 2, 3});
            }
        }
        return file;
    }

    private RecyclerView showLibrary() throws InterruptedException {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.list_pager)).setCurrentItem(3);
        final RecyclerView list = activity.findViewById(R.id.recyclerview_download);
        // Waiting until the child count equals the item count means every row is bound before the
        // tests index into them.
        StatusApi.idleUntil(() -> list.getChildCount() == list.getAdapter().getItemCount());
        return list;
    }
}
