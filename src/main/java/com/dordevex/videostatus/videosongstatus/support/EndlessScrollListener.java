/*
 * RecyclerView scroll listener that calls onLoadMore when the last rows come into view and reports
 * the first visible position on every scroll. A loading flag blocks further calls until the item
 * count grows by more than one row past the count seen at the last load.
 */
package com.dordevex.videostatus.videosongstatus.support;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private int currrentPage = 1;
    private boolean loading = true;
  public static String TAG="b";
    int firstVisibleItem;
    int totalItemCount;
    int visibleItemCount;

    private int previousTotal = 0;
    private int visibleThreshold = 1;
    private LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager llm) {
        this.layoutManager = llm;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);

        visibleItemCount = view.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        if (visibleItemCount == 0) {
            // no items loaded yet
            // either reset or initialise previousTotal
            previousTotal = 0;
            loading = true;
        }

        // The + 1 ignores a single added row, such as the null placeholder in PopularFragment.
        // With 20 rows loaded, the placeholder makes 21 rows, which keeps loading true, and only
        // the next page, say 40 rows, clears it.
        if (loading && totalItemCount > previousTotal + 1) {
            loading=false;
           previousTotal = totalItemCount;
        }
        // With 40 rows, 6 of them on screen and a threshold of 1, loading triggers once the first
        // visible row reaches 33, since 40 - 6 <= 33 + 1.
        if (!loading && (totalItemCount - visibleItemCount)
                <= (firstVisibleItem + visibleThreshold)) {
            currrentPage++;
            onLoadMore(currrentPage);
            loading = true;
        }
        onPositionChanged(firstVisibleItem);

    }

    public abstract void onLoadMore(int page);
    public abstract void onPositionChanged(int position);
}
