/*
 * Shows Bluetooth devices in a list and lets the user unpair them. Each row shows the device name,
 * an optional group heading taken from the item's remarks, and a status that follows
 * getLinkStatus(). A long press on a bonded device opens a confirmation dialog. On confirm
 * BluetoothUtil.removeBond is called; when it reports success the row is dropped from the
 * adapter's list, otherwise a toast reports failure.
 */
package com.android.labelprintsdk.adapter;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.imaging.ToastUtil;
import app.printer.BluetoothUtil;

import com.android.labelprintsdk.R;
import com.android.labelprintsdk.mode.BluetoothData;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.common.Constant;
import com.common.utils.DialogUtils;

public class BluetoothListAdapter extends BaseQuickAdapter<BluetoothData, BaseViewHolder> implements OnItemLongClickListener {

    private AlertDialog dialog;

    boolean hasBondTitle;
    boolean hasNoneBondTitle;

    public BluetoothListAdapter() {
        super(R.layout.list_item_bluetooth);
        setOnItemLongClickListener(this);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, BluetoothData data) {
        TextView tvTitle = holder.getView(R.id.tvTitle);
        TextView tvLinkedStatus = holder.getView(R.id.tvLinkedStatus);
        TextView tvClose = holder.getView(R.id.tvClose);
        // TextUtils.isEmpty treats null and "" alike, so items without remarks show no heading.
        tvTitle.setVisibility(TextUtils.isEmpty(data.getRemarks())?View.GONE:View.VISIBLE);
        tvTitle.setText(data.getRemarks());
        // Linked shows "已连接" plus tvClose; linking shows "连接中..." without tvClose; any other
        // status hides both.
        if (data.getLinkStatus() == Constant.Quick.BLUETOOTH_LINK) {
            tvLinkedStatus.setText("已连接");
            tvLinkedStatus.setVisibility(View.VISIBLE);
            tvClose.setVisibility(View.VISIBLE);
        } else {
            if (data.getLinkStatus() == Constant.Quick.BLUETOOTH_LINK_ING) {
                tvLinkedStatus.setText("连接中...");
                tvLinkedStatus.setVisibility(View.VISIBLE);

            } else {
                tvLinkedStatus.setVisibility(View.GONE);
            }
            tvClose.setVisibility(View.GONE);
        }
        holder.setText(R.id.tvName, data.getName());
    }


    @Override
    public boolean onItemLongClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        BluetoothData data = (BluetoothData) adapter.getData().get(position);
        // Returning false leaves the long press unconsumed for items that are not bonded.
        if (!data.isBond()) {
            return false;
        }
        DialogUtils.showConfirmDialog(getContext(), "取消配对", "是否取消配对" + data.getName(), () -> {
            if (BluetoothUtil.removeBond(data.getBluetoothDevice())){
                // When the removed row had a heading and the row below is bonded, that row is
                // given the heading "我的设备". For example, removing row 0 of three rows moves row 1
                // up to position 0 with that heading. The bound check skips this when the last row
                // is removed.
                if (!TextUtils.isEmpty(data.getRemarks()) && position + 1 < adapter.getData().size()) {
                    BluetoothData next = (BluetoothData) adapter.getItem(position + 1);
                    if (next.isBond()) {
                        next.setRemarks("我的设备");
                    }
                }
                adapter.removeAt(position);
                // Rebinds from the removed position to the end, so the shifted rows, including the
                // one given a heading, redraw.
                notifyItemRangeChanged(position, adapter.getData().size());
            }else {
                ToastUtil.show("操作失败");
            }
        }, null);
        return true;
    }
}
