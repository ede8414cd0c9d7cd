/*
 * Base for platform share engines: onCreate sets a subclass up with its platform config, then
 * share sends a media item and reports through the listener.
 */
package com.velrizo.gshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velrizo.gshare.listener.GShareListener;
import com.velrizo.gshare.share_media.GShareBaseMedia;

/**
 * A vendor SDK share engine (WeChat, QQ, Sina Weibo).
 */
public abstract class GShareBaseEngine
{
	public abstract void onCreate(Context context, GSharePlatformConfig.GSharePlatform platform);

	public abstract void share(Activity activity, GShareBaseMedia shareMedia, GShareListener listener);

	/**
	 * Returns false unless a subclass overrides it.
	 */
	public boolean isInstall()
	{
		return false;
	}

	/**
	 * Does nothing by default; subclasses override it to receive activity results.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
}
