/*
 * Static helpers for the share code. They cover MD5 hex of strings and of the app's signing
 * certificate, package and manifest lookups through PackageManager, plain HTTP text download, and
 * UTF-8 text file reading and writing. doLogger writes lines to a log file only when a flag file
 * exists; that check is made once and its answer cached in static fields. Most helpers catch their
 * own exceptions and return an empty value, null, 0 or false instead of throwing. getSignatureMD5
 * keeps its first non-empty result for later calls.
 */
package com.velrizo.gshare.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * G-Share相关的工具类接口。
 * 
 */
public class GShareBaseUtility
{
	/**
	 * Cached result of the flag-file check; meaningful only once m_bIsCheckedLoggerFlag is true.
	 */
	private static boolean m_bIsLoggerOpen = false;
	private static boolean m_bIsCheckedLoggerFlag = false;
	
	/**
	 * Manifest meta-data key read by getChannelID.
	 */
	private static final String APP_CHANNEL_ID_KEY = "APPLICATION_CHANNEL";
	
	/**
	 * Signature MD5 cache; an empty value means it has not been computed yet.
	 */
	private static String m_strAppSignatureMD5 = "";
	
	/**
	 * Hex-encodes the MD5 of the string's bytes in the platform default charset. Each byte gives
	 * two digits, with a leading zero when the high nibble is 0 (byte 0x0A gives 0a). The result
	 * is upper-cased, giving 32 characters.
	 */
	public static String EncoderByMd5(String str) throws NoSuchAlgorithmException,
			UnsupportedEncodingException
	{
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		if (null != md5)
		{
			byte[] encodedBytes = md5.digest(str.getBytes());
			
			int i = 0;
			StringBuilder buff = new StringBuilder(40);
			for (byte b : encodedBytes)
			{
				i = b & 0xff;
				if (i >> 4 == 0)
				{
					buff.append("0");
				}
				
				buff.append(Integer.toHexString(i));
			}
			
			return buff.toString().toUpperCase();
		}
		
		return "";
	}
	
	/**
	 * Returns at once when logging is off. Otherwise it forwards the line to GShareLogUtils and
	 * appends it, timestamped, to a file at the external storage root.
	 */
	public static void doLogger(String strLog)
	{
		// 默认不输出调试信息。
		if (!isLoggerOpen())
		{
			return ;
		}
		
		GShareLogUtils.doLogger(strLog);
		
		// 目前只有在开启 Logger 之后会显示日志输出所在的文件和行数。
		String strFileDescribe = "";
		StackTraceElement[] stackFrameElements = Thread.currentThread().getStackTrace();
		if (null != stackFrameElements
				&& 3 < stackFrameElements.length)
		{
			// The frame at index 3 is taken as the caller's location, giving a tag such as
			// [SomeFile.java:N]; a shorter stack leaves the tag empty.
			StackTraceElement stackFrameElement = stackFrameElements[3];
			if (null != stackFrameElement)
			{
				strFileDescribe = "[" + stackFrameElement.getFileName() + ":"
						+ String.valueOf(stackFrameElement.getLineNumber()) + "]";
			}
		}
		
		// 当前只有在挂载SD卡后才会输出日志。
		final String LOGGER_FILE_PATH = "/GShareEngineLog.log";
		String strExternalStorageState = Environment.getExternalStorageState();
		// When external storage is not mounted, nothing is written to the file, although
		// GShareLogUtils has already received the line.
		if (strExternalStorageState.equals(Environment.MEDIA_MOUNTED))
		{
			File storageDir = Environment.getExternalStorageDirectory();
			// The pattern ends in unpadded milliseconds, so 5 ms prints as :5 rather than :005.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:S");
			String strCurrentDate = simpleDateFormat.format(new Date(System.currentTimeMillis()));
			
			strLog = "[" + strCurrentDate + "] " + strLog + "   " + strFileDescribe + "\n";
			GShareBaseUtility.writeTxtFile(storageDir.toString() + LOGGER_FILE_PATH, strLog);
		}
	}
	
	/**
	 * Downloads the whole body as a string in the default charset. A malformed URL or a failed
	 * connection yields an empty string, never null.
	 */
	public static String downloadTxtFile(String strUrl)
	{
		String strTxt = "";
		
		URL url = null;
		try
		{
			url = new URL(strUrl);
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
			return strTxt;
		}
		
		HttpURLConnection con = null;
		try
		{
			con = (HttpURLConnection) url.openConnection();
			// Connect timeout of 3 seconds.
			con.setConnectTimeout(3 * 1000);
			con.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
			
			try
			{
				strTxt = new String(readInputStream(con.getInputStream()));
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return strTxt;
		}
		finally
		{
			if (null != con)
			{
				con.disconnect();
			}
		}
		
		return strTxt;
	}
	
	/**
	 * Reads APPLICATION_CHANNEL from the app's manifest meta-data through toString, so a numeric
	 * value such as 12 comes back as "12". Returns "" for a null context and null when the key is
	 * absent.
	 */
	public static String getChannelID(Context context)
	{
		if (null == context) return "";

		String strChannelID = null;
		try
		{
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			
			if (null != appInfo && null != appInfo.metaData
					&& appInfo.metaData.containsKey(APP_CHANNEL_ID_KEY))
			{
				strChannelID = appInfo.metaData.get(APP_CHANNEL_ID_KEY).toString();
			}
		}
		catch (NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		return strChannelID;
	}
	
	/**
	 * Returns the app's versionName, or "" if the lookup fails; the context must not be null.
	 */
	public static String getLocalVersionName(Context context)
	{
		String strVersionName = "";
		try
		{
			PackageInfo packageInfo = context.getApplicationContext().getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			strVersionName = packageInfo.versionName;
		}
		catch (NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		return strVersionName;
	}
	
	/**
	 * Looks up a resource id by name in the given package's resources; 0 means the package is
	 * missing or getIdentifier found no match.
	 */
	public static int getResourceId(Context context, String resourceName, String resourceType, String packageName)
    {
		int nResourceId = 0;
		PackageManager packageManager = context.getPackageManager();
		
		try
		{
			Resources resources = packageManager.getResourcesForApplication(packageName);
			nResourceId = resources.getIdentifier(resourceName, resourceType, packageName);
		}
		catch (NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		return nResourceId;
    }
	
	/**
	 * Returns the cached value once one is set; otherwise hashes only the first signing
	 * certificate and stores lowercase hex, 32 characters for the 16-byte digest. A null context
	 * or missing package info returns null without caching.
	 */
	public static String getSignatureMD5(Context context)
	{
		if (!TextUtils.isEmpty(m_strAppSignatureMD5))
		{
			return m_strAppSignatureMD5;
		}
		
		// 先通过Context获得PackageManager，再通过PackageManager获得PackageInfo，在通过PackageInfo获得签名数组(signatures)，最后在通过签名数组获得签名。
		if (null == context)
		{
			return null;
		}
		
		PackageManager pm = context.getPackageManager();
		String strPackageName = context.getPackageName();
		// 通过包的管理器，获得指定包名包含签名的包信息
		try
		{
			PackageInfo packageInfo = pm.getPackageInfo(strPackageName, PackageManager.GET_SIGNATURES);
			if (null == packageInfo)
			{
				return null;
			}
			
			Signature[] arrSignatures = packageInfo.signatures;
			if (null == arrSignatures)
			{
				return null;
			}
			
			try
			{
				// 通过签名数组，计算出签名，转换成字符串形式。
				MessageDigest algorMD5 = MessageDigest.getInstance("MD5");
				byte[] arrSignature = algorMD5.digest(arrSignatures[0].toByteArray());
				StringBuilder buff = new StringBuilder(40);
				int nSignatureLength = arrSignature.length;
				for (int i = 0; i < nSignatureLength; ++i)
				{
					int nSub = arrSignature[i] & 0xff;
					if ((nSub >> 4) == 0)
					{
						buff.append("0");
					}
					
					buff.append(Integer.toHexString(nSub));
				}
				
				m_strAppSignatureMD5 = buff.toString().toLowerCase();
			}
			catch (NoSuchAlgorithmException e)
			{
				e.printStackTrace();
			}
		}
		catch (NameNotFoundException e)
		{
			e.printStackTrace();
		}
        
		return m_strAppSignatureMD5;
	}
	
	/**
	 * Compares the given name with each activity declared in this app's own package, using exact
	 * string equality.
	 */
	public static boolean isActivityExist(Context context, String activityName)
	{
		boolean bIsActivityExist = false;
		
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_ACTIVITIES);

			// 遍历检测是否包含指定的活动。
			for (int i = 0; i < info.activities.length; ++i)
			{
				String strActivityName = info.activities[i].name;
				if (strActivityName.equals(activityName))
				{
					bIsActivityExist = true;
				}
			}
		}
		catch (NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		return bIsActivityExist;
	}
	
	/**
	 * Class.forName also initializes the class, so its static initializers run whenever the result
	 * is true.
	 */
	public static boolean isClassExist(String className)
	{
		Class<?> classChecker;
		try
		{
			classChecker = Class.forName(className);
			if (null != classChecker)
			{
				return true;
			}
		}
		catch (ClassNotFoundException e)
		{
			
		}
		
		return false;
	}
	
	/**
	 * The flag file is checked only once; creating or deleting it later has no effect while the
	 * class stays loaded.
	 */
	private static boolean isLoggerOpen()
	{
		// 默认不输出调试信息，只有在SD卡中有相关文件才会打开功能，避免重复访问SD卡。
		if (!m_bIsCheckedLoggerFlag)
		{
			final String LOGGER_OPEN_FLAG_FILE_PATH = "/sdcard/GShareEngineOpenLogger.txt";
			File fileLoggerFlagFile = new File(LOGGER_OPEN_FLAG_FILE_PATH);
			m_bIsLoggerOpen = fileLoggerFlagFile.exists();
			m_bIsCheckedLoggerFlag = true;
		}
		
		return m_bIsLoggerOpen;
	}
	
	/**
	 * Copies the stream into memory in 1024-byte chunks until end of stream.
	 */
	private static byte[] readInputStream(InputStream instream) throws IOException
	{
		byte[] buffer = new byte[1024];
		int len = -1;
		
		ByteArrayOutputStream outstream = new ByteArrayOutputStream();
		while ((len = instream.read(buffer)) != -1)
		{
			outstream.write(buffer, 0, len);
		}
		
		outstream.close();
		
		return outstream.toByteArray();
	}
	
	/**
	 * Returns null when the file is missing or any read fails; otherwise returns the whole file
	 * decoded as UTF-8.
	 */
	public static String readTxtFile(String strTxtPath)
	{
		String strContent = null;

		try
		{
			File file = new File(strTxtPath);
			if (!file.exists())
			{
				return null;
			}
		}
		catch (Exception e)
		{
		}

		try
		{
			InputStream instream = new FileInputStream(strTxtPath);
			DataInputStream in = new DataInputStream(instream);
			char[] tempchars = new char[64];
			int charread = 0;

			InputStreamReader reader = new InputStreamReader(in, "UTF-8");

			StringBuffer buff = new StringBuffer();
			while ((charread = reader.read(tempchars)) != -1)
			{
				buff.append(tempchars, 0, charread);
			}

			strContent = buff.toString();

			instream.close();
			in.close();
		}
		catch (Exception e1)
		{
		}

		return strContent;
	}

	/**
	 * Opens a path relative to the assets folder; null or empty input and any failure give null.
	 */
	public static String readTxtFileInAssets(Context context, String strTxtPath)
	{
		String strContent = null;
		if (null == context || null == strTxtPath
				|| TextUtils.isEmpty(strTxtPath))
		{
			return null;
		}

		try
		{
			InputStream in = context.getAssets().open(strTxtPath);
			DataInputStream dataIn = new DataInputStream(in);
			char[] tempchars = new char[64];
			int charread = 0;

			InputStreamReader reader = new InputStreamReader(dataIn, "UTF-8");

			StringBuffer buff = new StringBuffer();
			while ((charread = reader.read(tempchars)) != -1)
			{
				buff.append(tempchars, 0, charread);
			}

			strContent = buff.toString();
			dataIn.close();
		}
		catch (Exception e1)
		{
			strContent = null;
		}

		return strContent;
	}
	
	/**
	 * Defaults to appending, which is how doLogger accumulates lines.
	 */
	public static void writeTxtFile(String strTxtPath, String strContent)
	{
		writeTxtFile(strTxtPath, strContent, true);
	}
	
	/**
	 * Creates missing parent directories and then the file. If either creation fails nothing is
	 * written, and every exception is swallowed, so callers get no error signal.
	 */
	public static void writeTxtFile(String strTxtPath, String strContent, boolean bIsAppend)
	{
		try
		{
			// 创建对应的文件。
			boolean bIsSuccessful = true;
			try
			{
				File file = new File(strTxtPath);
				String strPathName = file.getParent();
				File filePath = new File(strPathName);
				if (!filePath.exists())
				{
					bIsSuccessful = filePath.mkdirs();
				}
				
				if (bIsSuccessful)
				{
					if (!file.exists())
					{
						bIsSuccessful = file.createNewFile();
					}
				}
			}
			catch (Exception e)
			{
			}

			if (bIsSuccessful)
			{
				OutputStream out = new FileOutputStream(strTxtPath, bIsAppend);

				DataOutputStream dOut = new DataOutputStream(out);
				
				try
				{
					OutputStreamWriter osWriter = new OutputStreamWriter(dOut, "UTF-8");
					osWriter.write(strContent);
					osWriter.flush();
				}
				finally
				{
					dOut.close();
					out.close();
				}
			}

		}
		catch (Exception e)
		{
		}

	}
}
