/*
 * The check state lives in the LanguageData items themselves: the click listener writes it and
 * convert reads it back whenever a row is rebound.
 */
package com.android.labelprintsdk.adapter;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.annotation.NonNull;

import com.android.labelprintsdk.R;
import com.android.labelprintsdk.mode.LanguageData;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * Single-choice language list: a tap checks that row and unchecks the others.
 */
public class LanguageAdapter extends BaseQuickAdapter<LanguageData, BaseViewHolder> {

    @SuppressLint("NotifyDataSetChanged")
    public LanguageAdapter() {
        super(R.layout.list_item_language);
        // Every item's flag is rewritten, not only the old and new rows, so any number of rows
        // checked before is cleared. The whole list is then redrawn so convert shows the change.
        setOnItemClickListener((adapter, view, position) -> {
            for (int i = 0; i < getData().size(); i++) {
                getData().get(i).setCheck(i == position);
            }
            notifyDataSetChanged();
        });
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, LanguageData data) {
        holder.setText(R.id.tvTitle, data.getLanguageName());
        // INVISIBLE rather than GONE keeps the mark's space in the layout whether or not it is
        // shown.
        holder.getView(R.id.ivCheck).setVisibility(data.isCheck() ? View.VISIBLE : View.INVISIBLE);
    }
}
