/*
 * Builds the import sheet's tree from FirstNode groups and SecondNode files, each drawn by its own
 * provider keyed by the item type 1 or 2 that getItemType returns. The chosen file is held in the
 * adapter, not in the nodes. The SecondProvider's click stores the tapped node and redraws the
 * list, and its convert ticks only the row holding that same node instance. Callers read the
 * choice back through getCheckItem.
 */
package com.android.labelprintsdk.adapter;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.annotation.NonNull;

import com.android.labelprintsdk.R;
import com.android.labelprintsdk.mode.FirstNode;
import com.android.labelprintsdk.mode.SecondNode;
import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * Two-level file tree of the import sheet: folder groups (FirstNode) that open and close on a tap,
 * and their spreadsheets (SecondNode), of which a tap ticks one.
 */
public class NodeTreeAdapter extends BaseNodeAdapter {

    /**
     * Null until a file row is tapped. It is compared by reference in convert, so only this exact
     * node instance shows the tick.
     */
    private SecondNode checkItem;

    public NodeTreeAdapter() {
        addNodeProvider(new FirstProvider());
        addNodeProvider(new SecondProvider());
    }

    public SecondNode getCheckItem() {
        return checkItem;
    }

    @Override
    protected int getItemType(@NonNull List<? extends BaseNode> data, int position) {
        // These values must match the providers' getItemViewType. Every node that is not a
        // FirstNode is drawn as a file row.
        return data.get(position) instanceof FirstNode ? 1 : 2;
    }

    private static class FirstProvider extends BaseNodeProvider {
        @Override
        public int getItemViewType() {
            return 1;
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_node_first;
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, BaseNode item) {
            holder.setText(R.id.title, ((FirstNode) item).getTitle());
        }

        @Override
        public void onClick(@NonNull BaseViewHolder holder, @NonNull View view, BaseNode data, int position) {
            // Delegates to the node adapter, which shows or hides the rows of this group's
            // children.
            getAdapter().expandOrCollapse(position);
        }
    }

    /**
     * Not static, so it can read and write the adapter's checkItem.
     */
    private class SecondProvider extends BaseNodeProvider {
        @Override
        public int getItemViewType() {
            return 2;
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_node_second;
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, BaseNode item) {
            SecondNode node = (SecondNode) item;
            holder.setText(R.id.title, node.getName());
            holder.setText(R.id.tvTime, node.getLastModified());
            // GONE hides the tick without keeping its space.
            holder.getView(R.id.ivdagou).setVisibility(node == checkItem ? View.VISIBLE : View.GONE);
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onClick(@NonNull BaseViewHolder holder, @NonNull View view, BaseNode data, int position) {
            checkItem = (SecondNode) data;
            // The whole list is redrawn so the row ticked before loses its mark.
            notifyDataSetChanged();
        }
    }
}
