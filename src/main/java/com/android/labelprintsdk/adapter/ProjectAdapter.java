/*
 * Single-choice project list: checkItem holds the chosen ProjectData, and each bound row is drawn
 * selected only when its name matches it. While nothing is chosen and FileUtils reports a saved
 * choice, binding adopts the first row whose name equals FileUtils.getCheckProjectName(). A click
 * unchecks the previous item, checks the tapped one and redraws every row.
 */
package com.android.labelprintsdk.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.labelprintsdk.FileUtils;
import com.android.labelprintsdk.R;
import com.android.labelprintsdk.mode.ProjectData;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class ProjectAdapter extends BaseQuickAdapter<ProjectData, BaseViewHolder> implements OnItemClickListener {

    private ProjectData checkItem;

    public ProjectAdapter() {
        super(R.layout.list_item_project);
        setOnItemClickListener(this);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, ProjectData data) {
        TextView tvTitle = holder.getView(R.id.tvTitle);
        holder.setText(R.id.tvTitle, data.getProjectName());
        // Rows are reused, so selection is cleared before deciding whether this row is the chosen
        // one.
        tvTitle.setSelected(false);

        if (FileUtils.isCheckProject() && this.checkItem == null) {
            String checkProjectName = FileUtils.getCheckProjectName();
            if (!data.getProjectName().equals(checkProjectName)) {
                return;
            }
            data.setCheck(true);
            this.checkItem = data;
        } else {
            if (this.checkItem == null){
                return;
            }
            // Matching is by project name, not by object identity.
            if (!this.checkItem.getProjectName().equals(data.getProjectName())) {
                return;
            }
        }
        tvTitle.setSelected(true);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        if (this.checkItem != null) {
            this.checkItem.setCheck(false);
        }
        ProjectData item = (ProjectData) adapter.getItem(position);
        item.setCheck(true);

        this.checkItem = item;
        // A full redraw clears the old row and marks the new one in one pass.
        notifyDataSetChanged();
    }

}
