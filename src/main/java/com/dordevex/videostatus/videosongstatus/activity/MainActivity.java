/*
 * Hosts the app's four main pages in a ViewPager driven by a bottom navigation bar, and keeps the
 * toolbar title, the selected tab and the visible page in step. Tapping a tab moves the pager and
 * offers an interstitial ad through InterstitialAdHelper. Swiping the pager moves the tab
 * highlight back, and opening the library page reloads its videos. onCreate also adds a banner ad
 * when AdConfig allows it, starts OnClearFromRecentService and stores this activity's private
 * SharedPreferences in a static field. The options menu opens a search activity, a share chooser
 * or the store page for this package.
 */
package com.dordevex.videostatus.videosongstatus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.dordevex.videostatus.videosongstatus.R;
import com.dordevex.videostatus.videosongstatus.popular.CategoryFragment;
import com.dordevex.videostatus.videosongstatus.popular.DownloadFragment;
import com.dordevex.videostatus.videosongstatus.popular.LatestFragment;
import com.dordevex.videostatus.videosongstatus.popular.PopularFragment;
import com.dordevex.videostatus.videosongstatus.support.InterstitialAdHelper;
import com.dordevex.videostatus.videosongstatus.support.OnClearFromRecentService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class MainActivity extends AppCompatActivity {

    private static String TAG = "AlbumsAct";
    /**
     * The four page fragments are created once in onCreate and handed out by MainPagerAdapter. The
     * pager index matches the bottom navigation item index: 0 latest, 1 category, 2 popular, 3
     * download library.
     */
    CategoryFragment categoryFragment;
    DownloadFragment libraryFragment;
    LatestFragment latestFragment;
    PopularFragment popularFragment;
    /**
     * Static, so it can be reached without a reference to this activity; it is reassigned each
     * time onCreate runs.
     */
    public static AHBottomNavigation bottomNavigation;
    SearchView searchView;
    private AdView bannerAdView;
    private InterstitialAdHelper interstitialAdHelper;
    private long lastBackPressTime;
    /**
     * Set in onCreate from getPreferences(MODE_PRIVATE), a preferences file private to this
     * activity, and passed to the interstitial helper on each tab tap.
     */
    public static SharedPreferences preferences;

    private ViewPager viewPager;
    /**
     * Index of the page last reported by onPageSelected; onResume reads it to decide whether the
     * library needs reloading.
     */
    private int currentPage = 0;

    private BroadcastReceiver broadcastReceiver;

    /**
     * Returns the existing fragment fields rather than creating new fragments, so those fields
     * must be set before the pager first asks for a page. Positions outside 0 to 3 would return
     * null, and getCount of 4 keeps them from being requested.
     */
    public class MainPagerAdapter extends FragmentPagerAdapter {
        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public Fragment getItem(int i) {
            switch (i) {
                case 0:

                    return latestFragment; //Main Fragment
                case 1:

                    return categoryFragment;
                case 2:
                    return popularFragment;
                case 3:

                    return libraryFragment;
            }
            return null;
        }

        public int getCount() {
            return 4;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar mainToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mainToolbar);
        getSupportActionBar().setTitle("Home");


        preferences = MainActivity.this.getPreferences(Context.MODE_PRIVATE);




        Log.d("android_idandroid_id", ""+ Settings.Secure.getString(MainActivity.this.getContentResolver(),
                Settings.Secure.ANDROID_ID));

        viewPager = (ViewPager) findViewById(R.id.list_pager);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(0);
        // With a limit of 4 and only 4 pages, every page stays attached while off screen, so
        // fragments are not rebuilt as the user moves between tabs.
        viewPager.setOffscreenPageLimit(4);

        bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

        // Create items
        AHBottomNavigationItem item1 = new AHBottomNavigationItem(R.string.latest, R.mipmap.latestet_pager, R.color.tab);
        // Items are added in the same order as the pager pages, because a tab position is passed
        // straight to viewPager.setCurrentItem.
        AHBottomNavigationItem item2 = new AHBottomNavigationItem(R.string.category, R.mipmap.category_img, R.color.tab);
        AHBottomNavigationItem item3 = new AHBottomNavigationItem(R.string.popular, R.mipmap.popular_img, R.color.tab);
        AHBottomNavigationItem item4 = new AHBottomNavigationItem(R.string.download, R.mipmap.download_pager, R.color.tab);

        // Add items
        bottomNavigation.addItem(item1);
        bottomNavigation.addItem(item2);
        bottomNavigation.addItem(item3);
        bottomNavigation.addItem(item4);

        bottomNavigation.setDefaultBackgroundColor(Color.parseColor("#FEFEFE"));
        bottomNavigation.setBehaviorTranslationEnabled(true);

        // These are created after setAdapter but before the pager lays out and calls getItem,
        // which reads these fields.
        latestFragment = new LatestFragment();
        popularFragment = new PopularFragment();
        libraryFragment = new DownloadFragment();
        categoryFragment = new CategoryFragment();

        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                // The pager moves first. Each of the four known positions then offers an
                // interstitial ad and sets the title, while any other position changes nothing.
                // interstitialAdHelper is assigned later in onCreate, which still happens before
                // any tap can reach this listener. The listener always reports the selection as
                // handled.
                viewPager.setCurrentItem(position);
                if (position == 0) {
                          interstitialAdHelper.showAdIfDue(preferences);
                    mainToolbar.setTitle("Home");
                } else if (position == 1) {
                    interstitialAdHelper.showAdIfDue(preferences);
                    mainToolbar.setTitle("Category");
                } else if (position == 2) {
                    interstitialAdHelper.showAdIfDue(preferences);
                    mainToolbar.setTitle("Trending");
                } else if (position == 3) {
                    interstitialAdHelper.showAdIfDue(preferences);
                    mainToolbar.setTitle("Library");
                } else {
                    return true;
                }
                return true;
            }
        });

        // bannerAdView is created only here, so it stays null when ads are disabled.
        if (lunach.AdConfig.isAdEnabled(this)) {
            bannerAdView = new AdView(this);
            bannerAdView.setAdSize(AdSize.SMART_BANNER);
            bannerAdView.setAdUnitId(getResources().getString(R.string.banner_google));
            LinearLayout layout = (LinearLayout) findViewById(R.id.banner_container);
            layout.addView(bannerAdView);
            AdRequest adRequest = new AdRequest.Builder().build();
            bannerAdView.loadAd(adRequest);
        }

       interstitialAdHelper = new InterstitialAdHelper(this);
        startService(new Intent(this, OnClearFromRecentService.class));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int position) {

            }

            // Keeps the bar in step with swipes. restoreBottomNavigation(true) brings the bar back
            // into view, because scroll translation can slide it away. Entering page 3 reloads the
            // library's videos.
            public void onPageSelected(int position) {
                currentPage = position;
                bottomNavigation.setCurrentItem(position);
                bottomNavigation.restoreBottomNavigation(true);
                if (position == 0) {
                    mainToolbar.setTitle("Home");
                } else if (position == 1) {
                    mainToolbar.setTitle("Category");
                } else if (position == 2) {
                    mainToolbar.setTitle("Trending");
                } else if (position == 3) {
                    libraryFragment.reloadVideos();
                    mainToolbar.setTitle("Library");
                }
            }
        });

        }





    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }

    public void onDestroy() {
        // bannerAdView is null when ads were disabled in onCreate, hence the check.
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Only the back key's ACTION_DOWN is consumed; other actions of that key return false. When
     * the press time is less than 2000 ms after lastBackPressTime, the activity starts a new
     * MainActivity, then the launcher home screen, and finishes. Otherwise it runs the normal back
     * behaviour. In both cases the key is reported as handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            } else if (event.getDownTime() - this.lastBackPressTime < 2000) {
                Intent homeIntent = new Intent("android.intent.action.MAIN");
                homeIntent.addCategory("android.intent.category.HOME");
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(mainIntent);
                startActivity(homeIntent);
                super.onBackPressed();
                finish();
            } else {
                super.onBackPressed();
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        final int id = item.getItemId();

        if (id == R.id.menu_search) {


            // The listener is attached only once the search item is selected, and it works on the
            // SearchView supplied as that item's action view.
            searchView = (SearchView) item.getActionView();




            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                public boolean onQueryTextChange(String query) {

                    return false;
                }

                public boolean onQueryTextSubmit(String query) {

                    // Only an expanded search field launches VideoSearchActivity, passing the
                    // query as searchtext and "search" as mode. After that the field is iconified
                    // and the menu item collapsed. Returning false lets SearchView run its own
                    // submit handling as well.
                    if (!searchView.isIconified()) {
                        searchView.setIconified(true);



                        Intent newIntent = new Intent(MainActivity.this, VideoSearchActivity.class);
                        newIntent.putExtra("searchtext", query);
                        newIntent.putExtra("mode", "search");
                        startActivity(newIntent);
                    }
                    item.collapseActionView();

                    return false;

                }

            });
        } else if (id == R.id.action_share_app) {
            // The share text ends with a Play Store link built from this app's package name, so
            // the link always points at whichever package is running.
            String shareBody = "Hey, I just found this awesome app on play store. You can download thousands of Whatsapp Status Videos in this app.\n https://play.google.com/store/apps/details?id=" + MainActivity.this.getPackageName();
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
        } else if (id == R.id.action_rate_app) {

            //  Code to launch Google Play to the page of your listed App

            Intent i = new Intent(Intent.ACTION_VIEW);

            // The market scheme asks a store app to open this package's listing page.
            i.setData(Uri.parse("market://details?id=" + MainActivity.this.getPackageName()));

            startActivity(i);

        }

        // Every branch falls through to the superclass, so items not handled here still get
        // default processing.
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        // Registration in onResume is paired with removal here, so the receiver listens only while
        // the activity is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
                new IntentFilter("registrationComplete"));

        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
                new IntentFilter("pushNotification"));



        // The library page is reloaded on return only when it is the page in view.
        if (currentPage == 3)
            libraryFragment.reloadVideos();
    }



}
