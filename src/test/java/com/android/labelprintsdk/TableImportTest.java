/*
 * Drives the table import in Robolectric from MainActivity's table tab, which setUp opens after
 * choosing the Demo project. The sheet helper writes real xlsx workbooks with POI into the shadow
 * external storage, where the import sheet lists them. pick and open then follow the app from that
 * sheet to the TableImportActivity it starts, building that activity from the recorded intent. The
 * tests check the rows that reach the main screen, the error for a missing field column, clearing,
 * the format tip, content-URI and QQ/WeChat imports, and the all-files access request.
 */
package com.android.labelprintsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.labelprintsdk.activity.TableImportActivity;
import com.android.labelprintsdk.adapter.TableListAdapter;
import com.android.labelprintsdk.databinding.ViewMainBinding;
import com.common.Constant;
import com.common.utils.SharedPreferencesUtil;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The table import, from MainActivity as the app starts with the Demo project, whose
 * label has the input fields Text1, Code and QRCode.
 */
@RunWith(RobolectricTestRunner.class)
public class TableImportTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // This must run before putData below; otherwise the flag would be written to the previous
        // test's application, whose preferences this test never sees.
        Screen.freshPreferences();
        // The server answers with the build's own version code and forced set to false, and its
        // URL lands in the labelprint.server property before any activity starts.
        Screen.startServer(BuildConfig.VERSION_CODE, false);
        // The privacy flag is stored before MainActivity is created, so the activity starts with
        // that choice already made.
        SharedPreferencesUtil.putData(Constant.Key.IS_PRIVACY_OK, true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the storage Environment.isExternalStorageManager asks about
        ShadowEnvironment.addExternalDir("emulated");
        // setup() takes the activity through create, start, resume and visible, so its windows are
        // attached and Screen.roots() can find them.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screen.idle();
        // Each click throws an AssertionError listing the on-screen texts if the label is missing,
        // so a failed step names what was shown instead.
        Screen.click("Demo");
        Screen.click("确定");
        Screen.click("表格导入");
    }

    /** A workbook in the phone storage: the header row, then one row per record. */
    static File sheet(String name, String[]... rows) throws Exception {
        // Files go under docs/ in the external storage directory; mkdirs creates the folder on the
        // first call, and its result is ignored because the folder may already exist.
        File file = new File(Environment.getExternalStorageDirectory(), "docs/" + name);
        file.getParentFile().mkdirs();
        // Try-with-resources closes the workbook and the stream after write, so the file is
        // complete before any dialog lists it.
        try (XSSFWorkbook book = new XSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
            Sheet sheet = book.createSheet();
            // Row 0 is the header and each later array is one record; sheet("notes.txt") with no
            // rows still writes a workbook with one empty sheet.
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r);
                for (int c = 0; c < rows[r].length; c++) row.createCell(c).setCellValue(rows[r][c]);
            }
            book.write(out);
        }
        return file;
    }

    static File demoSheet() throws Exception {
        return sheet("demo.xlsx", new String[]{"Text1", "Code", "QRCode"},
                new String[]{"apple", "690123456789", "https://a.example"},
                new String[]{"pear", "690987654321", "https://b.example"});
    }

    /** The input rows of the edit-input tab. */
    private RecyclerView inputRows() {
        // mViewBinding is private in MainActivity; its rvElement is the edit-input list, not the
        // rvElement inside lyTableImport that the tests also read.
        return ((ViewMainBinding) ReflectionHelpers.getField(main, "mViewBinding")).rvElement;
    }

    /** Import data → sheet → pick → confirm: the TableImportActivity the sheet starts. */
    private TableImportActivity pick(String name) {
        Screen.click("导入表格数据");
        Screen.click(name);
        Screen.click("确定");
        return open(main);
    }

    private static TableImportActivity open(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each start can be opened only
        // once; a null here means nothing was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(TableImportActivity.class.getName(), intent.getComponent().getClassName());
        // Reusing the recorded intent hands its extras to the new activity, the same as a real
        // start.
        TableImportActivity activity = Robolectric.buildActivity(TableImportActivity.class, intent).setup().get();
        Screen.idle();
        return activity;
    }

    @Test
    public void importedRowsReachTheMainScreen() throws Exception {
        demoSheet();
        // A file with the wrong extension, so the listing can be shown to skip it.
        sheet("notes.txt");
        assertNotNull(Screen.find("导入表格数据"));
        // While the table tab is selected, the edit-input list is hidden.
        assertEquals(View.GONE, inputRows().getVisibility());

        Screen.click("导入表格数据");
        assertTrue(Screen.texts().containsAll(Arrays.asList("手机存储", "demo.xlsx")));
        assertFalse(Screen.texts().contains("notes.txt"));
        Screen.click("demo.xlsx");
        Screen.click("确定");
        TableImportActivity table = open(main);
        // the label's field names, the sheet's columns and rows, the count
        assertTrue(Screen.texts().containsAll(Arrays.asList(
                "Text1", "Code", "QRCode", "apple", "690987654321", "共2条")));

        // Confirming finishes the table screen and fills the main tab's list, two records from
        // demoSheet.
        Screen.click("确定");
        assertTrue(table.isFinishing());
        View tab = main.findViewById(R.id.lyTableImport);
        TableListAdapter rows = (TableListAdapter) ((RecyclerView) tab.findViewById(R.id.rvElement)).getAdapter();
        assertEquals(2, rows.getItemCount());
        // Item 1 is the second record and index 0 its Text1 column: "pear".
        assertEquals("pear", rows.getItem(1).get(0));
        assertEquals("共2条", ((TextView) tab.findViewById(R.id.tvTotalNum)).getText().toString());
        // The import prompt is hidden once the table holds rows.
        assertEquals(View.GONE, tab.findViewById(R.id.tvImportData).getVisibility());

        Screen.click("输入编辑");
        assertEquals(View.VISIBLE, inputRows().getVisibility());
        assertEquals(View.GONE, tab.getVisibility());
    }

    /**
     * On a fixed 360x720dp screen, the print button must be fully visible: its visible rectangle's
     * height equals its full height only if nothing clips it.
     */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void printStaysOnScreenAfterAnImport() throws Exception {
        demoSheet();
        pick("demo.xlsx");
        Screen.click("确定");
        View print = main.findViewById(R.id.tvPrint);
        Rect shown = new Rect();
        assertTrue(print.getGlobalVisibleRect(shown));
        assertEquals(print.getHeight(), shown.height());
    }

    @Test
    public void missingFieldColumnIsNamed() throws Exception {
        // The header lacks QRCode, the Demo label's third field, so the confirm below must fail
        // and name it.
        sheet("short.xlsx", new String[]{"Text1", "Code"}, new String[]{"apple", "690123456789"});
        TableImportActivity table = pick("short.xlsx");
        Screen.click("确定");
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.contains("QRCode"));
        assertFalse(table.isFinishing());

        // choosing again from the table screen replaces it with the newly read sheet
        Screen.click("确定");
        // Written only now, so it is in the folder when the choose-again sheet lists files.
        demoSheet();
        Screen.click("重新选择");
        Screen.click("demo.xlsx");
        Screen.click("确定");
        assertTrue(table.isFinishing());
        // The new TableImportActivity is started by the old one, so its intent is read from table
        // rather than main; 3 columns means demo.xlsx replaced short.xlsx.
        assertEquals(3, open(table).getColumns().size());
    }

    @Test
    public void clearDataEmptiesTheTable() throws Exception {
        demoSheet();
        pick("demo.xlsx");
        Screen.click("确定");
        Screen.click("清空");
        View tab = main.findViewById(R.id.lyTableImport);
        // Clearing brings back the import prompt and leaves the adapter with 0 items.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tvImportData).getVisibility());
        assertEquals(0, ((RecyclerView) tab.findViewById(R.id.rvElement)).getAdapter().getItemCount());
    }

    @Test
    public void tableTipListsTheLabelFields() {
        Screen.click("表格格式说明");
        // Columns A to C carry the label's field names; D is also listed.
        assertTrue(Screen.texts().containsAll(Arrays.asList(
                "A", "Text1", "[Text11]", "B", "Code", "[Code2]", "C", "QRCode", "D")));
    }

    @Test
    public void phoneImportReadsThePickedDocument() throws Exception {
        File file = demoSheet();
        byte[] bytes = Files.readAllBytes(file.toPath());
        // The file is deleted so the folders hold no spreadsheet; the bytes reach the app only
        // through the content URI registered below.
        file.delete();
        Uri uri = Uri.parse("content://picker/document/picked.xlsx");
        shadowOf(main.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));

        // with no spreadsheet in the folders the sheet opens on the other ways to import
        Screen.click("导入表格数据");
        Screen.click("手机文件导入");
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        // Handing the URI back as the picker's result lets the activity read the registered stream
        // and start the table screen.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        Screen.idle();
        open(main);
        assertTrue(Screen.texts().containsAll(Arrays.asList("pear", "共2条")));
    }

    @Test
    public void qqAndWeChatAbsentSayNotInstalled() throws Exception {
        demoSheet();
        // With checkActivities on, Robolectric fails starts whose intent resolves to no activity,
        // so QQ and WeChat count as absent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Screen.click("导入表格数据");
        Screen.click("其他方式导入");
        Screen.click("从QQ导入");
        assertEquals(main.getString(R.string.openQQ), ShadowToast.getTextOfLatestToast());
        Screen.click("从微信导入");
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void allFilesAccessIsAskedFirst() {
        Application app = RuntimeEnvironment.getApplication();
        // MODE_ERRORED for this op makes isExternalStorageManager false, so the click must open
        // the all-files access settings instead of the storage sheet.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ERRORED);
        Screen.click("导入表格数据");
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, intent.getAction());
        assertNull(Screen.find("手机存储"));
    }
}
