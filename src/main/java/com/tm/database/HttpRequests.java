/*
 * Static helpers for network calls. sendReport and the fetchFeedback variants each start a new
 * thread, while getRequest and postRequest do the blocking HTTP work that FeedbackTask calls on
 * that thread. The fetch variants differ only in the message codes, comment index and timeout they
 * hand to startFeedbackThread. Both request methods read the whole response body into a byte array
 * and disconnect in their finally blocks.
 */
package com.tm.database;

import android.os.Handler;
import android.util.SparseIntArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public abstract class HttpRequests
{
	public static void sendReport(ReportConfig paramReportConfig)
	{
		try
		{
			// A failure to start the thread is caught and not rethrown, so the caller gets no
			// signal.
			new Thread(new StoreMessageTask(paramReportConfig)).start();
		}
		catch (Exception localException)
		{
			new StringBuilder("sendToServer: ").append(localException.toString());
		}
	}

	public static void fetchFeedback(String action, String httpMethod, String httpPath, Handler resultHandler)
	{
		// Uses the same what code, 19, for success and failure; -1 leaves the connect timeout
		// unset.
		startFeedbackThread(action, httpMethod, httpPath, resultHandler, 19,  null, Integer.valueOf(19), -1);
	}

	public static void fetchFeedbackTimed(String action, String httpMethod,
			String httpPath, Handler resultHandler, int timeOut)
	{
		// Uses what code 601 for both outcomes and passes the caller's connect timeout.
		startFeedbackThread(action, httpMethod, httpPath, resultHandler, 601,  null, Integer.valueOf(601), timeOut);
	}
	
	public static byte[] postRequest(String httpUrl, String paramString2, int timeout)
			throws IOException
	{
		URL url = new URL(httpUrl);
		HttpURLConnection localHttpURLConnection;
		// HttpsURLConnection is a subclass, so both branches are then driven through the same
		// HttpURLConnection methods.
		if (url.getProtocol().equals("https"))
			localHttpURLConnection = (HttpsURLConnection)url.openConnection();
		else
			localHttpURLConnection = (HttpURLConnection)url.openConnection();

		localHttpURLConnection.setDoInput(true);
		localHttpURLConnection.setDoOutput(true);
		localHttpURLConnection.setRequestMethod("POST");
		localHttpURLConnection.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		localHttpURLConnection.setRequestProperty("Content-Length",
				String.valueOf(paramString2.length()));
		// Only the connect timeout is set; the read timeout is left unchanged.
		if (timeout > 0)
			localHttpURLConnection.setConnectTimeout(timeout);

		localHttpURLConnection.connect();

		OutputStream localOutputStream = null;
		InputStream localInputStream = null;
		try
		{
			localOutputStream = localHttpURLConnection.getOutputStream();
			localOutputStream.write(paramString2.getBytes());
			localOutputStream.flush();
			// The body stream is closed before the response is read; the finally block closes it
			// again.
			localOutputStream.close();

			// For a 4xx or 5xx status getInputStream throws, and FeedbackTask reports that as an
			// error.
			localInputStream = localHttpURLConnection.getInputStream();
			ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
			byte[] arrayOfByte = new byte[1024];
			// Copies the response in chunks of up to 1024 bytes until read returns -1.
			int i = localInputStream.read(arrayOfByte);
			while (i >= 0)
			{
				localByteArrayOutputStream.write(arrayOfByte, 0, i);
				i = localInputStream.read(arrayOfByte);
			}

			return localByteArrayOutputStream.toByteArray();
		}
		finally
		{
			localHttpURLConnection.disconnect();
			if (localOutputStream != null)
				localOutputStream.close();
			if (localInputStream != null)
				localInputStream.close();
		}
	}

	public static void fetchFeedbackWithComment(String action, String httpMethod, String httpPath, Handler resultHandler, int commentIndex)
	{
		// A non-null comment index makes FeedbackTask send its success result as a Bundle.
		startFeedbackThread(action, httpMethod, httpPath, resultHandler, 601,  Integer.valueOf(commentIndex), Integer.valueOf(601), -1);
	}
	
	private static void startFeedbackThread(String paramString1, String paramString2, String paramString3, Handler paramHandler, int paramInt1,
			 Integer paramInteger1, Integer paramInteger2, int paramInt2)
	{
		// The third argument becomes the task's action (the URL suffix) and the first becomes its
		// payload; paramInt1 is the success code, paramInteger2 the error code, and paramInt2 the
		// timeout.
		new Thread(new FeedbackTask(paramString3,paramString2, paramString1, paramInt2,  paramInteger1,  paramHandler,  paramInt1,  paramInteger2)).start();
	}
	
	public static void fetchFeedbackWithParams(String action, String httpMethod, String httpPath, Handler resultHandler, SparseIntArray state)
	{
		// Success and error codes come from keys 200 and 201 of state, each -1 when absent.
		startFeedbackThread(action, httpMethod, httpPath, resultHandler, state.get(200, -1), null, Integer.valueOf(state.get(201, -1)), -1);
	}
	
	public static byte[] getRequest(String paramString1, String paramString2, int timeout)
			throws IOException
	{
		// The URL is a plain concatenation, so any separator or query string must already be in
		// one of the two parts.
		URL url = new URL(paramString1 + paramString2);
		HttpURLConnection localHttpURLConnection;
		if (url.getProtocol().equals("https"))
			localHttpURLConnection = (HttpsURLConnection)url.openConnection();
		else
			localHttpURLConnection = (HttpURLConnection)url.openConnection();

		localHttpURLConnection.setDoInput(true);
		localHttpURLConnection.setRequestMethod("GET");
		if (timeout > 0)
			localHttpURLConnection.setConnectTimeout(timeout);

		localHttpURLConnection.connect();

		InputStream localInputStream = null;
		try
		{
			localInputStream = localHttpURLConnection.getInputStream();
			ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
			byte[] arrayOfByte = new byte[1024];
			int i = localInputStream.read(arrayOfByte);
			while (i >= 0)
			{
				localByteArrayOutputStream.write(arrayOfByte, 0, i);
				i = localInputStream.read(arrayOfByte);
			}

			return localByteArrayOutputStream.toByteArray();
		}
		finally
		{
			localHttpURLConnection.disconnect();
			if (localInputStream != null)
				localInputStream.close();
		}
	}
}
