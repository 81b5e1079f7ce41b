/*
 * Bean for one project entry: its name, its ID and a check flag marking the picked entry in a
 * selection list.
 */
package com.android.labelprintsdk.mode;

/**
 * A project of projectList.json; its name is also its asset folder.
 */
public class ProjectData {
    private String projectName;
    private String projectID;
    /**
     * False by default, so nothing is picked until a caller sets it.
     */
    private boolean check;

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void setProjectID(String projectID) {
        this.projectID = projectID;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
