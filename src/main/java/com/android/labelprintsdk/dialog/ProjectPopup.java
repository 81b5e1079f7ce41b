/*
 * Shows a full-screen picker that reads the project list from projectList.json in assets and shows
 * it in a two-column grid. On confirm, the first checked entry has its name saved through
 * FileUtils and is passed to the caller's callback, and then the popup dismisses. If nothing is
 * checked, a toast asks the user to choose and the popup stays open.
 */
package com.android.labelprintsdk.dialog;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.imaging.ToastUtil;

import com.android.labelprintsdk.FileUtils;
import com.android.labelprintsdk.R;
import com.android.labelprintsdk.adapter.ProjectAdapter;
import com.android.labelprintsdk.mode.ProjectData;
import com.brabevia.kmlib.kmprintsdk.utils.AssetsReader;
import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.impl.FullScreenPopupView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ProjectPopup extends FullScreenPopupView {
    /**
     * Filled once in onCreate from the assets JSON and then handed to the adapter as its data.
     */
    private final ArrayList<ProjectData> projectList = new ArrayList<>();
    /**
     * Receives the chosen project, and is invoked only from the confirm handler.
     */
    private final OnProjectPopupCallBack callBack;

    public interface OnProjectPopupCallBack {
        void onCheckProject(ProjectData projectData);
    }

    public ProjectPopup(@NonNull Context context, OnProjectPopupCallBack callBack) {
        super(context);
        this.callBack = callBack;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_project;
    }

    @Override
    protected int getMaxHeight() {
        return super.getMaxHeight();
    }

    @Override
    protected int getMaxWidth() {
        return super.getMaxWidth();
    }

    @Override
    protected int getPopupHeight() {
        return 0;
    }

    @Override
    protected int getPopupWidth() {
        return 0;
    }

    @Override
    protected PopupAnimator getPopupAnimator() {
        return super.getPopupAnimator();
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // The file is expected to hold a JSON array of objects, each with projectName and
        // projectID string fields.
        String ret = AssetsReader.getTextFromFile(getContext(), "projectList.json", "UTF-8", "");
        try {
            // If the text is not a JSON array, the constructor throws, the stack trace is printed
            // and the grid opens empty. A missing key makes optString return an empty string
            // instead of failing.
            JSONArray jsonArray = new JSONArray(ret);
            for (int i = 0; i < jsonArray.length(); i++) {
                ProjectData projectData = new ProjectData();
                projectData.setProjectName(jsonArray.optJSONObject(i).optString("projectName"));
                projectData.setProjectID(jsonArray.optJSONObject(i).optString("projectID"));
                projectList.add(projectData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        ProjectAdapter adapter = new ProjectAdapter();
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setAdapter(adapter);
        adapter.setNewInstance(projectList);
        findViewById(R.id.tvConfirm).setOnClickListener(v -> {
            List<ProjectData> list = adapter.getData();
            // i is declared outside the loop so that afterwards it shows the outcome. break leaves
            // i at the checked index, while running off the end leaves i equal to size. For
            // example, with 3 items and none checked, i becomes 3 and the toast shows. With item 1
            // checked, i is 1 and the popup dismisses. An empty list gives 0 == 0 and also shows
            // the toast.
            int i;
            for (i = 0; i < list.size(); i++) {
                if (list.get(i).isCheck()) {
                    FileUtils.saveProjectName(list.get(i).getProjectName());
                    callBack.onCheckProject(list.get(i));
                    break;
                }
            }
            if (i == list.size()) {
                // The toast text means "please select a project".
                ToastUtil.show("请选择项目");
            } else {
                dismiss();
            }
        });

    }
}
