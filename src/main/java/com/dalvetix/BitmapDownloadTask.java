package com.dalvetix;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.zalrerix.monitoring.CoreMediator;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Only args[0] is read. On any failure the task yields null: an empty argument array, a malformed
 * URL, a network error or an undecodable image. The image is downloaded off the UI thread and then
 * shown in the given view; a null result leaves the view without an image.
 */
public final class BitmapDownloadTask extends AsyncTask<String, Integer, Bitmap>
{
	private final ImageView target;

	public BitmapDownloadTask(ImageView target)
	{
		this.target = target;
	}

	/**
	 * Downloads an image from the given URL
	 * 
	 * @param args String[]
	 * @return Bitmap object
	 */
	private static Bitmap downloadBitmap(final String... args)
	{
		Bitmap image = null;
		URLConnection connection = null;
		InputStream stream = null;

		try
		{
			connection = new URL(args[0]).openConnection();
			stream = connection.getInputStream();
			image = BitmapFactory.decodeStream(stream);
		}
		catch (final Exception e)
		{
			// Errors are logged and not rethrown, so callers must handle a null bitmap.
			CoreMediator.logError(e);
		}
		finally
		{
			if (stream != null)
			{
				try
				{
					stream.close();
				}
				catch (final IOException e)
				{
					CoreMediator.logError(e);
				}
			}
			if (connection instanceof HttpURLConnection)
			{
				((HttpURLConnection) connection).disconnect();
			}
		}

		return image;
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Bitmap doInBackground(String... args)
	{
		return downloadBitmap(args);
	}

	@Override
	protected void onPostExecute(Bitmap image)
	{
		target.setImageBitmap(image);
	}
}
