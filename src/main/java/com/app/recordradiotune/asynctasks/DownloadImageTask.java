/*
 * Downloads the image at the URL given to the constructor on a background thread and decodes it
 * into a bitmap. It then saves the bitmap as a JPEG named after the given filename in the app's
 * private files directory. The arguments passed to execute are ignored. The bitmap is returned
 * even if saving fails; null is returned when the download or decoding fails.
 */
package com.app.recordradiotune.asynctasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    Context context;
    String imageurl,filename;

    public DownloadImageTask(Context context, String url,String filename) {
        this.context = context;
        this.imageurl = url;
        this.filename = filename;
    }

    protected Bitmap doInBackground(String... urls) {
        Bitmap bitmap = null;
        try {
            InputStream in = new URL(imageurl).openStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
            // Data that is no image decodes to null, and no file is written for it.
            if (bitmap == null) {
                return null;
            }
            File imagesDir = context.getFilesDir();
            // Opening the stream without append mode replaces any earlier file with the same name
            // and the fixed .jpg extension.
            FileOutputStream fos = new FileOutputStream(imagesDir + "/" + filename + ".jpg");
            Log.e("StreamRecorder", "Run ImagesDir " + imagesDir.getAbsolutePath()+"/" + filename + ".jpg");

            // Quality 100 is the highest JPEG quality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
    }
}
