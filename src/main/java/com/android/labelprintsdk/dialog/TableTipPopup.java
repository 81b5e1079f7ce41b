/*
 * Shows a centred guide with one row per data column: a letter starting at A, the column title,
 * and sample content. onCreate reads the current data table and label names from the main activity
 * through KMApplication. It uses the table's columns when there are any and falls back to the
 * label names otherwise. addItem inflates each row into llTableTip and pads with blank lettered
 * rows so at least four appear. The confirm button only dismisses.
 */
package com.android.labelprintsdk.dialog;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.labelprintsdk.KMApplication;
import com.android.labelprintsdk.R;
import com.brabevia.kmlib.kmprintsdk.entity.DataTable;
import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.CenterPopupView;

import java.util.ArrayList;

public class TableTipPopup extends CenterPopupView {

    /**
     * Container that addItem appends rows to; onCreate assigns it before the first addItem call.
     */
    private LinearLayout llTableTip;

    public TableTipPopup(Context context) {
        super(context);
    }


    @Override
    protected void onCreate() {
        super.onCreate();
        // The cast requires the application to be a KMApplication whose mainActivity is already
        // set.
        KMApplication app = (KMApplication) getActivity().getApplication();
        DataTable dataTable = app.mainActivity.getLabelModel().dataTable;
        ArrayList<String> labels = app.mainActivity.getLabelNames();
        llTableTip = findViewById(R.id.ll_table_tip);
        // With columns present, the first data row supplies sample values; without rows the column
        // title is passed as data so a placeholder is shown.
        if (dataTable.getColumnCount() != 0) {
            for (int i = 0; i < dataTable.getColumnCount(); i++) {
                // When rows exist, the first row must have a cell at every column index i, or
                // get(i) throws.
                addItem(
                        i,
                        dataTable.getColumnCount(),
                        dataTable.getColumns().get(i).title,
                        dataTable.getdata().isEmpty()
                                ? dataTable.getColumns().get(i).title
                                : dataTable.getdata().get(0).data.get(i)
                );
            }
        } else {
            // With no columns, each label name is passed as both title and data, so every row
            // shows placeholders.
            for (int i = 0; i < labels.size(); i++) {
                addItem(i, labels.size(), labels.get(i), labels.get(i));
            }
        }

        findViewById(R.id.tvConfirm).setOnClickListener(v -> dismiss());
    }

    /**
     * index is the row's position and size is the total number of real rows; size drives the
     * padding below.
     */
    private void addItem(int index, int size, String labelName, String data) {
        ViewGroup itemLayout = (ViewGroup) getActivity().getLayoutInflater().inflate(
                R.layout.table_tip_row,
                llTableTip,
                false);
        TextView tvAbc = itemLayout.findViewById(R.id.tv_ABC);
        TextView tvTitle = itemLayout.findViewById(R.id.tvTitle);
        TextView tvContent = itemLayout.findViewById(R.id.tvContent);
        TextView tvContent2 = itemLayout.findViewById(R.id.tvContent2);
        TextView tvContent3 = itemLayout.findViewById(R.id.tvContent3);
        TextView tvContent4 = itemLayout.findViewById(R.id.tvContent4);
        // 65 is the character code of 'A', so index 0 gives "A" and index 2 gives "C"; index 26
        // would give '['.
        tvAbc.setText(String.valueOf((char) (index + 65)));
        tvTitle.setText(labelName);
        //LabelName 和 data 不相同证明有表格数据
        tvContent.setText(data.equals(labelName) ? "[" + labelName + tvContent.getTag() + "]" : data);
        // Each placeholder is the label name plus the view's tag in brackets; the tag is turned
        // into a string, so a null tag shows as "null".
        tvContent2.setText("[" + labelName + tvContent2.getTag() + "]");
        tvContent3.setText("[" + labelName + tvContent3.getTag() + "]");
        tvContent4.setText("[" + labelName + tvContent4.getTag() + "]");

        llTableTip.addView(itemLayout);
        // Padding runs once, after the last real row. Example: size 2 reaches here at index 1 and
        // adds 4 - 2 = 2 blank rows lettered C and D (index + 1 + i = 2 and 3).
        if (size < 4) {
            if (index == size - 1) {
                for (int i = 0; i < 4 - size; i++) {
                    ViewGroup blankLayout = (ViewGroup) getActivity().getLayoutInflater().inflate(
                            R.layout.table_tip_row,
                            llTableTip,
                            false);
                    TextView abc = blankLayout.findViewById(R.id.tv_ABC);
                    // Blank rows keep the row layout's default texts; only the letter is set.
                    abc.setText(String.valueOf((char) (index + 1 + i + 65)));
                    llTableTip.addView(blankLayout);
                }
            }
        }
    }

    @Override
    protected int getPopupWidth() {
        return 0;
    }

    @Override
    protected int getPopupHeight() {
        return 0;
    }

    @Override
    protected int getMaxWidth() {
        return super.getMaxWidth();
    }

    @Override
    protected int getMaxHeight() {
        return super.getMaxHeight();
    }

    @Override
    protected PopupAnimator getPopupAnimator() {
        return super.getPopupAnimator();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.table_tip;
    }
}
