/*
 * Shows an imported table (column titles plus rows) in a RecyclerView and turns a chosen row range
 * into DataEntity print records. Inside a TableImportActivity it takes the columns, rows and label
 * names from the host and shows them as a read-only preview. Inside MainActivity it listens for
 * EventBus TableData events, which replace both lists and reveal the print-range inputs. Import
 * buttons open a dialog fragment, and a file path that arrives before the fragment is attached is
 * kept and read in onAttach. getTablePrintXml clamps the start/end inputs to the row count and a
 * 200-row cap before building records.
 */
package com.android.labelprintsdk.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.imaging.Logger;

import com.android.labelprintsdk.KMApplication;
import com.android.labelprintsdk.MainActivity;
import com.android.labelprintsdk.R;
import com.android.labelprintsdk.activity.TableImportActivity;
import com.android.labelprintsdk.adapter.TableListAdapter;
import com.android.labelprintsdk.databinding.FragmentTableImportBinding;
import com.android.labelprintsdk.dialog.TableTipPopup;
import com.android.labelprintsdk.mode.TableData;
import com.android.labelprintsdk.presenter.MainTabPresenter;
import com.common.base.BaseFragment;
import com.common.utils.DialogUtils;
import com.brabevia.kmlib.kmcommon.utils.UnitConvert;
import com.brabevia.kmlib.kmcommon.common.KMToast;
import com.brabevia.kmlib.kmprintsdk.entity.DataColumn;
import com.brabevia.kmlib.kmprintsdk.entity.DataEntity;
import com.brabevia.kmlib.kmprintsdk.entity.DataRow;
import com.brabevia.kmlib.kmprintsdk.entity.labelEntity.LabelModel;
import com.lxj.xpopup.XPopup;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TableImportFragment extends BaseFragment<FragmentTableImportBinding, MainTabPresenter> {
    /**
     * Created lazily and reused; openQQWXFile and onAttach call showImportDialog first so this
     * field is set before readFile is called on it.
     */
    private DialogImportTypeFragment dialogImportTypeFragment;

    /**
     * These references can be swapped for the host activity's lists or an event's lists, so
     * clearing them in place also empties whichever list is shared.
     */
    private ArrayList<DataColumn> columns=new ArrayList<>(); //表列头
    private ArrayList<DataRow> tableDataList =new ArrayList<>();// 表格各行数据
    private TableListAdapter adapter;
    private KMApplication kmapplication;

    /**
     * Compared against the column titles by isParamsSame.
     */
    private ArrayList<String> labelNames=new ArrayList<>();

    public ArrayList<DataRow> getTableDataList(){
        return tableDataList;
    }

    public ArrayList<DataColumn> getColumns(){
        return columns;
    }

    /**
     * Returns true only if every label name appears among the column titles (an empty label list
     * passes); the first missing name shows an error dialog and stops the check.
     */
    public boolean isParamsSame(){
        ArrayList<String> templateTitles=new ArrayList<>();
        for (DataColumn column:columns){
            templateTitles.add(column.title);
        }

        for (String name:labelNames){
            if (!templateTitles.contains(name)){
                DialogUtils.showConfirmDialog(getContext(), getString(R.string.error), getString(R.string.titleNoFind)+name +getString(R.string.checkTitle), null, null);
                return false;
            }
        }

        return true;
    }

    @Override
    public void initViews() {
        super.initViews();
        mViewBinding.tvWarn.setVisibility(View.GONE);
        mViewBinding.lyPrintPosition.main.setVisibility(View.GONE);

        // Preview mode: the lists are the activity's own, and the import and clear controls are
        // hidden while the row total is shown.
        if (getActivity() instanceof TableImportActivity) {
            // kmapplication is assigned in onCreate, which runs before the view is built.
            labelNames=kmapplication.mainActivity.getLabelNames();
            columns = ((TableImportActivity) getActivity()).getColumns();

            tableDataList = ((TableImportActivity) getActivity()).getTableDataList();
            mViewBinding.tvImportData.setVisibility(View.GONE);
            mViewBinding.tvTotalNum2.setVisibility(View.VISIBLE);
            mViewBinding.lyClean.setVisibility(View.GONE);

            mViewBinding.tvTotalNum2.setText(String.format(getString(R.string.totalNum), tableDataList.size()));
        }else{
            // Other hosts start with the title and label rows hidden until an event brings data.
            mViewBinding.lyLabelName.main.setVisibility(View.GONE);
            mViewBinding.lyTableTitle.main.setVisibility(View.GONE);
            mViewBinding.lyClean.setVisibility(View.GONE);
            mViewBinding.tvTotalNum2.setVisibility(View.GONE);
        }

        showData();

        mViewBinding.tvImportData.setOnClickListener(v -> {

            if (getActivity()==null){
                return;
            }

            // On Android 11 and later without all-files access, the user is sent to the settings
            // screen and the dialog is not opened on this click; resultLauncher only reports the
            // outcome, so the user must tap again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (!Environment.isExternalStorageManager()) {
                    //没有存储权限，去申请存储权限
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    resultLauncher.launch(intent);
                    return;
                }
            }

            if (mPresenter.checkStoragePermission(getActivity())) {
                showImportDialog();
            }
        });

        // Unlike tvImportData, this button goes straight to the presenter's permission check, with
        // no all-files access step.
        mViewBinding.tvChoose.setOnClickListener(v -> {

            if (mPresenter.checkStoragePermission(getActivity())) {
                showImportDialog();
            }

        });

        mViewBinding.tvTableTip.setOnClickListener(v -> {

            // Back presses and outside taps do not close this popup.
            new XPopup.Builder(getActivity()).autoDismiss(true)
                    .dismissOnBackPressed(false).dismissOnTouchOutside(false)
                    .asCustom(new TableTipPopup(getActivity()))
                    .show();
        });
        mViewBinding.tvCleanData.setOnClickListener(v-> clearData());
    }

    /**
     * Lists are cleared in place, so any list shared with the host or an event is emptied as well.
     */
    public void clearData(){
        mViewBinding.lyPrintPosition.main.setVisibility(View.GONE);
        mViewBinding.lyTableTitle.main.setVisibility(View.GONE);
        mViewBinding.rvElement.setVisibility(View.GONE);
        mViewBinding.lyClean.setVisibility(View.GONE);

        mViewBinding.tvImportData.setVisibility(View.VISIBLE);
        columns.clear();
        tableDataList.clear();
    }

    /**
     * removeAllViews makes repeated calls rebuild the title and label rows instead of appending
     * duplicates.
     */
    private void showData() {

        mViewBinding.lyTableTitle.item.removeAllViews();
        for (DataColumn dataColumn : columns) {
            TextView textView = (TextView) getLayoutInflater().inflate(R.layout.ly_text1, mViewBinding.lyTableTitle.item, false);
            textView.setText(dataColumn.title);
            mViewBinding.lyTableTitle.item.addView(textView);
        }

        mViewBinding.lyLabelName.item.removeAllViews();
        for (int i=0;i<labelNames.size();i++){
            TextView textView = (TextView) getLayoutInflater().inflate(R.layout.ly_text1, mViewBinding.lyLabelName.item, false);
            textView.setText(labelNames.get(i));
            mViewBinding.lyLabelName.item.addView(textView);
        }

        // For example, 2 columns get 2 blank headers so the title row always shows 4 cells; 0
        // columns or 4 or more get no padding.
        if (columns.size()>0&&columns.size()<4){
            //列数不足4列时，用空白列头补齐

            for (int i=0;i<4-columns.size();i++){
                TextView textView = (TextView) getLayoutInflater().inflate(R.layout.ly_text1, mViewBinding.lyTableTitle.item, false);
                textView.setText("");
                mViewBinding.lyTableTitle.item.addView(textView);
            }

        }

        // The adapter is built once, and each later call passes it the current list again, which
        // matters because onMessageEvent replaces the list reference.
        if (adapter == null) {
            adapter = new TableListAdapter(this);
            mViewBinding.rvElement.setLayoutManager(new LinearLayoutManager(getContext()));
            mViewBinding.rvElement.setAdapter(adapter);
        }
        adapter.setNewInstance(tableDataList);

    }

    public void showWarnText(boolean isShow){
        mViewBinding.tvWarn.setVisibility(isShow?View.VISIBLE:View.GONE);
    }


    /**
     * The isAdded check keeps the same dialog instance from being shown twice.
     */
    public void showImportDialog() {
        if (dialogImportTypeFragment == null) {
            dialogImportTypeFragment = DialogImportTypeFragment.newInstance();
        }
        if (!dialogImportTypeFragment.isAdded()) {
            dialogImportTypeFragment.show(getChildFragmentManager(), "DialogTableFragment");
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a MainActivity host registers with EventBus, matching the unregister in onDestroy.
        kmapplication=(KMApplication) getActivity().getApplication();
        if (getActivity() instanceof MainActivity){
            EventBus.getDefault().register(this);
        }



        // Registered during creation, as the Activity Result API requires before the fragment is
        // started; the callback only logs or shows a toast.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (Environment.isExternalStorageManager()) {
                            //已经获得了所有文件访问权限
                            Logger.logPlain("已有公共区权限，继续申请私有区权限");
                        } else {
                            //未获得所有文件访问权限
                            Logger.logDebug("权限->", "获取权限失败");
                            KMToast.show("获取权限失败");
                        }
                    }
                });



    }
    private ActivityResultLauncher<Intent> resultLauncher;

    @Override
    protected int createLayout() {
        return R.layout.fragment_table_import;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if(getActivity() instanceof MainActivity){
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread and replaces both list references with the event's lists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TableData tableData) {
        columns = tableData.getColumns();
        tableDataList = tableData.getTableDataList();

        ViewGroup.LayoutParams layoutParams = mViewBinding.rvElement.getLayoutParams();
        // More than 10 rows fixes the list at 300dp so it scrolls; otherwise it wraps its content.
        if (tableDataList.size() > 10) {
            layoutParams.height = UnitConvert.dip2px(getContext(), 300f);
        } else layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        mViewBinding.rvElement.setLayoutParams(layoutParams);
        showData();
        mViewBinding.rvElement.setVisibility(View.VISIBLE);
        mViewBinding.tvImportData.setVisibility(View.GONE);


        mViewBinding.lyLabelName.main.setVisibility(View.GONE);
        mViewBinding.lyTableTitle.main.setVisibility(View.VISIBLE);
        mViewBinding.lyClean.setVisibility(View.VISIBLE);
        mViewBinding.lyPrintPosition.main.setVisibility(View.VISIBLE);
        mViewBinding.lyPrintPosition.tvTotalNum.setText(String.format(getString(R.string.totalNum), tableDataList.size()));

        showWarnText(false);
        mViewBinding.lyPrintPosition.edtStartNum.setText("1");
        // Default range is 1 to min(rows, 200): 350 rows give 1..200, and 37 rows give 1..37.
        int endnum=Math.min(tableDataList.size(),200);
        mViewBinding.lyPrintPosition.edtEndNum.setText(String.valueOf(endnum));

    }



    /**
     * Returns null when not hosted by MainActivity or when there are no columns, and an empty list
     * when there are no rows. Corrected range values are written back into the inputs. Example
     * with 50 rows: start 0 and end 80 become 1..50, and start 30 with end 10 is swapped to
     * 10..30.
     */
    public ArrayList<DataEntity> getTablePrintXml(LabelModel labelModel){


        if (!(getActivity() instanceof MainActivity)){
            return null;
        }
        if (columns.size()==0){
            return null;
        }
        if (tableDataList.isEmpty()){
            return new ArrayList<>();
        }

        if (mViewBinding.lyPrintPosition.edtStartNum.getText()==null||TextUtils.isEmpty(mViewBinding.lyPrintPosition.edtStartNum.getText().toString())){
            mViewBinding.lyPrintPosition.edtStartNum.setText("1");
        }

        if (mViewBinding.lyPrintPosition.edtEndNum.getText()==null||TextUtils.isEmpty(mViewBinding.lyPrintPosition.edtEndNum.getText().toString())){
            mViewBinding.lyPrintPosition.edtEndNum.setText(String.valueOf(tableDataList.size()));
        }

        //*** 以下条件判断是当点击打印时，数据的合法判断*****
        int startnum=Integer.parseInt(mViewBinding.lyPrintPosition.edtStartNum.getText().toString());
        int endnum=Integer.parseInt(mViewBinding.lyPrintPosition.edtEndNum.getText().toString());
        if (startnum==0||startnum>tableDataList.size()){
            mViewBinding.lyPrintPosition.edtStartNum.setText("1");
            startnum=Integer.parseInt(mViewBinding.lyPrintPosition.edtStartNum.getText().toString());
        }
        if (endnum==0||endnum>tableDataList.size()){
            mViewBinding.lyPrintPosition.edtEndNum.setText(String.valueOf(tableDataList.size()));
            endnum=Integer.parseInt(mViewBinding.lyPrintPosition.edtEndNum.getText().toString());
        }
        if (endnum<startnum){
            mViewBinding.lyPrintPosition.edtStartNum.setText(String.valueOf(endnum));
            mViewBinding.lyPrintPosition.edtEndNum.setText(String.valueOf(startnum));
            startnum=Integer.parseInt(mViewBinding.lyPrintPosition.edtStartNum.getText().toString());
            endnum=Integer.parseInt(mViewBinding.lyPrintPosition.edtEndNum.getText().toString());
        }
        // Caps the range at 200 rows starting from start: with 400 rows, start 5 and end 300
        // becomes 5..204.
        if (endnum - startnum >=200) {
            // 如果数量大于，就纠正为200限制数量
            endnum = startnum + 199;
            mViewBinding.lyPrintPosition.edtEndNum.setText(String.valueOf(endnum));
        }

        ArrayList<DataEntity> tableDatas = new ArrayList<>();
        // The inputs are 1-based and inclusive, so rows startnum-1 through endnum-1 are read.
        for (int i = startnum-1; i < endnum; i++) {

            DataEntity dataEntity=new DataEntity();
            // Loops over the row's own cell count; a ModelId cell goes in before column 0, and
            // each cell is keyed by the column title at the same index.
            for (int j = 0; j < tableDataList.get(i).data.size(); j++) {//每一列
                if (j==0){
                    dataEntity.addCell("ModelId",labelModel.ModelId);

                }
                dataEntity.addCell(columns.get(j).title, tableDataList.get(i).get(j));
            }
            tableDatas.add(dataEntity);


            //表格数据的子变量增加
            if (!TextUtils.isEmpty(labelModel.childModelIds)){
                DataEntity dataEntity_sub=new DataEntity();
                for (int k = 0; k<labelModel.datafieldName.size(); k++) {
                    if (k==0){
                        dataEntity_sub.addCell("ModelId",labelModel.childModelIds);
                    }
                    dataEntity_sub.addCell(labelModel.datafieldName.get(k), tableDataList.get(i).get(k));
                }
                tableDatas.add(dataEntity_sub);
            }


        }

        return tableDatas;
    }


    /**
     * An empty path is ignored. If the fragment is attached, the file is read now; otherwise the
     * path and flag are stored for onAttach.
     */
    public void openQQWXFile(String filePath) {
        if (TextUtils.isEmpty(filePath)){
            return;
        }

        if (isAdded()){
            showImportDialog();
            dialogImportTypeFragment.readFile(getActivity(),filePath);
        }else {
            this.filePath=filePath;
            isNoOpen=true;
        }
    }

    private String filePath;
    private boolean isNoOpen;


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Replays a path stored by openQQWXFile; the flag is cleared either way so it is read only
        // once.
        if (isNoOpen){
            showImportDialog();
            dialogImportTypeFragment.readFile(getActivity(),filePath);
        }
        isNoOpen=false;
    }
}
