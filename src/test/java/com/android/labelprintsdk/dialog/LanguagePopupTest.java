/*
 * Shows the language popup on a bare activity and checks that it holds a single language list and
 * ignores a save with nothing chosen. Once English is saved, it passes that choice to the
 * callback, stores its id in preferences and no longer shows the follow-system label. The texts
 * map supplies the popup's labels, and count() walks the view tree to catch a list inflated twice.
 */
package com.android.labelprintsdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.labelprintsdk.R;
import com.android.labelprintsdk.Screen;
import com.android.labelprintsdk.mode.LanguageData;
import com.common.Constant;
import com.common.utils.SharedPreferencesUtil;
import com.lxj.xpopup.XPopup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class LanguagePopupTest {

    @Before
    public void setUp() {
        Screen.freshPreferences();
    }

    /**
     * Counts the views with the given id in the subtree, the root included: a root carrying the id
     * with one matching child gives 2.
     */
    private static int count(View view, int id) {
        int n = view.getId() == id ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) n += count(((ViewGroup) view).getChildAt(i), id);
        }
        return n;
    }

    @Test
    public void listsLanguagesAndSavesTheChosenOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, String> texts = new HashMap<>();
        texts.put("followSystem", "跟随系统");
        texts.put("title", "语言");
        List<LanguageData> chosen = new ArrayList<>();
        LanguagePopup popup = new LanguagePopup(texts, activity, chosen::add);
        new XPopup.Builder(activity).asCustom(popup).show();
        Screen.idle();
        assertEquals(1, count(popup, R.id.recyclerView));
        // Saving before any row is picked must not reach the callback, so chosen stays empty.
        popup.findViewById(R.id.tvSave).performClick();
        Screen.idle();
        assertEquals(0, chosen.size());
        assertNotNull(Screen.find("跟随系统"));
        Screen.click("English");
        popup.findViewById(R.id.tvSave).performClick();
        Screen.idle();
        assertEquals("en", chosen.get(0).getLanguageID());
        assertEquals("en", SharedPreferencesUtil.getData(Constant.Key.LANGUAGE_ID, ""));
        assertNull(Screen.find("跟随系统"));
    }
}
