/*
 * Forwards list-level change notifications to a BaseQuickAdapter. Each position is shifted by the
 * adapter's header count, so data-list indexes map onto adapter rows. A removal that leaves the
 * adapter empty also covers the load-more row.
 */
package adapter.diff;

import androidx.recyclerview.widget.ListUpdateCallback;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.chad.library.adapter.base.module.BaseLoadMoreModule;

public final class AdapterListUpdateCallback implements ListUpdateCallback {
    /**
     * Adapter that receives every forwarded change.
     */
    private final BaseQuickAdapter<?, ?> adapter;

    public AdapterListUpdateCallback(BaseQuickAdapter<?, ?> mAdapter) {
        this.adapter = mAdapter;
    }

    /**
     * Items were inserted.
     */
    @Override
    public void onInserted(int position, int count) {
        // With one header, inserting two items at list position 0 notifies adapter rows 1 and 2.
        adapter.notifyItemRangeInserted(position + adapter.getHeaderLayoutCount(), count);
    }

    /**
     * Items were removed; the load-more view is removed too when the adapter becomes empty.
     */
    @Override
    public void onRemoved(int position, int count) {
        BaseLoadMoreModule loadMoreModule = this.adapter.getMLoadMoreModule$com_github_CymChad_brvah();
        int startPosition;
        boolean hasLoadMoreView = loadMoreModule != null && loadMoreModule.hasLoadMoreView();
        // When a load-more view exists and no items remain, one extra row is counted so the
        // load-more row goes too. Removing 3 items at 0 with one header then notifies 4 rows
        // starting at row 1.
        if (hasLoadMoreView && this.adapter.getItemCount() == 0) {
            startPosition = position + adapter.getHeaderLayoutCount();
            count++;
        } else {
            startPosition = position + adapter.getHeaderLayoutCount();
        }
        adapter.notifyItemRangeRemoved(startPosition, count);
    }

    /**
     * An item was moved.
     */
    @Override
    public void onMoved(int fromPosition, int toPosition) {
        adapter.notifyItemMoved(fromPosition + adapter.getHeaderLayoutCount(), toPosition + this.adapter.getHeaderLayoutCount());
    }

    @Override
    public void onChanged(int position, int count, Object payload) {
        // The payload is passed through unchanged, so partial rebinds keep their data.
        adapter.notifyItemRangeChanged(position + adapter.getHeaderLayoutCount(), count, payload);
    }
}
