package com.dalvetix;

import android.os.Handler;
import android.util.Base64;

import com.tm.database.AppHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A runnable that fetches the UPnP common link properties from the router
 * 
 * 
 */
public final class UpnpFetchTask extends StoppableTask
{
	/**
	 * Whether the fetch task is currently running
	 */
	private boolean running = true;

	/**
	 * The message handler
	 */
	private final Handler handler;

	/**
	 * The network label and the address of the router
	 */
	private final String label, host;

	/**
	 * Default constructor
	 * 
	 * @param handler
	 *            The handler where the response is sent to
	 * @param label
	 *            The network label
	 * @param host
	 *            The router host to fetch from
	 */
	public UpnpFetchTask(final Handler handler, final String label, final String host)
	{
		this.handler = handler;
		this.label = label;
		this.host = host;
	}

	/*
	 * (non-Javadoc)
	 * @see com.dalvetix.StoppableTask#cancel()
	 */
	@Override
	public void cancel()
	{
		// This only takes effect before the loop starts. It does not interrupt a connect or read
		// already in progress.
		this.running = false;
	}

	@Override
	public void run()
	{
		final int upnpPort = RouterUtils.getUpnpPort();
		final String soapRequest = RouterUtils.buildSoapRequest(this.host);
		final ByteArrayOutputStream byteOStream = new ByteArrayOutputStream();

		// This loop runs at most once, because running is cleared on every path.
		while (this.running)
		{
			final Socket socket = new Socket();
			InputStream in = null;
			OutputStream out = null;

			try
			{
				// The connect attempt and each read are limited to 3000 ms. On an IOException
				// whatever was read so far is still sent.
				socket.connect(new InetSocketAddress(this.host, upnpPort), 3000);
				socket.setSoTimeout(3000);
				socket.setReceiveBufferSize(8192);
				socket.setKeepAlive(false);

				int read = 0;
				in = socket.getInputStream();
				out = socket.getOutputStream();
				out.write(soapRequest.getBytes());
				out.flush();

				final byte[] buffer = new byte[1024];

				read = in.read(buffer);

				// The read loop runs until end of stream or a read timeout. The request asks the
				// router to close the connection after replying.
				while (read > 0)
				{
					byteOStream.write(buffer, 0, read);
					read = in.read(buffer);
				}
				this.running = false;
			}
			catch (final IOException e)
			{
				this.running = false;
				break;
			}
			finally
			{
				AppHelper.closeQuietly(socket);
			}

			this.running = false;
		} // -while

		String respo = byteOStream.toString();

		if (respo != null && respo.length() > 0)
		{
			// A non-empty response is sent as Base64 without line breaks. An empty response is
			// sent as the empty string.
			respo = Base64.encodeToString(respo.getBytes(), Base64.NO_WRAP);
		}

		// The handler always receives message 99 exactly once per run.
		this.handler.obtainMessage(99, respo).sendToTarget();
	}
}
