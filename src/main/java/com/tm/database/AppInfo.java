package com.tm.database;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the app.
 */
public final class AppInfo
{
	/**
	 * Copies the file src to dst, replacing dst.
	 */
	public static void copyFile(final String src, final String dst) throws IOException
	{
		final InputStream in = new FileInputStream(src);
		try
		{
			final OutputStream out = new FileOutputStream(dst);
			try
			{
				final byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) > 0)
				{
					out.write(buffer, 0, read);
				}
			}
			finally
			{
				out.close();
			}
		}
		finally
		{
			in.close();
		}
	}
}
