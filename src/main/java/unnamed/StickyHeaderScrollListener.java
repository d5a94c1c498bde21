/*
 * Scroll listener that asks a subclass for the next page of data when the top visible item nears
 * the end of the list. onScrolled calls loadPage with a rising page number and blocks further
 * requests until the callback reports onPageLoaded. onLoadExhausted stops paging for good, and a
 * shrinking item count restarts numbering from page zero.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talnorio.androidclient.ui.stickyheaders.StickyHeaderLayoutManager;

public abstract class StickyHeaderScrollListener extends RecyclerView.OnScrollListener {
    private static final String TAG = StickyHeaderScrollListener.class.getSimpleName();

    private int currentPage = 0;
    private int lastItemCount = 0;
    private final int threshold;
    private boolean loading = false;
    private boolean exhausted = false;

    final StickyHeaderLayoutManager layoutManager;

    public StickyHeaderScrollListener(StickyHeaderLayoutManager layoutManager, int threshold) {
        this.layoutManager = layoutManager;
        this.threshold = threshold;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        // No path in this class clears exhausted, so once it is set no more pages are requested.
        if(loading || exhausted) {
            return;
        }

        int totalItemCount = layoutManager.getItemCount();
        if (totalItemCount < lastItemCount) {
            // items were removed: start paging over
            this.currentPage = 0;
            lastItemCount = totalItemCount;
            return;
        } else if(totalItemCount <= 0) {
            return;
        }

        int lastVisibleItem = 0;

        View topView = layoutManager.getTopView();
        try {
            lastVisibleItem = layoutManager.getViewPosition(topView);
        } catch (NullPointerException e) {
            Logger.warnThrowable(e);
            return;
        }

        // With threshold 5 and 20 items, a top position of 16 gives 21 > 20, so page currentPage +
        // 1 is requested.
        if (lastVisibleItem + threshold > totalItemCount) {
            int nextOffset = ++currentPage;
            loading = true;
            loadPage(nextOffset, callback);
        }
    }

    final PageLoadCallback callback =  new PageLoadCallback() {
        @Override
        public void onPageLoaded() {
            loading = false;
            lastItemCount = layoutManager.getItemCount();
        }

        @Override
        public void onLoadExhausted() {
            exhausted = true;
        }
    };

    public interface PageLoadCallback {
        void onPageLoaded();
        void onLoadExhausted();
    }

    public abstract void loadPage(int next, PageLoadCallback onLoadMoreComplete);
}
