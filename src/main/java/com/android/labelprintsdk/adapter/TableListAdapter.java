package com.android.labelprintsdk.adapter;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.labelprintsdk.R;
import com.android.labelprintsdk.fragment.TableImportFragment;
import com.brabevia.kmlib.kmprintsdk.entity.DataRow;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * Rows of an imported table: the row number, then one cell per column of the fragment's table,
 * padded with blank cells up to four like the header row.
 */
public class TableListAdapter extends BaseQuickAdapter<DataRow, BaseViewHolder> {

    private final TableImportFragment fragment;

    public TableListAdapter(TableImportFragment fragment) {
        super(R.layout.ly_table_row);
        this.fragment = fragment;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, DataRow row) {
        // Row numbers start at 1 and follow the item's position in the data.
        holder.setText(R.id.tvNum, String.valueOf(getItemPosition(row) + 1));
        LinearLayout item = holder.getView(R.id.item);
        // A recycled holder still has the cells of an earlier row, so they are removed first.
        item.removeAllViews();
        int columnCount = fragment.getColumns().size();
        // At least four cells. With two columns, cells 3 and 4 stay blank, matching the header
        // width.
        for (int i = 0; i < Math.max(columnCount, 4); i++) {
            TextView cell = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.table_text, item, false);
            cell.setText(i < columnCount ? row.get(i) : "");
            item.addView(cell);
        }
    }
}
