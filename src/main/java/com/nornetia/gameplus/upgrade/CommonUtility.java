package com.nornetia.gameplus.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Device, network, storage and file helpers of the upgrade module.
 */
public class CommonUtility
{
	public static int getAndroidVersion()
	{
		return Build.VERSION.SDK_INT;
	}

	/** 0: no network, 1: Wi-Fi, 2: mobile (or any other connected network). */
	public static int isNetworkAvailable(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
		{
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	/** The folder the update file is saved in, ending with a separator. */
	public static String getStoreageDir()
	{
		return new File(Environment.getExternalStorageDirectory(), "download").getPath() + File.separator;
	}

	/** Free bytes on the storage card, 0 when no card is mounted. */
	public static long getSDCardInfo()
	{
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			return 0;
		}
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}

	public static String getDeviceId(Context context)
	{
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String fileMD5(String path) throws IOException
	{
		MessageDigest digest;
		try
		{
			digest = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
		try (InputStream in = new FileInputStream(path))
		{
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
			{
				digest.update(buffer, 0, n);
			}
		}
		return String.format("%032x", new BigInteger(1, digest.digest()));
	}

	/** 0: no file yet, 1: part of the file is there, 2: the file has the expected size. */
	public static int checkFileExits(String path, long size)
	{
		File file = new File(path);
		if (!file.isFile())
		{
			return 0;
		}
		return file.length() >= size ? 2 : 1;
	}

	/**
	 * Hands the apk to the package installer: from Android 7 as a content:// URI of the app's
	 * FileProvider, before that as a file:// URI (the older installer reads no content:// URI).
	 */
	public static void install(Context context, String path)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Build.VERSION.SDK_INT >= 24
				? FileProvider.getUriForFile(context, context.getPackageName() + ".gshare.fileprovider", new File(path))
				: Uri.fromFile(new File(path));
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}
}
