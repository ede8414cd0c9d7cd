/*
 * Checks a remote update service for a newer build of the host app, downloads the APK into
 * storage, checks its MD5 and passes it to the installer. Each init method reads the package
 * version and manifest meta-data into fields, then queries the service either blocking (returning
 * a status code) or asynchronously (reporting the same code through an UpgradeCallback). The
 * parsed reply is kept in the shared UpgradeData, which startUpdate and checkAndInstall later read
 * for URL, size, version and MD5, so a successful query must come before startUpdate. Status codes
 * are 0 no update, 1 forced, 2 optional, 3 service or HTTP status error, 4 transport error, 5 bad
 * JSON, 6 missing package info or meta-data, 7 storage unavailable.
 */
package com.nornetia.gameplus.upgrade;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import com.galmera.gameplus.utils.CheckNetWork;
import com.nornetia.gameplus.upgradeutil.HttpUtils;
import com.nornetia.gameplus.upgradeutil.exception.HttpException;
import com.nornetia.gameplus.upgradeutil.http.HttpHandler;
import com.nornetia.gameplus.upgradeutil.http.RequestParams;
import com.nornetia.gameplus.upgradeutil.http.ResponseInfo;
import com.nornetia.gameplus.upgradeutil.http.callback.RequestCallBack;
import com.nornetia.gameplus.upgradeutil.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeUtility extends UtilityBase
{
	/**
	 * Handle of the pending upgrade-info query, kept so stopUpdate can cancel it.
	 */
	private HttpHandler asyncHttpHandler;
	private HttpUtils httpUtilGetUpgradeInfo;
	/**
	 * Handle of the running APK download, cancelled by stopUpdate.
	 */
	private HttpHandler httpHandler;
	/**
	 * Android API level; levels 11 and above get the StrictMode change in the init methods.
	 */
	private Integer osVersion;
	/**
	 * Result of checkFileExits for the target APK: 0 new download, 1 resume, 2 already complete.
	 * Each init method resets it to 0.
	 */
	private int resumeFile;
	private HttpUtils httpUtils;
	private Logger myLog;
	/**
	 * Filled by every query path and read by the download and install steps; it is overwritten in
	 * place, so a later query replaces an earlier reply.
	 */
	private UpgradeData updateData = new UpgradeData();
	/**
	 * Last network check result; 0 means no network, and that value triggers the settings dialog.
	 */
	private int myNetworkStates = 0;
	/**
	 * Static, so every instance reports to whichever callback was stored last by
	 * getUpdateInfoAsync or startUpdate.
	 */
	private static UpgradeCallback myCallback;
	/**
	 * Context used for the device id in requests and for launching the installer.
	 */
	private Context appContext;

	/**
	 * Read from the SD_UPDATE_GAMEID meta-data entry; Bundle.getInt gives 0 when the key is
	 * absent.
	 */
	private Integer m_appID;
	private String m_appName;
	private String m_appChannelID;
	private String m_versionName;
	private Integer m_versionCode;
	/**
	 * Null when the manifest has no APPLICATION_PROMOTERID entry, and then the promoter_id form
	 * field is left out of the query.
	 */
	private String m_promoterID;

	// 实现自动升级功能
	private void AutoUpdateOp(Context myContext, int netWorkStatus)
	{
		if (httpUtils == null)
		{
			httpUtils = new HttpUtils();
		}
		if (httpUtilGetUpgradeInfo == null)
		{
			httpUtilGetUpgradeInfo = new HttpUtils();
		}

		// This local shadows the static field; getUpdateInfoAsync copies it into the static field
		// before sending.
		UpgradeCallback myCallback = new AutoUpgradeCallback(myContext, this, netWorkStatus);
		InitUpgradeAsync(myContext, myCallback);
	}

	/**
	 * Blocking init: fills the app fields, runs the query on the calling thread and returns one of
	 * the status codes. Any failure to read package info or meta-data returns 6 before a request
	 * is made.
	 */
	private int InitUpgradeSync(Context myContext, int timeout)
	{
		Log.e("InitUpgradeSync : SDGUPGRADE_VERSION", "SDG Upgrade Version Info:["
				+ "1.0.12" + "]" + "," + "Timeout[" + timeout + "]");
		// Clears any previous download state so startUpdate re-detects the file on disk.
		resumeFile = 0;
		appContext = myContext;
		osVersion = CommonUtility.getAndroidVersion();

		PackageInfo packageInfo;

		try
		{
			packageInfo = appContext.getPackageManager().getPackageInfo(
					appContext.getPackageName(), 0);
			m_versionName = packageInfo.versionName;
			m_versionCode = packageInfo.versionCode;
			ApplicationInfo ai = appContext
					.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
			if (ai == null)
			{
				getLogger().error("InitUpgradeSync Errot:[ApplicationInfo not found]");
				return 6;
			}
			m_appName = (String) appContext.getPackageManager().getApplicationLabel(ai);
			if (ai.metaData == null)
			{
				getLogger().error("InitUpgradeSync Error:[Metainfo not found]");
				return 6;
			}
			// Bundle.getString returns null for a missing key, so the channel field is then sent
			// as a null value.
			m_appChannelID = ai.metaData.getString("APPLICATION_CHANNEL");
			m_appID = ai.metaData.getInt("SD_UPDATE_GAMEID");
			String promoterId = ai.metaData.getString("APPLICATION_PROMOTERID");
			if (promoterId != null)
			{
				m_promoterID = promoterId;
			}
			else
			{
				m_promoterID = null;
			}
			getLogger().debug(
					"SyncFunc : appID=[" + m_appID + "]\r\n" + "appName=[" + m_appName
							+ "]\r\n" + "appChannelID=[" + m_appChannelID + "]\r\n"
							+ "versionCode=[" + m_versionCode + "]\r\n" + "versionCode=["
							+ m_versionName + "]\r\n" + "PromoterID=[" + m_promoterID
							+ "]\r\n" + "apiLevel=[" + osVersion + "]\r\n");

			// permitAll lifts StrictMode's network-on-main-thread check, which the blocking
			// request in getUpdateInfoSync would otherwise trip when called from the UI thread.
			if (osVersion >= 11)
			{
				getLogger().debug("Disable setThreadPolicy");
				StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			getLogger().error("InitUpgrade Name Not Found Exception:[" + e.toString()+"]");
			return 6;
		}
		// Only update results get the storage check: the service saying optional (2) with
		// getSDCardInfo returning 0 gives 7, while 0 and the error codes pass through unchanged.
		int ret = getUpdateInfoSync(timeout);
		if (ret == 1 || ret == 2)
		{
			// sdcard不可用
			if (CommonUtility.getSDCardInfo() <= 0)
			{
				ret = 7;
			}
		}

		return ret;
	}

	/**
	 * Builds the same path as startUpdate, storage dir plus app name plus latest version plus
	 * ".apk", so app name "Game" and version "2.1" give "Game2.1.apk". Passing true installs
	 * without checking; false verifies the MD5 first.
	 */
	private void checkAndInstall(boolean bInstall)
	{
		String fileDir = CommonUtility.getStoreageDir();
		String fileName = m_appName + updateData.getLastVersion() + ".apk";
		String installApk = fileDir + fileName;
		if (bInstall)
		{
			CommonUtility.install(appContext, installApk);
		}
		else
		{
			try
			{
				myCallback.onMD5CheckStart();
				String md5Str = CommonUtility.fileMD5(installApk);
				// compareToIgnoreCase lets an upper-case hex digest from the service match a
				// lower-case one computed locally.
				int ret = md5Str.compareToIgnoreCase(updateData.getMd5String());
				if (ret == 0)
				{
					myCallback.onMD5CheckFinish(true, "更新文件MD5验证成功");
					CommonUtility.install(appContext, installApk);
				}
				else
				{
					myCallback.onMD5CheckFinish(false, "更新文件MD5验证出错");
					// 验证失败，删除文件
					File f = new File(installApk);
					// Removing the bad file stops the next startUpdate from treating it as
					// complete and installing it unchecked.
					boolean bSuccess = f.delete();
					if (!bSuccess)
					{
						myCallback.onError("更新文件MD5验证错误，删除错误文件时失败");
					}
				}
			}
			catch (IOException e)
			{
				myCallback.onError("更新文件验证MD5时读文件出错");
			}

		}
	}

	/**
	 * Sends the upgrade query with the fields set by InitUpgradeAsync and reports the outcome only
	 * through the static callback, on the HTTP helper's callback path.
	 */
	private void getUpdateInfoAsync(UpgradeCallback myCallback)
	{
		UpgradeUtility.myCallback = myCallback;
		RequestParams params = new RequestParams();
		List<NameValuePair> mreqList = new ArrayList<NameValuePair>(1);
		String deviceId = "";

		// Same form fields as the blocking query; gameid and versionCode come from boxed fields,
		// so meta-data must be loaded before this runs.
		mreqList.add(new BasicNameValuePair("gameid", m_appID.toString()));
		mreqList.add(new BasicNameValuePair("versionName", m_versionName));
		mreqList.add(new BasicNameValuePair("versionCode", m_versionCode.toString()));
		mreqList.add(new BasicNameValuePair("channel", m_appChannelID));
		if (m_promoterID != null)
		{
			mreqList.add(new BasicNameValuePair("promoter_id", m_promoterID));
		}

		// The device id is only added when a context has been stored by an init method.
		if (appContext != null)
		{
			deviceId = CommonUtility.getDeviceId(appContext);
			mreqList.add(new BasicNameValuePair("uniqueId", deviceId));
		}
		mreqList.add(new BasicNameValuePair("platform", "0"));

		params.addBodyParameter(mreqList);
		if (httpUtilGetUpgradeInfo == null)
		{
			httpUtilGetUpgradeInfo = new HttpUtils();
		}
		getLogger().debug(
				"getUpdateInfoASync : url:[" + "http://upgrade.example/update/query"
						+ "],gameid[" + m_appID.toString() + "],versionName[" + m_versionName
						+ "],versionCode[" + m_versionCode + "],channel[" + m_appChannelID
						+ "],uniqueId[" + deviceId + "]");

		final UpgradeUtility outer = this;

		// The handle is kept so stopUpdate can cancel the request before the callback fires.
		asyncHttpHandler = httpUtilGetUpgradeInfo.send(HttpRequest.HttpMethod.POST,
				"http://upgrade.example/update/query", params, new RequestCallBack<String>()
				{

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						try
						{

							if (responseInfo.statusCode == 200)
							{
								String responseBody = responseInfo.result;
								outer.getLogger().debug(
										"Response:" + responseBody);
								JSONObject rootObj = new JSONObject(responseBody);
								outer.updateData.setRetCode(rootObj.getInt("rcode"));
								outer.updateData.setRetDesc(rootObj.getString("rdesc"));
								// A non-zero rcode means the data object is not read and the
								// result is 3 with that code in the message.
								if (outer.updateData.getRetCode() == 0)
								{
									JSONObject data = rootObj.getJSONObject("data");
									outer.updateData.setNeedUpdate(data.getInt("needUpdate"));
									int forceupdate = data.getInt("isForce");
									outer.updateData.setForceUpdate(forceupdate);
									outer.updateData.setLastVersion(data.getString("latestVersion"));
									outer.updateData.setDownloadUrl(data.getString("downloadUrl"));
									outer.updateData.setMd5String(data.getString("md5"));
									// No update: file size is forced to 0 and the storage check is
									// skipped, so 0 is never turned into 7.
									if (outer.updateData.getNeedUpdate() == 0)
									{
										outer.updateData.setFileSize(0);
										outer.getLogger().debug(
														"getUpdateInfoASync : return 0:[No Update]");
										UpgradeUtility.myCallback.onUpgradeInfoResult(
												0, "No Upgrade");
										return;
									}
									outer.updateData.setFileSize(data
											.getInt("size"));
									// sdcard不可用
									if (CommonUtility.getSDCardInfo() <= 0)
									{
										UpgradeUtility.myCallback.onUpgradeInfoResult(
												7,
												"SDCard Not Available");
										return;
									}
									// Only isForce 0 is optional; any other value, such as 1 or 2,
									// is reported as forced.
									if (forceupdate == 0)
									{
										outer.getLogger().debug(
												"getUpdateInfoASync : return 2:[Not Force Update]");
										UpgradeUtility.myCallback.onUpgradeInfoResult(
												2, "Optional Upgrade");
									}
									else
									{
										outer.getLogger().debug(
												"getUpdateInfoASync : return 1:[Force Update]");
										UpgradeUtility.myCallback.onUpgradeInfoResult(
												1, "Forced Upgrade");
									}
								}
								else
								{
									outer.getLogger().error(
											"getUpdateInfoASync : return 3:[Upgrade Interface return:"
													+ outer.updateData.getRetCode() + "]");
									UpgradeUtility.myCallback.onUpgradeInfoResult(
											3,
											"JSON Result code Error:["
													+ outer.updateData.getRetCode() + "]");
								}

							}
							else
							{
								outer.getLogger().error(
										"getUpdateInfoASync : return 3:[Http Status Code:"
												+ responseInfo.statusCode + "]");
								UpgradeUtility.myCallback.onUpgradeInfoResult(
										3,
										"Http Status code Error:["
												+ responseInfo.statusCode + "]");
							}

						}
						catch (JSONException e)
						{
							outer.getLogger().error(
									"getUpdateInfoASync : return 5:[Error Msg:" + e.getMessage()
											+ "]");
							UpgradeUtility.myCallback.onUpgradeInfoResult(
									5, "JSON Format Error:["
											+ responseInfo.result + "]");
						}
					}

					// Transport failures give 4 with the helper's exception code and message.
					@Override
					public void onFailure(HttpException e, String err)
					{

						outer.getLogger().error(
								"getUpdateInfoASync : return 4:[HttpException Msg:"
										+ e.getExceptionCode() + "," + err + "]");
						UpgradeUtility.myCallback.onUpgradeInfoResult(
								4, "Http Error:["
										+ "HttpException Msg:" + e.getExceptionCode() + ","
										+ err + "]");
					}
				});

	}

	// 同步执行查询升级信息接口
	private int getUpdateInfoSync(int timeout)
	{

		if (timeout <= 0)
		{
			timeout = 2000;
		}
		else if (timeout > 10000)
		{
			timeout = 10000;
		}

		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter("http.socket.timeout", timeout);
		httpclient.getParams().setParameter("http.connection.timeout", timeout);
		httpclient.getParams().setParameter("http.connection-manager.timeout", 0L);
		CheckNetWork.setAgent(null, httpclient, null);
		HttpPost postRequest = new HttpPost("http://upgrade.example/update/query");

		List<NameValuePair> mreqList = new ArrayList<NameValuePair>(1);
		mreqList.add(new BasicNameValuePair("gameid", m_appID.toString()));
		mreqList.add(new BasicNameValuePair("versionName", m_versionName));
		mreqList.add(new BasicNameValuePair("versionCode", m_versionCode.toString()));
		mreqList.add(new BasicNameValuePair("channel", m_appChannelID));
		if (m_promoterID != null)
		{
			mreqList.add(new BasicNameValuePair("promoter_id", m_promoterID));
		}

		if (appContext != null)
		{
			mreqList.add(new BasicNameValuePair("uniqueId", CommonUtility.getDeviceId(appContext)));
		}
		mreqList.add(new BasicNameValuePair("platform", "0"));

		try
		{
			postRequest.setEntity(new UrlEncodedFormEntity(mreqList));

			HttpResponse response = httpclient.execute(postRequest);

			int status = response.getStatusLine().getStatusCode();
			if (status == 200)
			{
				String respBody = EntityUtils.toString(response.getEntity());
				getLogger().debug("Response:" + respBody);
				JSONObject rootObj = new JSONObject(respBody);
				updateData.setRetCode(rootObj.getInt("rcode"));
				updateData.setRetDesc(rootObj.getString("rdesc"));
				if (updateData.getRetCode() == 0)
				{
					JSONObject data = rootObj.getJSONObject("data");
					updateData.setNeedUpdate(data.getInt("needUpdate"));
					updateData.setForceUpdate(data.getInt("isForce"));
					updateData.setLastVersion(data.getString("latestVersion"));
					updateData.setDownloadUrl(data.getString("downloadUrl"));
					updateData.setMd5String(data.getString("md5"));
					if (updateData.getNeedUpdate() == 0)
					{
						updateData.setFileSize(0);
						getLogger().debug("getUpdateInfoSync : return 0:[No Update]");
						return 0;
					}

					// Unlike the asynchronous path there is no storage check here; InitUpgradeSync
					// applies it to the 1 and 2 results afterwards.
					updateData.setFileSize(data.getInt("size"));
					if (updateData.getForceUpdate() == 0)
					{
						getLogger().debug("getUpdateInfoSync : return 2:[Not Force Update]");
						return 2;
					}
					else
					{
						getLogger().debug("getUpdateInfoSync : return 1:[Force Update]");
						return 1;
					}
				}
				else
				{
					getLogger().error(
							"getUpdateInfoSync : return 3:[Upgrade Interface return:"
									+ updateData.getRetCode() + "]");
					return 3;
				}

			}
			else
			{
				getLogger().error(
						"getUpdateInfoSync : return 3:[Http Status Code:"
								+ response.getStatusLine().getStatusCode() + "]");
				return 3;
			}
		}
		catch (IOException e)
		{
			getLogger().error("getUpdateInfoSync : return 4:[Error Msg:" + e.getMessage() + "]");
			return 4;
		}
		catch (JSONException e)
		{
			getLogger().error("getUpdateInfoSync : return 5:[Error Msg:" + e.getMessage() + "]");
			return 5;
		}
		finally
		{
			// Runs on every exit, including the early returns, so each call frees the client it
			// created.
			httpclient.getConnectionManager().shutdown();
		}

	}

	// 显示网络设置dialog
	private void showNetworkDlg(final Context myContext, int netWorkStatus)
	{
		if (netWorkStatus == 0)
		{

			new AlertDialog.Builder(myContext).setTitle("网络不可用").setMessage("请设置好网络后按确定按钮！")
					.setCancelable(false)
					.setNegativeButton("确定", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							startAutoUpdate(myContext);
						}
					}).show();
		}
	}

	// 初始化更新,不检查网络
	public int InitUpgrade(Context myContext)
	{

		return InitUpgradeSync(myContext, 2000);
	}

	public int InitUpgrade(Context myContext, int timeout)
	{
		// Values outside 1..10000 ms are clamped inside getUpdateInfoSync.
		return InitUpgradeSync(myContext, timeout);
	}

	/**
	 * Asynchronous init: errors before the request go straight to the given callback as 6, and on
	 * success the callback is stored statically and the query is sent.
	 */
	public void InitUpgradeAsync(Context myContext, UpgradeCallback myCallback)
	{

		getLogger().error(
				"InitUpgradeAsync : SDGUPGRADE_VERSION: SDG Upgrade Version Info:["
						+ "1.0.12" + "]");
		resumeFile = 0;
		appContext = myContext;
		osVersion = CommonUtility.getAndroidVersion();
		PackageInfo packageInfo;

		try
		{
			packageInfo = appContext.getPackageManager().getPackageInfo(
					appContext.getPackageName(), 0);
			m_versionName = packageInfo.versionName;
			m_versionCode = packageInfo.versionCode;

			ApplicationInfo ai = appContext
					.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
			if (ai == null)
			{
				myCallback.onUpgradeInfoResult(
						6, "ApplicationInfo not found");
				getLogger().error("InitUpgradeAsync Errot:[ApplicationInfo not found]");
				return;
			}
			m_appName = (String) appContext.getPackageManager().getApplicationLabel(ai);
			if (ai.metaData == null)
			{
				myCallback.onUpgradeInfoResult(6,
						"Metainfo not found");
				getLogger().error("InitUpgradeAsync Error:[Metainfo not found]");
				return;
			}
			m_appChannelID = ai.metaData.getString("APPLICATION_CHANNEL");
			m_appID = ai.metaData.getInt("SD_UPDATE_GAMEID");
			String promoterId = ai.metaData.getString("APPLICATION_PROMOTERID");
			if (promoterId != null)
			{
				m_promoterID = promoterId;
			}
			else
			{
				m_promoterID = null;
			}
			getLogger().debug(
					"InitUpgradeAsync : appID=[" + m_appID + "]\r\n" + "appName=[" + m_appName
							+ "]\r\n" + "appChannelID=[" + m_appChannelID + "]\r\n"
							+ "versionCode=[" + m_versionCode + "]\r\n" + "versionCode=["
							+ m_versionName + "]\r\n" + "PromoterID=[" + m_promoterID
							+ "]\r\n" + "apiLevel=[" + osVersion + "]\r\n");

			if (osVersion >= 11)
			{
				getLogger().debug("Disable setThreadPolicy");
				StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			myLog.error("InitUpgradeAsync Error:[PackageInfo NameNotFoundException,"
					+ e.toString() + "]");
			myCallback.onUpgradeInfoResult(6,
					"PackageInfo NameNotFoundException");
			return;
		}
		getUpdateInfoAsync(myCallback);
	}

	/**
	 * Debug init: sends a GET to configTxt with "&isDebug=1" appended, so configTxt must already
	 * carry a query string. It does not read package info or meta-data, so the app getters return
	 * whatever an earlier init stored.
	 */
	public int InitUpgradeDebug(Context myContext, String configTxt)
	{

		Toast.makeText(myContext, "Debug Mode,Must not use in Release Mode！！！",
				Toast.LENGTH_LONG).show();

		resumeFile = 0;
		appContext = myContext;

		osVersion = CommonUtility.getAndroidVersion();

		if (osVersion >= 11)
		{
			getLogger().debug("InitUpgradeDebug,Disable setThreadPolicy");
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		}

		// 显示网络状态
		checkNetworkStatus(myContext, true);
		// 无论是否显示，进行其他操作

		String debugUrl = configTxt + "&isDebug=1";

		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter("http.socket.timeout", 2000);
		httpclient.getParams().setParameter("http.connection.timeout", 2000);
		httpclient.getParams().setParameter("http.connection-manager.timeout", 0L);
		// 同步函数
		HttpGet httpGetRequest = new HttpGet(debugUrl);

		HttpResponse response;

		try
		{
			response = httpclient.execute(httpGetRequest);

			int status = response.getStatusLine().getStatusCode();

			if (status == 200)
			{
				String respBody = EntityUtils.toString(response.getEntity());
				getLogger().debug("Debug Response:" + respBody);
				JSONObject rootObj = new JSONObject(respBody);
				int retVal = rootObj.getInt("rcode");
				updateData.setRetCode(retVal);
				updateData.setRetDesc(rootObj.getString("rdesc"));
				if (retVal == 0)
				{
					JSONObject data = rootObj.getJSONObject("data");
					updateData.setNeedUpdate(data.getInt("needUpdate"));
					updateData.setForceUpdate(data.getInt("isForce"));
					updateData.setLastVersion(data.getString("latestVersion"));
					updateData.setDownloadUrl(data.getString("downloadUrl"));
					updateData.setMd5String(data.getString("md5"));
					if (updateData.getNeedUpdate() == 0)
					{
						updateData.setFileSize(0);
						getLogger().debug("InitUpgradeDebug,No Update!");
						return 0;
					}
					else
					{
						updateData.setFileSize(data.getInt("size"));
						// Maps the force flag to a status code the same way as the other paths: 0
						// becomes 2 and anything else becomes 1, after which the storage check can
						// turn either into 7.
						int updateType = updateData.getForceUpdate();
						if (updateType == 0)
						{
							updateType = 2;
							getLogger().debug("InitUpgradeDebug,Optional Update!");
						}
						else
						{
							updateType = 1;
							getLogger().debug("InitUpgradeDebug,Force Update!");

						}
						if (updateType == 1 || updateType == 2)
						{
							// sdcard不可用
							if (CommonUtility.getSDCardInfo() <= 0)
							{
								updateType = 7;
								getLogger().debug("InitUpgradeDebug,SDCard Not Available!");
							}
						}
						return updateType;
					}
				}
				else
				{
					getLogger().error("InitUpgradeDebug,retCode Error[" + retVal + "]");
					return 3;
				}

			}
			else
			{
				getLogger().error("InitUpgradeDebug,Http Error[" + status + "]");
				return 3;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			getLogger().error("InitUpgradeDebug,IOException[" + e.getMessage() + "]");
			return 4;
		}
		catch (JSONException e)
		{
			e.printStackTrace();

			getLogger().error("InitUpgradeDebug,JSONException[" + e.getMessage() + "]");
			return 5;
		}
		finally
		{
			httpclient.getConnectionManager().shutdown();
		}

	}

	/**
	 * Stores and returns the network state; 0 means unavailable, and the dialog appears only when
	 * the caller asks for it.
	 */
	public int checkNetworkStatus(Context myContext, boolean needDisplayNetSetDlg)
	{
		myNetworkStates = CommonUtility.isNetworkAvailable(myContext);
		if (myNetworkStates == 0 && needDisplayNetSetDlg)
		{
			showNetworkDlg(myContext, myNetworkStates);
		}
		return myNetworkStates;
	}

	public String getAppChannelID()
	{
		return m_appChannelID;
	}

	public Integer getAppID()
	{
		return m_appID;
	}

	public String getAppName()
	{
		return m_appName;
	}

	/**
	 * Creates the log4j logger on first use, so methods that call getLogger never see a null
	 * logger.
	 */
	public Logger getLogger()
	{
		if (myLog == null)
		{
			myLog = Logger.getLogger(UpgradeUtility.class);
		}
		return myLog;
	}

	public UpgradeData getUpdateRet()
	{
		return updateData;
	}

	public Integer getVersionCode()
	{
		return m_versionCode;
	}

	public String getVersionName()
	{
		return m_versionName;
	}

	/**
	 * Entry point for the automatic flow: offline shows the network dialog, which loops back here,
	 * while any other state starts the asynchronous query.
	 */
	public void startAutoUpdate(Context myContext)
	{
		appContext = myContext;

		myNetworkStates = CommonUtility.isNetworkAvailable(appContext);
		if (myNetworkStates == 0)
		{

			showNetworkDlg(appContext, myNetworkStates);
		}
		else
		{
			AutoUpdateOp(appContext, myNetworkStates);
		}
	}

	/**
	 * Downloads and installs the APK described by the last query, so a query reporting 1 or 2 must
	 * have filled UpgradeData first. Progress and results go to the stored static callback.
	 */
	public void startUpdate(UpgradeCallback myCallback)
	{
		UpgradeUtility.myCallback = myCallback;
		String fileDir = CommonUtility.getStoreageDir();
		final String fileName = m_appName + updateData.getLastVersion() + ".apk";
		String saveFile = fileDir + fileName;
		final UpgradeUtility outer = this;
		// The expected size from the service decides whether an existing file counts as partial or
		// complete.
		resumeFile = CommonUtility.checkFileExits(saveFile, updateData.getFileSize());
		// Free storage must be larger than the expected file size less the resume value, otherwise
		// the download is refused with a failure callback.
		if (CommonUtility.getSDCardInfo() > (updateData.getFileSize() - resumeFile))
		{
			if (httpUtils == null)
			{
				httpUtils = new HttpUtils();
			}
			// 2: file already downloaded, only verify and install
			if (resumeFile == 2)
			{
				checkAndInstall(false);
			}
			else
			{
				// The download writes to the same path that checkAndInstall later reads, and its
				// handle is kept for stopUpdate.
				httpHandler = httpUtils.download(updateData.getDownloadUrl(), saveFile,
						true,
						new RequestCallBack<File>()
						{
							@Override
							public void onStart()
							{
								UpgradeUtility.myCallback.onDownloadStart();
							}

							@Override
							public void onLoading(long total, long current, boolean isUploading)
							{
								// Progress uses the size reported by the service as the total, not
								// the total passed in by the helper.
								outer.updateData.setDownloadSize(current);
								UpgradeUtility.myCallback.onDownloadChange((int) outer.updateData.getDownloadSize(),
										(int) outer.updateData.getFileSize());
							}

							public void onStopped() {

								UpgradeUtility.myCallback.onDownloadCancel();
							}

							@Override
							public void onSuccess(ResponseInfo<File> responseInfo)
							{
								UpgradeUtility.myCallback.onDownloadFinish(true, "下载成功完成");
								// 1: resumed download; 0: new download; both verify MD5 before install
								if (outer.resumeFile == 1 || outer.resumeFile == 0)
								{
									checkAndInstall(false);
								}
							}

							@Override
							public void onFailure(HttpException e, String s)
							{
								UpgradeUtility.myCallback.onDownloadFinish(false, "下载出错");
							}
						});
			}
		}
		else
		{
			// Not enough free storage; nothing is downloaded.
			UpgradeUtility.myCallback.onDownloadFinish(false, "SD卡剩余空间不够");
		}
	}

	/**
	 * Cancels the running download and any pending query, then drops both HTTP helpers so the next
	 * AutoUpdateOp, query or startUpdate creates new ones.
	 */
	public void stopUpdate()
	{
		if (httpHandler != null)
		{
			httpHandler.cancel();
		}
		if (asyncHttpHandler != null)
		{
			asyncHttpHandler.cancel();
		}

		if (httpUtils != null)
		{
			httpUtils = null;
		}

		if (httpUtilGetUpgradeInfo != null)
		{
			httpUtilGetUpgradeInfo = null;
		}

	}

}
