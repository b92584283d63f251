/*
 * Shows the videos kept in the local bookmark store as a two-column grid, where each one can be
 * played, shared or deleted. onCreateView connects the grid to DownloadAdapter over the fragment's
 * videos list, then reloadVideos fills that list from the store and shows or hides the empty-state
 * layout. The fragment and the adapter hold the same list, so every change to it must be followed
 * by a notify call on the adapter. Deleting an item removes it from the store and from the list,
 * then deletes the matching file in Video/VideoStatus on external storage when that file exists.
 */
package com.dordevex.videostatus.videosongstatus.popular;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog.Builder;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dordevex.videostatus.videosongstatus.R;
import com.dordevex.videostatus.videosongstatus.activity.VideoPlayActivity;
import com.dordevex.videostatus.videosongstatus.database.BookmarkDatabase;
import com.dordevex.videostatus.videosongstatus.model.VideoItem;
import com.dordevex.videostatus.videosongstatus.support.FileUtils;
import com.dordevex.videostatus.videosongstatus.support.InterstitialAdHelper;
import com.dordevex.videostatus.videosongstatus.support.ShareHelper;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public class DownloadFragment extends Fragment {

    /**
     * Source of the saved videos, and where deletions are written back by id.
     */
    BookmarkDatabase videoStore;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private DownloadAdapter adapter;
    /**
     * The one list the adapter also holds. It is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing the current contents.
     */
    private ArrayList<VideoItem> videos = new ArrayList<>();
    RelativeLayout noFavouriteLayout;
    private SharedPreferences prefs;
    /**
     * Every click on play, delete or share first calls showAdIfDue with prefs before doing its own
     * work.
     */
    InterstitialAdHelper adManager;

    // Builds the fragment's view: the saved-video grid and the empty-state layout.
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.video_fragment_download, viewGroup, false);

        // Activity-private preferences, passed to the ad helper on each click.
        prefs =getActivity().getPreferences(Context.MODE_PRIVATE);
        adManager = new InterstitialAdHelper(getActivity());

        noFavouriteLayout = inflate.findViewById(R.id.relNoFavouriteRecode);
        videoStore = new BookmarkDatabase(getActivity());
        recyclerView = inflate.findViewById(R.id.recyclerview_download);
        recyclerView.setHasFixedSize(false);
        // Two columns, vertical, not reversed.
        layoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the same list reference as the fragment, not a copy made here.
        adapter = new DownloadAdapter(getActivity(), videos);
        recyclerView.setAdapter(adapter);
        // This must run after the adapter is created, because reloadVideos does nothing while the
        // adapter is null.
        reloadVideos();
        noFavouriteLayout.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
        return inflate;
    }

    /**
     * Replaces the list contents with what getSavedVideos returns and redraws the grid. The
     * empty-state view is shown only when nothing came back. If it is called before onCreateView
     * has created the adapter, it returns without loading.
     */
    public void reloadVideos() {
        if (this.videos != null && this.adapter != null) {
            this.videos.clear();
            this.videos.addAll(this.videoStore.getSavedVideos(getActivity()));
            this.adapter.notifyDataSetChanged();
            if (this.videos.isEmpty()) {
                this.noFavouriteLayout.setVisibility(View.VISIBLE);
            } else {
                this.noFavouriteLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Supports two row types: a null list entry gets a progress row (typeProgress) and any other
     * entry gets a video card (typeVideo).
     */
    public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.ItemHolder> {
        private Context context;
        ShareHelper shareHelper;
        /**
         * Both type ids are final constants, so createHolder can use them as switch labels.
         */
        private final int typeProgress = 0;
        private final int typeVideo = 1;
        private ArrayList<VideoItem> videos;

        public class ItemHolder extends RecyclerView.ViewHolder {
            public ItemHolder(View view) {
                super(view);
            }
        }

        public class ProgressHolder extends DownloadAdapter.ItemHolder {
            public ProgressBar progressBar;

            public ProgressHolder(View view) {
                super(view);
                this.progressBar = view.findViewById(R.id.progressBar);
            }
        }

        public class VideoHolder extends DownloadAdapter.ItemHolder {
            ImageView shareButton, deleteButton, thumbImage;
            public TextView nameText;
            LinearLayout itemLayout;

            public VideoHolder(View view) {
                super(view);
                this.nameText = view.findViewById(R.id.video_txtVideoName);
                this.thumbImage = view.findViewById(R.id.video_ThumbVideo);
                this.shareButton = view.findViewById(R.id.imgShareWhatsappListItem);
                this.deleteButton = view.findViewById(R.id.video_DeleteVideo);
                this.itemLayout = view.findViewById(R.id.linearlayout_ItemClicked);
                this.shareButton.setVisibility(View.VISIBLE);
                this.deleteButton.setVisibility(View.VISIBLE);
            }
        }


        public DownloadAdapter(Context context, ArrayList<VideoItem> videos) {
            this.context = context;
            this.videos = videos;
            shareHelper = new ShareHelper(context);

        }

        /**
         * Inflates the layout that matches the view type; any type other than the two constants
         * yields null.
         */
        public DownloadAdapter.ItemHolder createHolder(ViewGroup viewGroup, int type) {
            switch (type) {
                case typeProgress:
                    return new DownloadAdapter.ProgressHolder(LayoutInflater.from(this.context).inflate(R.layout.screen_progress2, viewGroup, false));
                case typeVideo:
                    return new DownloadAdapter.VideoHolder(LayoutInflater.from(this.context).inflate(R.layout.video_list_item, viewGroup, false));
            }
            return null;
        }


        /**
         * Returns the part after the last '/'. For example, "a/b/c.jpg" gives "c.jpg". With no
         * slash, lastIndexOf gives -1, so the whole string is returned. Null input throws inside
         * the try and yields "".
         */
        String fileName(String str) {
            try {
                return str.substring(str.lastIndexOf('/') + 1);
            } catch (Exception unused) {
                return "";
            }
        }

        /**
         * Returns everything up to and including the last '/'. For example, "a/b/c.jpg" gives
         * "a/b/". With no slash it returns "" because the substring is (0, 0).
         */
        String directoryOf(String str) {
            try {
                return str.substring(0, str.lastIndexOf('/') + 1);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        /**
         * Compares canonical paths, so ".." segments and links are resolved first. The separator
         * is appended so that a sibling such as "VideoStatusX" does not pass as being inside
         * "VideoStatus". If either path cannot be resolved, it returns false and nothing is
         * deleted.
         */
        private boolean isInsideFolder(File folder, File file) {
            try {
                String folderPath = folder.getCanonicalPath();
                if (!folderPath.endsWith(File.separator)) {
                    folderPath = folderPath + File.separator;
                }
                return file.getCanonicalPath().startsWith(folderPath);
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * Same as fileName, but any string of four characters or fewer yields "". For example,
         * "a/bc" gives "" while "a/b.mp4" gives "b.mp4".
         */
        String fileNameFrom(String str) {
            if (str.length() > 4) {
                try {
                    return str.substring(str.lastIndexOf('/') + 1);
                } catch (Exception e) {
                    return "";
                }
            }
            return "";
        }

        /**
         * Only video cards get data bound here; a progress row keeps its inflated spinner as it
         * is.
         */
        public void bindItem(DownloadAdapter.ItemHolder itemHolder, int position) {

            if (itemHolder.getItemViewType() == this.typeVideo) {

                final VideoItem video = videos.get(position);
                final VideoHolder myItemHolder = (VideoHolder) itemHolder;
                myItemHolder.nameText.setText(video.getName());

                // Spaces are encoded before the thumbnail path is built. For example, "img/my
                // clip.jpg" becomes "img/my%20clip.jpg", so directoryOf gives "img/", fileName
                // gives "my%20clip.jpg" and the request goes to "img/200x200_my%20clip.jpg". On a
                // missing or failed image, the default album-art drawable is shown.
                final String imgUrl = video.getImgurl().replace(" ", "%20");
                // Loads the 200x200 thumbnail that sits next to the original image.
                Picasso.with(this.context).load(directoryOf(imgUrl) + "200x200_" + fileName(imgUrl)).placeholder(R.drawable.bg_default_album_art_empity).error(R.drawable.bg_default_album_art_empity).into(myItemHolder.thumbImage);
                Log.d("imgurlimgurl", "" + imgUrl);
                // Opens the player with the item under "array" and its index under "position".
                myItemHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                        DownloadFragment.this.adManager.showAdIfDue(DownloadFragment.this.prefs);
                        Intent intent = new Intent(DownloadAdapter.this.context, VideoPlayActivity.class);
                        intent.putExtra("array", (Serializable) DownloadAdapter.this.videos.get(position));
                        intent.putExtra("position", position);
                        DownloadAdapter.this.context.startActivity(intent);
                    }
                });

                // Deletion waits for the user to confirm in a dialog; nothing is removed until YES
                // is pressed.
                myItemHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        DownloadFragment.this.adManager.showAdIfDue(DownloadFragment.this.prefs);
                        Builder builder = new Builder(DownloadFragment.this.getActivity());
                        builder.setTitle("Confirm Delete...");
                        builder.setMessage("Are you sure you want delete this?");
                        builder.setIcon( R.mipmap.delete_image);
                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Removes the entry from the store by id first, then from the
                                // shared list. The item is kept in removed so its name and URL are
                                // still available to find the file.
                                VideoItem removed = DownloadFragment.this.videos.get(position);
                                DownloadFragment.this.videoStore.removeVideo(removed.getId());
                                DownloadFragment.this.videos.remove(position);
                                DownloadFragment.this.adapter.notifyDataSetChanged();
                                DownloadAdapter.this.notifyItemRemoved(position);



                                DownloadAdapter.this.fileNameFrom(removed.getVideourl());

                                // The file to delete is named after the item plus the extension of
                                // its video URL. For example, name "Sunset" with a URL ending
                                // "clip.mp4" gives "Sunset.mp4". If the URL's file name has no
                                // dot, substring(-1) throws, s stays "", and file resolves to the
                                // folder itself. isInsideFolder then returns false, so the folder
                                // is left alone.
                                String s = "";
                                try {
                                    String videoName = DownloadAdapter.this.fileNameFrom(removed.getVideourl());
                                    s = removed.getName() + videoName.substring(videoName.lastIndexOf("."));
                                } catch (Exception e) {
                                }
                                // Files are looked for only in Video/VideoStatus under external
                                // storage's root directory.
                                File videoFolder = new File(Environment.getExternalStorageDirectory(), "Video/VideoStatus");
                                File file = new File(videoFolder, s);
                                if (file != null && DownloadAdapter.this.isInsideFolder(videoFolder, file) && file.exists()) {
                                    file.delete();
                                }
                                int visibility;
                                // After the removal, the empty-state view is shown again once the
                                // last saved video is gone.
                                if (DownloadFragment.this.videos.size() == 0) {
                                    visibility = View.VISIBLE;
                                } else {
                                    visibility = View.GONE;
                                }
                                DownloadFragment.this.noFavouriteLayout.setVisibility(visibility);

                                notifyDataSetChanged();
                            }
                        });
                        // NO closes the dialog and leaves the store, the list and the files
                        // unchanged.
                        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                            }
                        });
                        builder.show();
                    }
                });
                // Shares by passing the item's name to ShareHelper. Any exception from the ad call
                // or the share is caught and ignored, so a failed share shows nothing.
                myItemHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            DownloadFragment.this.adManager.showAdIfDue(DownloadFragment.this.prefs);
                            System.out.println("SHARE=="+FileUtils.toDisplayName(videos.get(position).getName()));
                            shareHelper.shareVideo(videos.get(position).getName());


                        } catch (Exception e) {

                        }
                    }
                });

            }
        }


        public int getItemCount() {
            return this.videos.size();
        }

        /**
         * A null entry is the marker for a progress row; every non-null entry is a video card.
         */
        public int getItemViewType(int i) {
            if (this.videos.get(i) != null) {
                return this.typeVideo;
            }
            return this.typeProgress;
        }

        /**
         * RecyclerView's bind and create callbacks pass straight through to bindItem and
         * createHolder.
         */
        public void onBindViewHolder(ItemHolder viewHolder, int i) {
            bindItem(viewHolder, i);
        }

        public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createHolder(viewGroup, viewType);
        }
    }
}
