package com.android.labelprintsdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInPrinter;

/**
 * The start command (README): starts the stand-in update server and points the app's server
 * setting at it, pairs the stand-in printer, creates the app (KMApplication) and its launcher
 * MainActivity as the manifest names them, lets the main looper run, prints the texts on screen
 * (popups and dialogs included) and saves a screenshot to target/appstart.png. Then, as a user would, accepts the privacy
 * terms, picks the first project and starts the app again: target/appstart-2.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Screen.startServer(BuildConfig.VERSION_CODE, false);
        System.out.println("server: " + System.getProperty("labelprint.server"));
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        StandInPrinter.install(RuntimeEnvironment.getApplication());
        System.out.println("printer: " + StandInPrinter.NAME + " paired");
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        show(first.get(), "target/appstart.png");

        Screen.click("同意");
        Screen.click(firstProject());
        Screen.click("确定");
        first.pause().stop().destroy();
        show(Robolectric.buildActivity(MainActivity.class).setup().get(), "target/appstart-2.png");
    }

    private static String firstProject() throws Exception {
        return new org.json.JSONArray(new String(RuntimeEnvironment.getApplication().getAssets()
                .open("projectList.json").readAllBytes(), "UTF-8")).getJSONObject(0).getString("projectName");
    }

    /** Lets the looper run (and the start-up version check answer), prints the screen, saves it. */
    private static void show(Activity activity, String path) throws Exception {
        System.out.println("activity: " + activity.getClass().getName());
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            Screen.idle();
        }
        System.out.println("windows: " + Screen.roots().size());
        for (String text : Screen.texts()) {
            System.out.println("  " + text);
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (View root : Screen.roots()) {
            if (root == decor) continue;
            canvas.drawColor(0x80000000);
            canvas.save();
            canvas.translate((decor.getWidth() - root.getWidth()) / 2f, (decor.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
