/*
 * Downloads an image from a URL on a background thread and decodes it into a Bitmap. On the UI
 * thread it then writes that bitmap as a PNG into a Resources folder under the device storage
 * path, named from the user id and the requested size. When built with callDelegate true, it
 * reports the outcome for that user id through FacebookInterface's profile-picture notification.
 */
package com.bradaza.lib.android.facebook;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.bradaza.tools.Device;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class DownloadImageTask extends AsyncTask<String, Void, Bitmap>
{
    private String  mUserId = null;
    private int     mWidth = 0;
    private int     mHeight = 0;
    private boolean mCallDelegate = false;

    /**
     * Width and height only form the saved file name; the download takes whatever size the URL
     * serves.
     */
    public DownloadImageTask(String userId, int width, int height, boolean callDelegate)
    {
        mUserId = userId;
        mWidth = width;
        mHeight = height;
        mCallDelegate = callDelegate;
    }

    private void sendResult(boolean result)
    {
        if (mCallDelegate)
            FacebookInterface.facebookProfilePictureDidFinishDownloading(mUserId, result);
    }

    @Override
    protected Bitmap doInBackground(String... args)
    {
        Bitmap bitmap = null;

        try
        {
            // Request the actual profile image
            URL imageURL = new URL(args[0]);

            HttpURLConnection connection = (HttpURLConnection) imageURL.openConnection();

            connection.setDoInput(true);
            connection.connect();

            // decodeStream returns null for data it cannot decode, so that case takes the same
            // path as a failed download.
            bitmap = BitmapFactory.decodeStream(connection.getInputStream());
            connection.disconnect();
        }
        catch (Exception e)
        {
            // A failed download leaves the bitmap null; onPostExecute then reports false once,
            // from the save step.
            bitmap = null;
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result)
    {
        // For example, user 42 at 100 by 50 gives the name 42_100x50, with no extension even
        // though the content is PNG.
        String filename = mUserId + "_" + Integer.toString(mWidth) + "x" + Integer.toString(mHeight);

        File file = new File(Device.getStoragePath() + "/Resources/" + filename);

        // Save the profile image to file
        boolean saved;
        try
        {
            FileOutputStream out = new FileOutputStream(file);
            // The quality value of 100 is ignored for lossless PNG output.
            saved = result.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        catch (Exception e)
        {
            sendResult(false);
            return;
        }

        // Reached only once the PNG has been written without an exception; reports whether it was.
        sendResult(saved);
    }
}
