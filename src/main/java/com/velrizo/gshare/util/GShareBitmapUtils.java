package com.velrizo.gshare.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GShareBitmapUtils
{
	/**
	 * JPEG bytes of the bitmap at full quality; null for a null bitmap.
	 */
	public static byte[] bitmap2Bytes(Bitmap bitmap)
	{
		return bitmap2Bytes(bitmap, 100);
	}

	/**
	 * JPEG bytes of the bitmap at the given quality (0-100); null for a null bitmap.
	 */
	public static byte[] bitmap2Bytes(Bitmap bitmap, int nQuality)
	{
		if (bitmap == null)
		{
			return null;
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, nQuality, out);
		return out.toByteArray();
	}

	/**
	 * JPEG bytes of the bitmap no longer than nMaxLen: the quality is lowered first, then the
	 * bitmap is halved in size until it fits. Null for a null bitmap.
	 */
	public static byte[] compressBitmap(Bitmap bitmap, int nMaxLen)
	{
		if (bitmap == null)
		{
			return null;
		}

		Bitmap current = bitmap;
		byte[] bytes = bitmap2Bytes(current, 100);
		for (int nQuality = 90; bytes.length > nMaxLen && nQuality >= 10; nQuality -= 10)
		{
			bytes = bitmap2Bytes(current, nQuality);
		}

		while (bytes.length > nMaxLen && current.getWidth() > 1 && current.getHeight() > 1)
		{
			Bitmap scaled = Bitmap.createScaledBitmap(current, current.getWidth() / 2, current.getHeight() / 2, true);
			if (current != bitmap)
			{
				current.recycle();
			}
			current = scaled;
			bytes = bitmap2Bytes(current, 10);
		}

		if (current != bitmap)
		{
			current.recycle();
		}

		return bytes;
	}

	/**
	 * Image bytes recompressed to no more than nMaxLen; bytes that already fit, or that are not
	 * an image, are returned as they are.
	 */
	public static byte[] compressBitmap(byte[] data, int nMaxLen)
	{
		if (data == null || data.length <= nMaxLen)
		{
			return data;
		}

		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null)
		{
			return data;
		}

		byte[] bytes = compressBitmap(bitmap, nMaxLen);
		bitmap.recycle();
		return bytes;
	}

	/**
	 * Writes the bitmap to the path as a JPEG, creating the parent directories. Returns whether
	 * the file was written.
	 */
	public static boolean saveBitmapFile(Bitmap bitmap, String strPath)
	{
		if (bitmap == null || strPath == null || strPath.isEmpty())
		{
			return false;
		}

		File file = new File(strPath);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists())
		{
			parent.mkdirs();
		}

		try (FileOutputStream out = new FileOutputStream(file))
		{
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		catch (IOException | IllegalStateException e)
		{
			// IllegalStateException: the bitmap was recycled before it was saved
			GShareBaseUtility.doLogger("save bitmap file failed: " + e.getMessage());
			return false;
		}
	}
}
