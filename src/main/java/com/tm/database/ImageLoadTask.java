/*
 * Downloads an image from a URL on a background thread and shows it in an ImageView.
 * doInBackground fetches and decodes the bitmap. onPostExecute, on the UI thread, sets the bitmap,
 * resizes the view's width and sends message 200 to the optional handler. Each instance can be
 * executed only once, as AsyncTask requires.
 */
package com.tm.database;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads the image from the provided url asynchron and shows it in the
 * provided image view
 */
public final class ImageLoadTask extends AsyncTask {

    ImageView imageView;

    String url;

    int maxWidth;

    Handler handler;

    public ImageLoadTask(ImageView imageView, String url, Handler handler) {

        this.imageView = imageView;
        this.url = url;
        this.maxWidth = 250;
        this.handler = handler;
    }

    @Override
    protected Object doInBackground(Object[] params) {

        return loadBitmap();
    }

    @Override
    protected void onPostExecute(Object result) {

        Bitmap bitmap = (Bitmap)result;

        imageView.setImageBitmap(bitmap);

        if (maxWidth > 0) {
            // Only the width changes: maxWidth 250 goes through AppHelper.dpToPixels and replaces
            // the layout width.
            imageView.getLayoutParams().width = (int) AppHelper.dpToPixels((float) maxWidth);

            imageView.invalidate();
        }

        if (handler != null) {
            handler.sendEmptyMessage(200);
        }
    }

    private Bitmap loadBitmap() {

        // Any failure, such as a malformed URL or a network error, is printed, and null is
        // returned. That null still clears the view and still notifies the handler.
        Bitmap bitmap = null;

        try {
            URL imageUrl = new URL(url);

            InputStream inputStream = imageUrl.openStream();

            try {
                bitmap = BitmapFactory.decodeStream(inputStream);
            }
            finally {
                inputStream.close();
            }

        }
        catch (Exception exc) {
            exc.getMessage();
            exc.printStackTrace();
        }

        return bitmap;
    }
}
