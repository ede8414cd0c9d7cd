/*
 * Shares web, image and music media to QQ or QZone through the Tencent SDK. onCreate must run
 * first: it keeps the context and platform entry and creates the Tencent instance from the entry's
 * app ID. share stores the activity and listener, then checks the app ID, the SDK instance and
 * whether the QQ package is installed. It then saves the media's bitmap to a time-named file in
 * the app's external files directory, fills a Bundle, and calls shareToQzone or shareToQQ with
 * m_uiListener. The SDK reports back through m_uiListener to the listener stored by the latest
 * share call, and onActivityResult hands activity results back to the SDK.
 */
package com.velrizo.gshare.qq;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.velrizo.gshare.GShareBaseEngine;
import com.velrizo.gshare.GSharePlatformConfig;
import com.velrizo.gshare.GSharePlatformType;
import com.velrizo.gshare.listener.GShareListener;
import com.velrizo.gshare.share_media.GShareBaseMedia;
import com.velrizo.gshare.share_media.GShareVendorSDKImageMedia;
import com.velrizo.gshare.share_media.GShareVendorSDKMusicMedia;
import com.velrizo.gshare.share_media.GShareWebMedia;
import com.velrizo.gshare.util.GShareBaseUtility;
import com.velrizo.gshare.util.GShareBitmapUtils;
import com.velrizo.gshare.util.GShareLogUtils;
import com.velrizo.gshare.util.GShareUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

public class GShareQQEngine extends GShareBaseEngine
{
	private Context m_context = null;
	/**
	 * Set by onCreate; share reads it without a null check, so onCreate with a QQ-type entry is a
	 * precondition for share.
	 */
	private GSharePlatformConfig.GShareQQPlatform m_platform;
	private Activity m_shareActivity = null;
	/**
	 * Replaced on every share call, so SDK callbacks go to whichever listener was stored last.
	 */
	private GShareListener m_shareListener;
	private Tencent m_tencent = null;
	
	/**
	 * Each callback reports m_platform's type, so a QQ engine and a QZone engine each report their
	 * own platform.
	 */
	private IUiListener m_uiListener = new IUiListener() {

		@Override
		public void onCancel() {
			GShareBaseUtility.doLogger("tencent qq share canceled");
			if (m_shareListener != null) {
				m_shareListener.onCancel(m_platform.getPlatformType());
			}
		}

		@Override
		public void onComplete(Object response) {
			GShareBaseUtility.doLogger("tencent qq share complete.");
			if (m_shareListener != null) {
				m_shareListener.onComplete(m_platform.getPlatformType());
			}
		}

		@Override
		public void onError(UiError e) {
			String errorMessage = e.toString();
			GShareLogUtils.e(errorMessage);

			GShareBaseUtility.doLogger("tencent qq share error, error msg is: " + errorMessage);

			if (m_shareListener != null) {
				m_shareListener.onError(m_platform.getPlatformType(), errorMessage);
			}
		}

		@Override
		public void onWarning(int code) {
			// Only warning code -19 is acted on, by printing a message; all other codes are
			// ignored.
			if (code == -19)
				System.out.println("请授权手Q访问分享的文件的读取权限");
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Only these two request codes are handled; results for any other request are ignored by
		// this engine.
		if(10103 == requestCode || 10104 == requestCode) {
			GShareBaseUtility.doLogger("tencent qq share engine result, the requestCode is:" + String.valueOf(requestCode) + ", the resultCode is:" + String.valueOf(resultCode));

			// Hands the result back to the SDK with no listener argument; the extras read below
			// are used only for logging.
			Tencent.onActivityResultData(requestCode, resultCode, intent, null);

			if (intent != null) {
				String actionType = intent.getStringExtra("key_action");
				if (actionType != null && !TextUtils.isEmpty(actionType)) {
					GShareBaseUtility.doLogger("tencent qq result, the action type is:" + actionType);
				}

				String retResult = intent.getStringExtra("result");
				if (retResult != null && !TextUtils.isEmpty(retResult)) {
					GShareBaseUtility.doLogger("tencent qq result, the result is:" + retResult);
				}
			}
		}
	}

	@Override
	public void onCreate(Context context, GSharePlatformConfig.GSharePlatform platform)
	{
		m_context = context;

		// The cast assumes the entry is a GShareQQPlatform, as the registry stores for QQ_PLATFORM
		// and QZONE_PLATFORM; a null platform leaves m_tencent null.
		m_platform = (GSharePlatformConfig.GShareQQPlatform) platform;
		if(m_platform != null)
		{
			Tencent.setIsPermissionGranted(true);

			// The SDK is given this package's file provider authority, formed by appending
			// .gshare.fileprovider to the package name.
			String strFileProviderAuthority = m_context.getApplicationInfo().packageName + ".gshare.fileprovider";

			// The instance is built with the app ID current at this moment, so setQQ has to run
			// before onCreate for the SDK to receive it.
			m_tencent = Tencent.createInstance(m_platform.getAppID(), m_context, strFileProviderAuthority);
		}
	}

	@Override
	public void share(Activity activity, GShareBaseMedia media, GShareListener shareListener)
	{
		m_shareActivity = activity;
		m_shareListener = shareListener;

		// Checks run in order: app ID, SDK instance, then installed package; each failure reports
		// onError and returns before onOpen is sent.
		if (m_platform.getAppID() == null) {
			GShareLogUtils.e("QQ平台暂未设置其APPID相关信息，导致分享失败。");

			if (m_shareListener != null)
				m_shareListener.onError(m_platform.getPlatformType(), "QQ平台暂未设置其APPID相关信息，导致分享失败。");

			return;
		}

		if (m_context != null) {
			GShareBaseUtility.doLogger("into tencent qq share engine share API, current package name is:"
					+ m_context.getPackageName() + ", app signature is: " + GShareBaseUtility.getSignatureMD5(m_context)
					+ ", Tencent QQ app id is:" + m_platform.getAppID());
		}

		if (m_tencent == null) {
			GShareLogUtils.e("创建Tencent实例失败，当前应用可能未在腾讯QQ接入平台审核通过。");

			if (m_shareListener != null)
				m_shareListener.onError(m_platform.getPlatformType(), "创建Tencent实例失败，当前应用可能未在腾讯QQ接入平台审核通过。");

			return;
		}

		String strLocalFileSavePath = "";

		// Only this component's package name is used, for the installation check below.
		ComponentName component = new ComponentName("com.tencent.mobileqq", "");

		boolean bAvailable = GShareUtils.isAvailable(m_context, component.getPackageName());
		if(!bAvailable)
		{
			GShareLogUtils.e("腾讯QQ未安装。");

			if (m_shareListener != null)
				m_shareListener.onError(m_platform.getPlatformType(), "腾讯QQ未安装。");

			return;
		}

		// onOpen fires before the media type is examined, so an unsupported media type produces
		// onOpen followed by onError.
		if (m_shareListener != null)
			m_shareListener.onOpen(m_platform.getPlatformType());

		// The file name is the current time in milliseconds plus .jpg, so shares made in different
		// milliseconds write different files.
		String strImageName = String.valueOf(System.currentTimeMillis()) + ".jpg";

		// If the external files directory cannot be obtained, the exception is only logged and the
		// path stays empty.
		try {
			strLocalFileSavePath = m_context.getExternalFilesDir(null).toString() + "/" + strImageName;
		}
		catch (Exception e) {
			GShareBaseUtility.doLogger("get external files dir failed. Exception message is : " + e.getMessage());
		}

		GShareBaseUtility.doLogger("QQ share, save image path is:" + strLocalFileSavePath);

		File localFile = new File(strLocalFileSavePath);
		// An existing file at that path is removed before the new bitmap is saved there.
		if(localFile.exists())
		{
			localFile.delete();
		}

		Bundle bundle = new Bundle();

		if (m_platform.getPlatformType() == GSharePlatformType.QZONE_PLATFORM)
		{
			// The QZone path accepts only web media, and its image goes in as a one-element list
			// under imageUrl, while the QQ path uses the single imageLocalUrl key.
			if(media instanceof GShareWebMedia)
			{
				GShareWebMedia webMedia = (GShareWebMedia) media;
				GShareBitmapUtils.saveBitmapFile(webMedia.getThumb(), strLocalFileSavePath);

				bundle.putInt("req_type", 1);

				String strTitle = webMedia.getTitle();
				bundle.putString("title", strTitle);
				String strSummary = webMedia.getDescription();
				bundle.putString("summary", strSummary);
				//这条分享消息被好友点击后的跳转URL。
				String strTargetURL = webMedia.getWebPageUrl();
				bundle.putString("targetUrl", strTargetURL);
				// 分享的图片以ArrayList<String>的类型传入
				ArrayList<String> imageUrls = new ArrayList<String>();
				imageUrls.add(strLocalFileSavePath);
				bundle.putStringArrayList("imageUrl", imageUrls);

				m_tencent.shareToQzone(m_shareActivity, bundle, m_uiListener);
			}
			else
			{
				if (m_shareListener != null) {
					m_shareListener.onError(m_platform.getPlatformType(), "不支持的媒体类型。");
				}

				return;
			}
		}
		else
		{
			if (media instanceof GShareWebMedia)
			{
				GShareWebMedia webMedia = (GShareWebMedia) media;
				GShareBitmapUtils.saveBitmapFile(webMedia.getThumb(), strLocalFileSavePath);

				bundle.putInt("req_type", 1);

				String strTitle = webMedia.getTitle();
				bundle.putString("title", strTitle);
				String strSummary = webMedia.getDescription();
				bundle.putString("summary", strSummary);
				//这条分享消息被好友点击后的跳转URL。
				String strTargetURL = webMedia.getWebPageUrl();
				bundle.putString("targetUrl", strTargetURL);

				bundle.putString("imageLocalUrl", strLocalFileSavePath);
			}
			else if (media instanceof GShareVendorSDKImageMedia) {

				GShareVendorSDKImageMedia imageMedia = (GShareVendorSDKImageMedia) media;
				GShareBitmapUtils.saveBitmapFile(imageMedia.getImage(), strLocalFileSavePath);

				// req_type differs by media kind (1 for web, 5 for image, 2 for music); an image
				// share sends only the local file, with no title, summary or link.
				bundle.putInt("req_type", 5);
				bundle.putString("imageLocalUrl", strLocalFileSavePath);
			}
			else if (media instanceof GShareVendorSDKMusicMedia)
			{
				GShareVendorSDKMusicMedia musicMedia = (GShareVendorSDKMusicMedia) media;
				GShareBitmapUtils.saveBitmapFile(musicMedia.getThumb(), strLocalFileSavePath);

				bundle.putInt("req_type", 2);

				String strTitle = musicMedia.getTitle();
				bundle.putString("title", strTitle);
				String strSummary = musicMedia.getDescription();
				bundle.putString("summary", strSummary);
				//这条分享消息被好友点击后的跳转URL。
				String strTargetURL = musicMedia.getMusicUrl();
				bundle.putString("targetUrl", strTargetURL);

				bundle.putString("imageLocalUrl", strLocalFileSavePath);

				// The music URL is sent twice, as targetUrl and as audio_url.
				bundle.putString("audio_url", musicMedia.getMusicUrl());
			}
			else
			{
				if (m_shareListener != null) {
					m_shareListener.onError(m_platform.getPlatformType(), "不支持的媒体类型。");
				}

				return;
			}

			// Reached only after one of the three media branches has filled the bundle;
			// unsupported media returned earlier.
			m_tencent.shareToQQ(m_shareActivity, bundle, m_uiListener);
		}
	}
}
