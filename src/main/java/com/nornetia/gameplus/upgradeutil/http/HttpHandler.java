package com.nornetia.gameplus.upgradeutil.http;

import android.os.Handler;
import android.os.Looper;

import com.nornetia.gameplus.upgradeutil.http.callback.RequestCallBack;

import java.net.HttpURLConnection;

/**
 * One running request. Its events are posted to the main thread; after cancel() only onStopped
 * is delivered.
 */
public class HttpHandler
{
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final RequestCallBack<?> callback;
	private volatile boolean cancelled;
	private volatile HttpURLConnection connection;

	public HttpHandler(RequestCallBack<?> callback)
	{
		this.callback = callback;
	}

	public void setConnection(HttpURLConnection connection)
	{
		this.connection = connection;
	}

	public boolean isCancelled()
	{
		return cancelled;
	}

	/** Runs the event on the main thread unless the request has been cancelled by then. */
	public void post(final Runnable event)
	{
		mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (!cancelled)
				{
					event.run();
				}
			}
		});
	}

	public void cancel()
	{
		if (cancelled)
		{
			return;
		}
		cancelled = true;
		HttpURLConnection conn = connection;
		if (conn != null)
		{
			conn.disconnect();
		}
		mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onStopped();
			}
		});
	}
}
