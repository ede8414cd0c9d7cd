/*
 * Shares web, text, image or video media to Weibo through its SDK and passes the SDK's result to a
 * GShareListener. onCreate must run first to store the context and platform config. share creates
 * the SDK API object, registers the app once per process using the static Config.WB_REGISTERED
 * flag, then calls shareStart. shareStart checks the app key and the Weibo install, builds a
 * WeiboMultiMessage and hands it to the SDK. The result intent returned to the host activity goes
 * back through onActivityResult to the SDK, which calls onComplete, onCancel or onError here.
 */
package com.velrizo.gshare.sina;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.velrizo.gshare.GShareBaseEngine;
import com.velrizo.gshare.GSharePlatformConfig;
import com.velrizo.gshare.listener.GShareListener;
import com.velrizo.gshare.share_media.GShareBaseMedia;
import com.velrizo.gshare.share_media.GShareTextMedia;
import com.velrizo.gshare.share_media.GShareVendorSDKImageMedia;
import com.velrizo.gshare.share_media.GShareVendorSDKVideoMedia;
import com.velrizo.gshare.share_media.GShareWebMedia;
import com.velrizo.gshare.util.GShareBaseUtility;
import com.velrizo.gshare.util.GShareBitmapUtils;
import com.velrizo.gshare.util.GShareLogUtils;
import com.velrizo.gshare.util.ResourceFinder;
import com.galmera.gameplus.config.Config;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoSourceObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.content.FileProvider;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.SdkListener;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;

import java.io.File;
import java.util.UUID;

public class GShareSinaWBEngine extends GShareBaseEngine implements WbShareCallback
{
	private String TAG = GShareSinaWBEngine.class.getSimpleName();

	/**
	 * Static, so every engine instance shares it; each share call replaces it, and
	 * onActivityResult uses the most recently created one.
	 */
	private static IWBAPI mWBAPI;
	private GSharePlatformConfig.GShareSinaWBPlatform m_platform = null;
	/**
	 * Assigned only in shareStart, so when SDK registration fails the result callbacks still see
	 * the previous share's listener.
	 */
	private GShareListener m_shareListener = null;
	private Context m_context;

	/**
	 * Scales a bitmap so its in-memory size stays near 2 MiB. For example, 1000x1000 at 4 bytes
	 * per pixel is 4,000,000 bytes, and the ratio to 2,097,152 is about 1.907. Its square root,
	 * about 1.381, gives 724x724, roughly 2,096,704 bytes.
	 */
	private Bitmap dealLargeImage(Bitmap bitmap)
	{
		int maxSize = 2 * 1024 * 1024;
		int byteCount = bitmap.getByteCount();
		double scalevalue = 1;
		if (byteCount > maxSize)
		{//消耗内存过大
			// Dividing both sides by the square root of the ratio divides the pixel count, and
			// therefore the byte count, by the ratio itself.
			scalevalue = Math.sqrt((double) byteCount / maxSize);
			int newWidth = (int)(bitmap.getWidth() / scalevalue);
			int newHeight = (int)(bitmap.getHeight() / scalevalue);
			bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
		}
		return bitmap;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 当前应用唤起微博分享后，返回当前应用
		if (mWBAPI != null)
		{
			// The SDK reads the result intent and calls back onComplete, onCancel or onError on
			// this engine.
			mWBAPI.doResultIntent(data, this);
		}
	}
	
	@Override
	public void onCancel()
	{
		GShareBaseUtility.doLogger("sina weibo share canceled.");
		
		if (m_shareListener != null)
		{
			m_shareListener.onCancel(m_platform.getPlatformType());
		}
	}
	
	@Override
	public void onComplete()
	{
		GShareBaseUtility.doLogger("sina weibo share complete.");
		
		if (m_shareListener != null)
		{
			m_shareListener.onComplete(m_platform.getPlatformType());
		}
	}

	@Override
	public void onCreate(Context context, GSharePlatformConfig.GSharePlatform platform)
	{
		// Must run before share, because share and every callback read m_platform.
		m_context = context;
		
		// The cast throws ClassCastException unless the platform is the Weibo platform config.
		m_platform = (GSharePlatformConfig.GShareSinaWBPlatform)platform;
	}
	
	@Override
	public void onError(UiError error)
	{
		if (error != null)
		{
			// Code, detail and message are joined into one text, which is both logged and passed
			// to the listener.
			String strErrorInfo = "error code is: " + error.errorCode
					+ " error detail is: " + error.errorDetail + "error message: " +
					error.errorMessage;
			GShareBaseUtility.doLogger("sina weibo share error, " + strErrorInfo);
			 
			if (m_shareListener != null)
			{
				m_shareListener.onError(m_platform.getPlatformType(), strErrorInfo);
			}
		}
		else
		{
			if (m_shareListener != null)
			{
				// With no error object, a fixed failure message is sent instead.
				m_shareListener.onError(m_platform.getPlatformType(), "分享失败");
			}
		}
	}
	
	@Override
	public void share(final Activity context, final GShareBaseMedia shareMedia,
			final GShareListener shareListener)
	{
		AuthInfo authInfo = new AuthInfo(context,
				m_platform.getAppKey(), Config.WEIBO_REDIRECTURL, "all");

		// A new API object is created on every share, so install checks and shareMessage use the
		// current activity.
		mWBAPI = WBAPIFactory.createWBAPI(context);

		// Registration runs only until one success in this process; after that, shareStart is
		// called directly.
		if (!Config.WB_REGISTERED)
		{
			mWBAPI.registerApp(context, authInfo, new SdkListener()
			{
				@Override
				public void onInitFailure(Exception e)
				{
					Log.e(TAG,"mWBAPI initFailure: " + ((e != null) ? e.getMessage() : ""));
					if (shareListener != null)
					{
						// On init failure only the listener is told; no message is built or sent.
						shareListener.onError(m_platform.getPlatformType(), (e != null) ? e.getMessage() : "");
					}
				}

				@Override
				public void onInitSuccess()
				{
					// The flag is set before sharing so later calls skip registration.
					Config.WB_REGISTERED = true;
					shareStart(context, shareMedia, shareListener);
				}
			});
		}
		else
		{
			shareStart(context, shareMedia, shareListener);
		}
	}
	
	public void shareStart(final Activity activity, final GShareBaseMedia shareMedia,
			GShareListener shareListener)
	{
		// Stored before any check, so each early error below and the later SDK callbacks reach
		// this listener.
		m_shareListener = shareListener;
		
		// A null app key stops the share with a localized error before the SDK is asked anything.
		if (m_platform.getAppKey() == null)
		{
			String strErrorInfo = ResourceFinder.getString(activity, "gl_share_error1_weibo");
			GShareLogUtils.e(strErrorInfo);
			
			if (m_shareListener != null)
			{
				m_shareListener.onError(m_platform.getPlatformType(), strErrorInfo);
			}
			return;
		}
		
		// Logging only; it adds package name, signature hash and app key to help match the app's
		// Weibo registration.
		if (m_context != null)
		{
			GShareBaseUtility.doLogger("into sina weibo share engine share API, current package name is:"
					+ m_context.getPackageName() + ", app signature is: " + GShareBaseUtility.getSignatureMD5(m_context) +
					", sina weibo app key is:" + m_platform.getAppKey() + "iswbappinstalled: " + mWBAPI.isWBAppInstalled());
		}

		// Without the Weibo app installed nothing is sent, and onOpen is never called.
		if (! mWBAPI.isWBAppInstalled())
		{
			String strErrorInfo = ResourceFinder.getString(activity, "gl_share_error2_weibo_noinstall");
			
			if (m_shareListener != null)
			{
				m_shareListener.onError(m_platform.getPlatformType(), strErrorInfo);
			}
			GShareLogUtils.e("sina weibo not install");
			return;
		}
		
		if (m_shareListener != null)
		{
			// onOpen fires only after both checks pass, just before the message is built.
			m_shareListener.onOpen(m_platform.getPlatformType());
		}
		
		//引擎核心初始化后，将媒体类型对应的内容数据传递给sdk相应的类型数据
		WeiboMultiMessage message = new WeiboMultiMessage();
		if (shareMedia instanceof GShareWebMedia)
		{
			GShareWebMedia media = (GShareWebMedia) shareMedia;
			WebpageObject mediaObject = new WebpageObject();
			// A fresh random id marks each webpage object.
			mediaObject.identify = UUID.randomUUID().toString();
			mediaObject.title = media.getTitle();
			mediaObject.description = media.getDescription();
			// The thumbnail is turned into a byte array by the bitmap utility; 85 is passed
			// through as given.
			mediaObject.thumbData = GShareBitmapUtils.bitmap2Bytes(media.getThumb(), 85);
			mediaObject.actionUrl = media.getWebPageUrl();
			mediaObject.defaultText = "分享网页";
			
			message.mediaObject = mediaObject;
		}
		else if (shareMedia instanceof GShareTextMedia)
		{
			GShareTextMedia media = (GShareTextMedia) shareMedia;
			TextObject msg = new TextObject();
			msg.text = media.getText();
			
			message.textObject = msg;
		}
		else if (shareMedia instanceof GShareVendorSDKImageMedia)
		{
			Log.e("GShareSinaWBEngine", "111 " + System.currentTimeMillis());
			GShareVendorSDKImageMedia media = (GShareVendorSDKImageMedia) shareMedia;
			
			String imageName = System.currentTimeMillis() + ".jpg";
			String imagePath = "";
			try{
				// If the external files directory cannot be found, the exception is logged and the
				// path stays empty.
				imagePath = m_context.getExternalFilesDir(null).toString() + "/" + imageName;
			}catch(Exception e){
				GShareBaseUtility.doLogger("get external files dir failed. Exception message is : " + e.getMessage());
			}
			File file = new File(imagePath);
			// Removing an existing file first makes the save below write a new file rather than
			// reuse one with the same timestamp name.
			if(file.exists()){
				file.delete();
			}
			GShareBaseUtility.doLogger("sina share, save image path is:" + imagePath);
			Log.e("GShareSinaWBEngine", "222 " + System.currentTimeMillis());
			GShareBitmapUtils.saveBitmapFile(media.getImage(), imagePath);

			Log.e("GShareSinaWBEngine", "255 " + System.currentTimeMillis());

			ImageObject imageObject = new ImageObject();
			// The SDK receives the size-capped copy from dealLargeImage rather than the bitmap as
			// given.
			imageObject.setImageData(dealLargeImage(media.getImage()));

			Log.e("GShareSinaWBEngine", "333 " + System.currentTimeMillis());

			message.imageObject = imageObject;
		}
		else if (shareMedia instanceof GShareVendorSDKVideoMedia)
		{
			GShareVendorSDKVideoMedia media = (GShareVendorSDKVideoMedia)shareMedia;
			File videoFile = new File(media.getVideoUrl());
			// A missing path or a directory ends the share with an error, and nothing is sent.
			if(!videoFile.exists() || !videoFile.isFile()){
				String strErrorInfo = ResourceFinder.getString(activity, "gl_share_error3_media_null");
				if (m_shareListener != null)
				{
					m_shareListener.onError(m_platform.getPlatformType(), strErrorInfo);
				}
				return;
			}
			VideoSourceObject videoObject = new VideoSourceObject();
			videoObject.videoPath = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ?
					FileProvider.getUriForFile(m_context, m_context.getPackageName() + ".fileprovider", videoFile)
					: Uri.fromFile(videoFile);
			TextObject msg = new TextObject();
			// A null description becomes empty text, so the message always carries a text object
			// next to the video.
			if(media.getDescription() != null){
				msg.text = media.getDescription();
			} else {
				msg.text = "";
			}
			message.textObject = msg;
			message.videoSourceObject = videoObject;
		}
		else
		{
			// Any other media type, including music and system media, gets the unsupported error
			// and no message.
			String strErrorInfo = ResourceFinder.getString(activity, "gl_share_error3_media_unsupport");
			
			if (m_shareListener != null)
			{
				m_shareListener.onError(m_platform.getPlatformType(), strErrorInfo);
			}
			return;
		}

		// Reached only after one media branch has filled the message; the final argument is passed
		// to the SDK as given.
		mWBAPI.shareMessage(activity, message, false);
	}
}
