/*
 * Builds its RecyclerView in initView and forwards pull-to-refresh and bottom-reaching scrolls to
 * one RefreshCallBack. Further load-more reports are gated by the stored load state and by a
 * loadingMore flag. That flag is set when a load-more is reported and cleared only by
 * notifyDataChanged. The other methods pass straight through to the inner list or its adapter.
 */
package com.selnevio.music.widget.recyclewrapper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A pull-to-refresh list: a SwipeRefreshLayout around a RecyclerView that initView() adds. A pull
 * reports onRefresh; scrolling to the end reports onLoadMore once, until the next
 * notifyDataChanged, unless the load state is LOAD_STATE_COMPLETE.
 */
public class RecyclerWrapperView extends SwipeRefreshLayout {

    /**
     * Load state: everything is loaded, the end of the list asks for nothing more.
     */
    public static final int LOAD_STATE_COMPLETE = 3;

    private RecyclerView recyclerView;
    private RefreshCallBack refreshCallBack;
    /**
     * The last state given to notifyDataChanged; only LOAD_STATE_COMPLETE is ever tested, and it
     * starts at 0.
     */
    private int loadState;
    /**
     * A load that fails still has to end with notifyDataChanged, or the bottom of the list never
     * asks again.
     */
    private boolean loadingMore;

    public RecyclerWrapperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds the list and hooks the pull and the end of the list to the callback. Called once,
     * before the other methods.
     */
    public void initView() {
        // Until this runs the list is null, so every method that touches it throws.
        recyclerView = new RecyclerView(getContext());
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh spinner belongs to SwipeRefreshLayout and nothing here turns it off,
                // so the owner has to call setRefreshing(false).
                if (refreshCallBack != null) {
                    refreshCallBack.onRefresh();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // dy > 0 limits this to downward scrolls, so a list too short to scroll never
                // reports load-more. canScrollVertically(1) being false means the bottom is
                // reached, and a pull in progress blocks the report.
                if (dy > 0 && !view.canScrollVertically(1) && !loadingMore && !isRefreshing()
                        && loadState != LOAD_STATE_COMPLETE && refreshCallBack != null) {
                    loadingMore = true;
                    refreshCallBack.onLoadMore();
                }
            }
        });
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setRefreshCallBack(RefreshCallBack callBack) {
        this.refreshCallBack = callBack;
    }

    /**
     * Ends a load: stores the load state (LOAD_STATE_COMPLETE when nothing more will come), lets
     * the end of the list ask again, and redraws every row.
     */
    public void notifyDataChanged(int state) {
        loadState = state;
        loadingMore = false;
        // Without an adapter, only the state and the flag change.
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public void notifyItemChanged(int position) {
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyItemChanged(position);
        }
    }

    public void notifyItemRemoved(int position) {
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyItemRemoved(position);
        }
    }

    public void notifyItemRangeChanged(int positionStart, int itemCount) {
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyItemRangeChanged(positionStart, itemCount);
        }
    }

    public void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }

    public interface RefreshCallBack {
        void onRefresh();

        void onLoadMore();
    }
}
