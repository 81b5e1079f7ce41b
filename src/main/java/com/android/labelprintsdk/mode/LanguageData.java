/*
 * Bean for one language entry: name and ID from the list file, plus a check flag that
 * LanguageAdapter sets on a tap and reads to show the mark.
 */
package com.android.labelprintsdk.mode;

/**
 * A language of languageList.json.
 */
public class LanguageData {
    private String languageName;
    private String languageID;
    /**
     * False by default, so no row is marked until one is set.
     */
    private boolean check;

    public String getLanguageName() {
        return languageName;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    public String getLanguageID() {
        return languageID;
    }

    public void setLanguageID(String languageID) {
        this.languageID = languageID;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
