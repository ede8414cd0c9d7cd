/*
 * Sends a form request or downloads a file over HttpURLConnection, each call on a new thread, and
 * reports to a RequestCallBack through the HttpHandler it returns. Both send and download first
 * post onStart, then open the connection with open(), which also gives it to the handler so
 * cancel() can disconnect it. Every later event goes through handler.post, so it runs on the main
 * thread and is dropped once the request is cancelled. An IOException on either path ends in
 * fail(), which reports an HttpException with code 0.
 */
package com.nornetia.gameplus.upgradeutil;

import com.nornetia.gameplus.upgradeutil.exception.HttpException;
import com.nornetia.gameplus.upgradeutil.http.HttpHandler;
import com.nornetia.gameplus.upgradeutil.http.RequestParams;
import com.nornetia.gameplus.upgradeutil.http.ResponseInfo;
import com.nornetia.gameplus.upgradeutil.http.callback.RequestCallBack;
import com.nornetia.gameplus.upgradeutil.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Runs each request on its own thread through HttpURLConnection (so the system proxy setting
 * applies) and delivers the events on the main thread.
 */
public class HttpUtils
{
	/**
	 * Connect and read timeout in milliseconds (15 s), set by open() on every connection.
	 */
	private static final int TIMEOUT = 15000;

	public HttpHandler send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callback)
	{
		final HttpHandler handler = new HttpHandler(callback);
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onStart();
			}
		});
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					HttpURLConnection conn = open(handler, url);
					conn.setRequestMethod(method.name());
					// Without params no body is written, and the request goes out with no content.
					if (params != null)
					{
						// Pairs are form-encoded in order and joined with '&', e.g. a=1 and b=2
						// become "a=1&b=2", sent as UTF-8 bytes.
						byte[] body = URLEncodedUtils.format(params.getBodyParams(), "UTF-8").getBytes("UTF-8");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						try (OutputStream out = conn.getOutputStream())
						{
							out.write(body);
						}
					}
					final int status = conn.getResponseCode();
					// For a status of 400 or above the body comes from the error stream, which may
					// be null. That body still arrives through onSuccess, so the callback has to
					// check statusCode.
					InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
					final String text = in == null ? "" : new String(readAll(in), "UTF-8");
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							callback.onSuccess(new ResponseInfo<String>(status, text));
						}
					});
				}
				catch (IOException e)
				{
					fail(handler, callback, e);
				}
			}
		}, "HttpUtils.send").start();
		return handler;
	}

	/** Saves url to target; with autoResume an existing part of target is kept and the rest asked for by Range. */
	public HttpHandler download(final String url, final String target, final boolean autoResume,
			final RequestCallBack<File> callback)
	{
		final HttpHandler handler = new HttpHandler(callback);
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onStart();
			}
		});
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final File file = new File(target);
				try
				{
					// Resumes only when asked and when target already exists as a file; e.g. 4000
					// bytes on disk leads to "Range: bytes=4000-".
					long offset = autoResume && file.isFile() ? file.length() : 0;
					HttpURLConnection conn = open(handler, url);
					if (offset > 0)
					{
						conn.setRequestProperty("Range", "bytes=" + offset + "-");
					}
					final int status = conn.getResponseCode();
					// Only 200 and 206 count as success; any other status disconnects and reports
					// onFailure with that status as the code.
					if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL)
					{
						final String message = "HTTP " + status + " " + conn.getResponseMessage();
						conn.disconnect();
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								callback.onFailure(new HttpException(status, message), message);
							}
						});
						return;
					}
					// A 200 means the server ignored the Range and sends the whole file, so the
					// offset drops to 0 and the file is overwritten, not appended to.
					if (status == HttpURLConnection.HTTP_OK)
					{
						offset = 0;
					}
					long length = conn.getContentLength();
					// Expected full size: with 4000 bytes kept and a Content-Length of 6000 it is
					// 10000; an unknown length stays -1.
					final long total = length < 0 ? -1 : offset + length;
					long current = offset;
					// The absolute path makes sure a relative target still has a parent directory
					// to create.
					file.getAbsoluteFile().getParentFile().mkdirs();
					// Opens in append mode only when resuming, that is when offset is still above
					// 0 after a 206.
					try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, offset > 0))
					{
						byte[] buffer = new byte[8192];
						int n;
						// The cancel flag is checked before each read and ends the copy. cancel()
						// also disconnects, so a blocked read throws instead, and the onSuccess or
						// onFailure posted afterwards is dropped by HttpHandler.post.
						while (!handler.isCancelled() && (n = in.read(buffer)) != -1)
						{
							out.write(buffer, 0, n);
							current += n;
							// One onLoading is posted per read, carrying the bytes written so far
							// including the resumed offset.
							final long loaded = current;
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									callback.onLoading(total, loaded, false);
								}
							});
						}
					}
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							callback.onSuccess(new ResponseInfo<File>(status, file));
						}
					});
				}
				catch (IOException e)
				{
					fail(handler, callback, e);
				}
			}
		}, "HttpUtils.download").start();
		return handler;
	}

	private static HttpURLConnection open(HttpHandler handler, String url) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		// The handler keeps the connection so that cancel() can disconnect it while the worker
		// thread is waiting on it.
		handler.setConnection(conn);
		return conn;
	}

	private static void fail(HttpHandler handler, final RequestCallBack<?> callback, final IOException e)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onFailure(new HttpException(e), e.toString());
			}
		});
	}

	/**
	 * The stream is closed whether reading finishes or throws.
	 */
	private static byte[] readAll(InputStream in) throws IOException
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
		finally
		{
			in.close();
		}
	}
}
