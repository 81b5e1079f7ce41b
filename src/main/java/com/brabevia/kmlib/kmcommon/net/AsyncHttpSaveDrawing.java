/*
 * Saves a drawing Bitmap as a PNG under the public Pictures directory on an AsyncTask worker
 * thread. Back on the main thread, it then either starts an upload of the saved file or passes the
 * save error to the callback. Temporary saves go into a hidden subfolder of the save folder, which
 * is marked with a .nomedia file when it is first created. The saved path is handed from the
 * background step to the upload step.
 */
package com.brabevia.kmlib.kmcommon.net;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AsyncHttpSaveDrawing {
    public static final String WIP_FILENAME = "temporary.png";
    public final static String IMAGE_SAVE_DIRNAME = "Drawings";
    /**
     * The temporary folder is nested inside the Drawings folder.
     */
    public final static String IMAGE_TEMP_DIRNAME = IMAGE_SAVE_DIRNAME + "/.temporary";

    /**
     * The bitmap is recycled after saving, so the caller must not use it again. Upload starts only
     * when sharing was asked for and the save succeeded; a failed save gives the callback the
     * error text, as a failed upload does.
     */
    public static void saveDrawing(AsyncImageUploaderCallBack _ct, final String _uid, final String _filename, final Bitmap _savedBmp, final boolean _temporary, final boolean _share) {
        new AsyncTask<Void, Void, String>() {
            // Set in doInBackground and read in onPostExecute, which AsyncTask runs after the
            // background step ends.
            private String error;

            @Override
            protected String doInBackground(Void... _params) {
                String filename = null;
                try {
                    File dir = getPicturesDirectory();
                    File savedir = new File(dir, _temporary ? IMAGE_TEMP_DIRNAME : IMAGE_SAVE_DIRNAME);
                    // The .nomedia marker is written only when this call creates the folder, so a
                    // temporary folder that already exists without one does not get one.
                    if (!savedir.exists()) {
                        boolean ok = savedir.mkdirs();
                        // A failed mkdirs becomes an IOException whose message reaches the
                        // callback through error.
                        if (!ok) throw new IOException("cannot create dirs: " + savedir);
                        if (_temporary) {
                            File nomedia = new File(savedir, ".nomedia");
                            if (!nomedia.exists()) {
                                FileOutputStream nomediaout = new FileOutputStream(nomedia);
                                nomediaout.write('\n');
                            }
                        }
                    }
                    File savedFile = new File(savedir, _filename);

                    OutputStream out = new FileOutputStream(savedFile);
                    // PNG is lossless, and Android ignores the quality argument for it.
                    _savedBmp.compress(Bitmap.CompressFormat.PNG, 0, out);
                    _savedBmp.recycle();
                    out.close();
                    filename = savedFile.toString();
                } catch (IOException _e) {
                    // filename stays null here, which onPostExecute reads as a failure.
                    error = _e.getMessage();
                }
                return filename;
            }

            @Override
            protected void onPostExecute(String _savedPath) {
                // With a saved path and no share request, nothing is called. A null callback is
                // still passed to the uploader when sharing.
                if (_savedPath != null && _share) {
                    AsyncImageUploaderTask tast = new AsyncImageUploaderTask(_savedPath, "brush", _uid, "", "", _filename, _ct);
                    tast.execute();
                } else if (_savedPath == null && _ct != null) {
                    _ct.back(error);
                }

            }
        }.execute();
    }

    /**
     * Returns the system public Pictures directory on API 8 and later; older platforms use a fixed
     * path instead.
     */
    public static File getPicturesDirectory() {
        if (Build.VERSION.SDK_INT >= 8) {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        } else {
            return new File("/sdcard/Pictures");
        }
    }
}
