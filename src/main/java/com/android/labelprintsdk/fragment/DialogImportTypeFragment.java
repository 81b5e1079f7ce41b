/*
 * Bottom sheet for choosing a spreadsheet to import as a data table. On creation it asks
 * Utils.getAllFiles for xls and xlsx files in the app's files folder and on external storage, and
 * shows each non-empty result as an expanded group in a tree. If both results are empty it
 * switches to a panel of other import options. Files can also come from the system document picker
 * or the legacy activity-result path. Every route ends in readFile, which loads the file into
 * table and starts TableImportActivity with the columns and rows as parcelable extras.
 */
package com.android.labelprintsdk.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.labelprintsdk.R;
import com.android.labelprintsdk.activity.TableImportActivity;
import com.android.labelprintsdk.adapter.NodeTreeAdapter;
import com.android.labelprintsdk.databinding.DialogTableImportBinding;
import com.android.labelprintsdk.mode.FirstNode;
import com.android.labelprintsdk.mode.SecondNode;
import com.android.labelprintsdk.presenter.MainTabPresenter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.common.utils.GetFilePathFromUri;
import com.common.utils.Utils;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.brabevia.kmlib.kmcommon.common.KMToast;
import com.brabevia.kmlib.kmprintsdk.entity.DataColumn;
import com.brabevia.kmlib.kmprintsdk.entity.DataRow;
import com.brabevia.kmlib.kmprintsdk.entity.DataTable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogImportTypeFragment extends BottomSheetDialogFragment {
    private DialogTableImportBinding viewBind;
    private ActivityResultLauncher<String[]> fileChoose;
    /**
     * Reused across readFile calls; each setDatasource call loads the new file into the same
     * instance.
     */
    DataTable table = new DataTable();
    private final NodeTreeAdapter treeAdapter = new NodeTreeAdapter();
    /**
     * Holds only the non-empty file arrays and is rebuilt on each getEntity call.
     */
    private final ArrayList<JSONArray> dataList = new ArrayList<>();
    private String packageName;
    private MainTabPresenter presenter;

    public static DialogImportTypeFragment newInstance() {
        return new DialogImportTypeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.TransparentBottomSheetStyle);
        presenter = new MainTabPresenter();
        packageName = getActivity().getPackageName();
        // Registered during creation, as the Activity Result API requires registration before the
        // fragment is started. A null URI, as when the picker is cancelled, only shows a toast.
        fileChoose = registerForActivityResult(new ActivityResultContracts.OpenDocument(), uri -> {
            if (uri == null) {
                KMToast.show(getString(R.string.getFileError));
                return;
            }
            readFile(getActivity(), GetFilePathFromUri.getFileAbsolutePath(getActivity(), uri));
        });

    }

    /**
     * setDatasource reports whether the file loaded. On success the column and row lists are cast
     * to ArrayList because putParcelableArrayListExtra takes an ArrayList; the cast fails if the
     * table returns another List type. On failure a toast appears and the sheet stays open.
     */
    public void readFile(FragmentActivity activity, String path) {
        if (table.setDatasource(path)) {
            ArrayList<DataColumn> columns = (ArrayList<DataColumn>) table.getColumns();
            ArrayList<DataRow> tableDataList = (ArrayList<DataRow>) table.getdata();

            Intent intent = new Intent(activity, TableImportActivity.class);

            intent.putParcelableArrayListExtra("columns", columns);
            intent.putParcelableArrayListExtra("tableDataList", tableDataList);

            activity.startActivity(intent);

            // When the caller is already TableImportActivity, it is finished so the newly started
            // one replaces it instead of stacking.
            if (activity instanceof TableImportActivity) {
                activity.finish();
            }
            dismiss();
        } else {
            KMToast.show(getString(R.string.getFileError));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_table_import, container, false);
        viewBind = DialogTableImportBinding.bind(view);
        // Starts on the file list; getEntity inside init may switch to the other-import panel when
        // no files are found.
        viewBind.lyImportData.setVisibility(View.VISIBLE);
        viewBind.lyOtherImport.setVisibility(View.GONE);
        init();
        return view;
    }

    /**
     * Builds a two-level tree: one FirstNode per non-empty search result, each holding a
     * SecondNode per file.
     */
    private List<BaseNode> getEntity() {
        // The app folder path is made by replacing the literal "packageName" in the template, e.g.
        // package "a.b" gives "/storage/emulated/0/Android/data/a.b/files/appFiles/".
        JSONArray labelXlsArray_APPFiles = Utils.getAllFiles(
                getString(R.string.AppDataFile),
                "/storage/emulated/0/Android/data/packageName/files/appFiles/".replace("packageName", packageName),
                "xls",
                "xlsx"
        );
        JSONArray labelXlsArray_SDCardFiles = Utils.getAllFiles(
                getString(R.string.SDCardFiles),
                Environment.getExternalStorageDirectory().getAbsolutePath(),
                "xls",
                "xlsx"
        );

        /**
         * 标识是否没有文件
         */
        boolean noAppFiles = false;
        boolean noSdCardFiles = false;

        // A null result and an empty array are both treated as having no files.
        if (labelXlsArray_APPFiles == null || labelXlsArray_APPFiles.length() == 0)
            noAppFiles = true;
        if (labelXlsArray_SDCardFiles == null || labelXlsArray_SDCardFiles.length() == 0)
            noSdCardFiles = true;

        // Cleared first so repeated calls do not pile up old groups.
        dataList.clear();
        if (!noAppFiles) dataList.add(labelXlsArray_APPFiles);
        if (!noSdCardFiles) dataList.add(labelXlsArray_SDCardFiles);

        List<BaseNode> data = new ArrayList<>();
        //没有文件就提示没有文件
        if (noAppFiles && noSdCardFiles) {
            // With no files in either place, the other-import panel is shown and the empty list is
            // returned.
            viewBind.lyOtherImport.setVisibility(View.VISIBLE);
            viewBind.lyImportData.setVisibility(View.GONE);
        } else {
            // The group title is read from the first entry's parentTitle, which relies on the
            // array being non-empty, as the checks above ensure.
            for (int i = 0; i < dataList.size(); i++) {
                JSONArray lables = dataList.get(i);
                List<BaseNode> files = new ArrayList<>();
                for (int j = 0; j < lables.length(); j++) {
                    JSONObject jsonObject = lables.optJSONObject(j);
                    String name = jsonObject.optString("name");
                    String path = jsonObject.optString("path");
                    String lastModified = jsonObject.optString("lastModified");
                    // optString returns an empty string for a missing field, so incomplete entries
                    // still become nodes.
                    files.add(new SecondNode(name, path, lastModified));
                }
                FirstNode firstNode = new FirstNode(files, lables.optJSONObject(0).optString("parentTitle"));
                firstNode.setExpanded(true);
                data.add(firstNode);
            }

        }
        return data;
    }


    private void init() {
        viewBind.rvExpanded.setLayoutManager(new LinearLayoutManager(getContext()));
        viewBind.rvExpanded.setAdapter(treeAdapter);
        // getEntity touches viewBind, so init must run after the binding is created in
        // onCreateView.
        treeAdapter.setList(getEntity());
        viewBind.ivClose.setOnClickListener(v -> {
            dismiss();
        });

        viewBind.tvPhoneImport.setOnClickListener(v -> {
            // MIME types for .xlsx and .xls files, passed to the document picker.
            String[] mime = new String[]{
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                    "application/vnd.ms-excel"
            };
            fileChoose.launch(mime);
        });

        viewBind.tvQQImport.setOnClickListener(v -> {
            openQQ();
        });

        viewBind.tvWXImport.setOnClickListener(v -> {
            openWX();
        });
        viewBind.tvConfirm.setOnClickListener(v -> {
            // getCheckItem is null when no file is checked; the toast keeps the sheet open without
            // loading anything.
            if (treeAdapter.getCheckItem() == null) {
                KMToast.show(getString(R.string.fileNoCheck));
                return;
            }
            readFile(getActivity(), treeAdapter.getCheckItem().getPath());
        });

        // Lets the user switch to the other import options by hand and retitles the sheet to
        // match.
        viewBind.tvOtherChoose.setOnClickListener(v -> {
            viewBind.lyImportData.setVisibility(View.GONE);
            viewBind.lyOtherImport.setVisibility(View.VISIBLE);
            viewBind.tvTitle.setText(getActivity().getString(R.string.otherImport));
        });

        viewBind.tvScan.setOnClickListener(v -> {
        });
    }

    // 打开微信
    private void openWX() {
        try {
            // Targets an explicit launcher component in another package; ActivityNotFoundException
            // is thrown when it is not installed.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The message is built by replacing "QQ" in the shared not-installed text with the
            // weChat string.
            KMToast.show(getString(R.string.noInstalled).replace("QQ",getString(R.string.weChat)));
        }
    }

    // 打开QQ
    private void openQQ() {
        try {
            // getLaunchIntentForPackage returns null when the package has no launch entry; the
            // broad catch turns any failure to start into a toast.
            startActivity(getActivity().getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq"));
        } catch (Exception e) {
            KMToast.show(getString(R.string.openQQ));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a RESULT_OK result for request code 1223 and reads the returned URI the
        // same way the picker callback does.
        if (resultCode == Activity.RESULT_OK && requestCode == 1223) {
            readFile(getActivity(), GetFilePathFromUri.getFileAbsolutePath(getActivity(), data.getData()));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

}
