/*
 * Screen that shows an imported table and lets the user confirm it or pick another file. onCreate
 * reads the column and row lists from the intent before calling super, and the getters expose them
 * to other code. Confirm posts a TableData event on the EventBus and closes the screen only when
 * the fragment's isParamsSame check passes. Choose reopens the fragment's import dialog when the
 * presenter's storage permission check passes.
 */
package com.android.labelprintsdk.activity;

import android.os.Bundle;

import com.android.labelprintsdk.R;
import com.android.labelprintsdk.databinding.ActivityTableImportBinding;
import com.android.labelprintsdk.fragment.TableImportFragment;
import com.android.labelprintsdk.mode.TableData;
import com.android.labelprintsdk.presenter.MainTabPresenter;
import com.brabevia.kmlib.kmprintsdk.entity.DataColumn;
import com.brabevia.kmlib.kmprintsdk.entity.DataRow;
import com.common.base.BaseActivity;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Shows an imported table (intent extras "columns" and "tableDataList") in a TableImportFragment
 * beside the label's field names. Confirm sends the table to the main screen when every field
 * name is a column title; choose opens the import sheet again.
 */
public class TableImportActivity extends BaseActivity<ActivityTableImportBinding, MainTabPresenter> {

    private ArrayList<DataColumn> columns;
    private ArrayList<DataRow> tableDataList;
    private TableImportFragment fragment;

    public ArrayList<DataColumn> getColumns() {
        return columns;
    }

    public ArrayList<DataRow> getTableDataList() {
        return tableDataList;
    }

    @Override
    protected int createLayout() {
        return R.layout.activity_table_import;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Either list is null when the intent lacks that extra.
        columns = getIntent().getParcelableArrayListExtra("columns");
        tableDataList = getIntent().getParcelableArrayListExtra("tableDataList");
        super.onCreate(savedInstanceState);
        mViewBinding.lyTitle.titleBar.setTitle("表格导入");
        mViewBinding.lyTitle.titleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(TitleBar titleBar) {
                // The back arrow closes the screen without posting anything.
                finish();
            }
        });

        fragment = new TableImportFragment();
        // replace puts a new fragment into lyFragment each time onCreate runs, including when the
        // activity is recreated.
        getSupportFragmentManager().beginTransaction().replace(R.id.lyFragment, fragment).commit();

        mViewBinding.tvChoose.setOnClickListener(v -> {
            // The dialog opens only when checkStoragePermission returns true.
            if (mPresenter.checkStoragePermission(this)) {
                fragment.showImportDialog();
            }
        });
        mViewBinding.tvConfirm.setOnClickListener(v -> {
            // When the names do not match, nothing is posted and the screen stays open.
            if (fragment.isParamsSame()) {
                // Posts the same column and row lists this activity read from the intent.
                EventBus.getDefault().post(new TableData(columns, tableDataList));
                finish();
            }
        });
    }
}
