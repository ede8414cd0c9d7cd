/*
 * Sends text or local media files to another installed app through an ACTION_SEND or
 * ACTION_SEND_MULTIPLE intent aimed at a fixed activity for each GSharePlatformType. share runs
 * its checks in a fixed order: platform config and target component known, target package
 * installed, media kind accepted by that platform. Each failed check logs, calls listener.onError
 * and returns before any intent is built. The intent then gets either EXTRA_TEXT or file URIs,
 * plus a description extra, and is launched wrapped in a chooser. File URIs come from a
 * FileProvider on API 30 and above and from raw file paths below. One shared instance holds the
 * context and a cache of component names.
 */
package com.velrizo.gshare.system_primal;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;

import com.velrizo.gshare.GSharePlatformConfig;
import com.velrizo.gshare.GSharePlatformType;
import com.velrizo.gshare.listener.GShareListener;
import com.velrizo.gshare.share_media.GShareBaseMedia;
import com.velrizo.gshare.share_media.GShareSystemPrimalImageMedia;
import com.velrizo.gshare.share_media.GShareSystemPrimalMedia;
import com.velrizo.gshare.share_media.GShareSystemPrimalMusicMedia;
import com.velrizo.gshare.share_media.GShareSystemPrimalVideoMedia;
import com.velrizo.gshare.share_media.GShareTextMedia;
import com.velrizo.gshare.util.GShareBaseUtility;
import com.velrizo.gshare.util.GShareLogUtils;
import com.velrizo.gshare.util.GShareUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统自带内核的分享引擎。
 *
 */
public class GShareSystemPrimalEngine
{
	/**
	 * Single shared engine, created by the first getInstance call and kept for the life of the
	 * process.
	 */
	private static GShareSystemPrimalEngine sm_systemPrimalEngine;
	
	/**
	 * Cache of target activities, filled lazily by getPlatformComponentName; only platform types
	 * with a case in that switch are ever stored.
	 */
	private final Map<GSharePlatformType, ComponentName> m_mapComponentName;
	private IWXAPI api = null;
	/**
	 * Context used for the install check, FileProvider lookups and startActivity; share does
	 * nothing while it is null.
	 */
	private Context m_context = null;
	
	/**
	 * Lazily creates the instance with the context from the first call; later calls return that
	 * instance and ignore their argument, so whatever context is passed first stays referenced for
	 * the life of the process.
	 */
	public static GShareSystemPrimalEngine getInstance(Context context)
	{
		if (null == sm_systemPrimalEngine)
		{
			sm_systemPrimalEngine = new GShareSystemPrimalEngine(context);
		}
		
		return sm_systemPrimalEngine;
	}
	
	private GShareSystemPrimalEngine(Context context)
	{
		m_mapComponentName = new HashMap<GSharePlatformType, ComponentName>();
		m_context = context;
	}
	
	/**
	 * Returns the cached activity for a platform, or builds and caches it. Types without a case
	 * return null on every call, which share reports as an unsupported platform.
	 */
	private ComponentName getPlatformComponentName(GSharePlatformType platformType)
	{
		ComponentName componentName = m_mapComponentName.get(platformType);
		if (null == componentName)
		{
			switch (platformType)
			{
				case WEIXIN_PLATFORM:
				{
					componentName = new ComponentName(
							"com.tencent.mm",
							"com.tencent.mm.ui.tools.ShareImgUI"
					);
					m_mapComponentName.put(platformType, componentName);
					break;
				}
				case QQ_PLATFORM:
				{
					componentName = new ComponentName(
							"com.tencent.mobileqq",
							"com.tencent.mobileqq.activity.JumpActivity"
					);
					m_mapComponentName.put(platformType, componentName);
					break;
				}
				case SINA_WB_PLATFORM:  // 微博。
				{
					componentName = new ComponentName(
							"com.sina.weibo",
							"com.sina.weibo.composerinde.ComposerDispatchActivity"
					);
					m_mapComponentName.put(platformType, componentName);
					break;
				}
				case WEIXIN_CIRCLE_PLATFORM:
				{
					componentName = new ComponentName(
							"com.tencent.mm",
							"com.tencent.mm.ui.tools.ShareToTimeLineUI"
					);
					m_mapComponentName.put(platformType, componentName);
					break;
				}
				case QZONE_PLATFORM:
				{
					componentName = new ComponentName(
							"com.qzone",
							"com.qzonex.module.operation.ui.QZonePublishMoodActivity"
					);
					m_mapComponentName.put(platformType, componentName);
					break;
				}
				default:  // 当前不支持的分享类型，不做任何处理。
				{
					break;
				}
			}
		}
		
		return componentName;
	}
	
	/**
	 * Support matrix checked before any intent is built. QQ accepts text, video, image and music;
	 * QZONE and SINA_WB accept text and image; WEIXIN accepts text, image and video; WEIXIN_CIRCLE
	 * accepts only image. Anything else gives false, e.g. music to WEIXIN_PLATFORM is rejected.
	 */
	private boolean isPlatformSupportTheMedia(GSharePlatformType platformType, GShareBaseMedia shareMedia)
	{
		switch (platformType)
		{
			case QQ_PLATFORM:
			{
				if (shareMedia instanceof GShareTextMedia 
						|| shareMedia instanceof GShareSystemPrimalVideoMedia 
						|| shareMedia instanceof GShareSystemPrimalImageMedia 
						|| shareMedia instanceof GShareSystemPrimalMusicMedia)
				{
					return true;
				}
			}
			break;
			
			case QZONE_PLATFORM:
			case SINA_WB_PLATFORM:
			{
				if (shareMedia instanceof GShareTextMedia 
						|| shareMedia instanceof GShareSystemPrimalImageMedia)
				{
					return true;
				}
			}
			break;
			
			case WEIXIN_PLATFORM:
			{
				if (shareMedia instanceof GShareTextMedia 
						|| shareMedia instanceof GShareSystemPrimalImageMedia 
						|| shareMedia instanceof GShareSystemPrimalVideoMedia)
				{
					return true;
				}
			}
			break;
			
			case WEIXIN_CIRCLE_PLATFORM:
			{
				if (shareMedia instanceof GShareSystemPrimalImageMedia)
				{
					return true;
				}
			}
			break;
			
			default:
			{
				break;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns early with no listener callback when the context or the media is null, so callers
	 * hear nothing in that case.
	 */
	public void share(Activity activity, GSharePlatformType platformType, final GShareBaseMedia shareMedia, GShareListener listener)
	{
		if (null == m_context
				|| null == shareMedia)
		{
			return;
		}
		
		// 得到对应分享平台的数据。
		GSharePlatformConfig.GSharePlatform platformData = GSharePlatformConfig.getPlatform(platformType);
		ComponentName componentName = getPlatformComponentName(platformType);
		if (null == platformData
				|| null == componentName)
		{
			String strError = "暂不支持当前选择的分享平台，平台类型：" + platformType + "。";
			GShareLogUtils.e(strError);
			if (null != listener)
			{
				listener.onError(platformType, strError);
			}
			
			GShareBaseUtility.doLogger(strError);
			return;
		}
		
		// 先判断对应分享平台的App是否已经安装。
		if (!GShareUtils.isAvailable(m_context, componentName.getPackageName()))
		{
			// The install check uses the target component's package name, so both WEIXIN types
			// depend on the same package.
			String strError = platformData.getRelatedAppName() + "未安装。";
			GShareLogUtils.e(strError);
			if (null != listener)
			{
				listener.onError(platformType, strError);
			}
			
			GShareBaseUtility.doLogger(strError);
			return;
		}
		
		if (!isPlatformSupportTheMedia(platformType, shareMedia))
		{
			// Reached only when the app is installed but the media kind is outside the matrix in
			// isPlatformSupportTheMedia.
			String strError = platformData.getPlatformName() + "不支持分享" + shareMedia.getMediaName() + "。";
			GShareLogUtils.e(strError);
			if (null != listener)
			{
				listener.onError(platformType, strError);
			}
			
			GShareBaseUtility.doLogger(strError);
			return;
		}
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		// The support check lets through only text and the system-primal image, video and music
		// media, so the else branch handles those three kinds.
		if (shareMedia instanceof GShareTextMedia)
		{
			shareIntent.setType("text/plain");
			String strExtraText = ((GShareTextMedia)shareMedia).getText();
			
			shareIntent.putExtra(Intent.EXTRA_TEXT, strExtraText);
		}
		else
		{
			// 系统内核分享的相关资源。
			GShareSystemPrimalMedia primalMedia = (GShareSystemPrimalMedia)shareMedia;
			
			// 先判断资源路径是否已经正确传入。
			List<String> mediaPathList = primalMedia.getMediaPaths();
			// An empty path list reports an error and stops; unlike the earlier checks, it is not
			// sent to GShareLogUtils.
			if (mediaPathList.isEmpty())
			{
				String strError = "未传入媒体资源。";
				if (null != listener)
				{
					listener.onError(platformType, strError);
				}
				GShareBaseUtility.doLogger("通过系统分享失败，未传入所需分享媒体的路径。");
				return;
			}
			
			// One path sends a single EXTRA_STREAM. Two or more switch to ACTION_SEND_MULTIPLE
			// with a URI list, e.g. three image paths give a list of up to three URIs.
			if (1 == mediaPathList.size())  // 一种类型的一个文件。
			{
				// 先传入类型信息。
				shareIntent.setAction(Intent.ACTION_SEND);
				
				// 再将资源文件传入。
				if (Build.VERSION.SDK_INT >= 30) 
				{
					// 通过 FileProvider 方式传入。
					Uri fileUri = null;
					File fileMedia = new File(mediaPathList.get(0));
					// The authority must match a provider declared by the host app. For package
					// "com.example.app" it is "com.example.app.gshare.fileprovider". getUriForFile
					// throws for paths outside that provider's roots; that is reported as an error.
					String providerName = m_context.getPackageName() + ".gshare.fileprovider";
					try
					{
						// Produces a content URI, so the receiving app reads the file through the
						// provider instead of the raw path.
						fileUri = FileProvider.getUriForFile(m_context, providerName, fileMedia);
					}
					catch (IllegalArgumentException e)
					{
						String strError = "通过系统分享失败，媒体资源不在可分享的目录中：" + e.getMessage() + "。";
						GShareBaseUtility.doLogger(strError);
						if (null != listener)
						{
							listener.onError(platformType, strError);
						}
						return;
					}
					shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
				} 
				else 
				{
					File fileMedia = new File(mediaPathList.get(0));
					// Below API 30, a missing or non-regular file is skipped silently and the
					// intent goes out with no EXTRA_STREAM.
					if (fileMedia.exists() && fileMedia.isFile())
					{
						Uri fileUri = null;
						if (shareMedia instanceof GShareSystemPrimalVideoMedia 
								|| shareMedia instanceof GShareSystemPrimalMusicMedia)
						{
							// 视频、音频文件以文件 Uri 方式传入。
							fileUri = Uri.fromFile(fileMedia);
							shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
						}
						else
						{
							try
							{
								// 图片文件以文件 Uri 方式传入，并指定为图片类型。
								fileUri = Uri.fromFile(new File(mediaPathList.get(0)));
								shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
								shareIntent.setType("image/*");
							}
							catch (Exception e)
							{
								try
								{
									e.printStackTrace();
								}
								catch (Exception e2)
								{
									e2.printStackTrace();
								}
							}
						}
					}
				}
			}
			else  // 多个文件分享。
			{
				// 先传入类型信息。
				shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
				
				// 再将资源文件传入。
				ArrayList<Uri> fileUriList = new ArrayList<Uri>();
				// Set on every pass from the media kind, which is the same for every path, so its
				// final value depends only on shareMedia.
				boolean bIsAllImageFile = false;
				File fileMedia = null;
				String providerName = "";
				for (String strLocalMediaPath : mediaPathList)
				{
					if (shareMedia instanceof GShareSystemPrimalVideoMedia 
							|| shareMedia instanceof GShareSystemPrimalMusicMedia)
					{
						bIsAllImageFile = false;
					}
					else
					{
						bIsAllImageFile = true;
					}
					
					fileMedia = new File(strLocalMediaPath);
					if (Build.VERSION.SDK_INT >= 30) 
					{
						// 通过 FileProvider 方式传入。
						providerName = m_context.getPackageName() + ".gshare.fileprovider";
						// On API 30+ no existence check is made; a path outside the provider's roots
						// fails the share.
						try
						{
							// One path outside the provider roots aborts the whole share, even
							// when earlier paths were already converted.
							fileUriList.add(FileProvider.getUriForFile(m_context, providerName, fileMedia));
						}
						catch (IllegalArgumentException e)
						{
							String strError = "通过系统分享失败，媒体资源不在可分享的目录中：" + e.getMessage() + "。";
							GShareBaseUtility.doLogger(strError);
							if (null != listener)
							{
								listener.onError(platformType, strError);
							}
							return;
						}
					} 
					else 
					{
						// Below API 30, paths that are missing or are not regular files are
						// dropped, so the list can be shorter than the input; e.g. if two of three
						// paths exist, two URIs are sent.
						if (fileMedia.exists() && fileMedia.isFile())
						{
							try
							{
								if (shareMedia instanceof GShareSystemPrimalVideoMedia 
										|| shareMedia instanceof GShareSystemPrimalMusicMedia)
								{
									// 视频、音频文件以文件 Uri 方式传入。
									fileUriList.add(Uri.fromFile(fileMedia));
								}
								else
								{
									// 图片文件以文件 Uri 方式传入。
									File fileLocalMediaPath = new File(strLocalMediaPath);
									fileUriList.add(Uri.fromFile(fileLocalMediaPath));
								}
							}
							catch (Exception e)
							{
								
							}
						}
					}
				}
				
				// The image type set here, like the one in the single-file branch, lasts only
				// until the media's own getMediaType value is applied after this block.
				if (bIsAllImageFile)
				{
					shareIntent.setType("image/*");
				}
				
				// EXTRA_STREAM is set even when every path was dropped and the list is empty.
				shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUriList);
			}
			
			// 分享的类型。
			shareIntent.setType(primalMedia.getMediaType());
			
			// 分享的描述信息。
			switch (platformType)
			{
				// Four platforms receive the description as EXTRA_TEXT; WEIXIN_CIRCLE receives it
				// under the custom Kdescription key instead.
				case WEIXIN_PLATFORM:
				case QQ_PLATFORM:
				case SINA_WB_PLATFORM:
				case QZONE_PLATFORM:
				{
					shareIntent.putExtra(Intent.EXTRA_TEXT, primalMedia.getDescription());
					break;
				}
				
				case WEIXIN_CIRCLE_PLATFORM:
				{
					shareIntent.putExtra("Kdescription", primalMedia.getDescription());
				
					break;
				}
				
				default:
				{
					break;
				}
			}
		}
		
		// On API 18 and above, this replaces the process-wide StrictMode VM policy for the whole
		// host app with the policy built here.
		if (Build.VERSION.SDK_INT >= 18)
		{
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
			builder.detectFileUriExposure();
		}
		
		// 最后指定打开的Activity。
		if (componentName.getPackageName().equals("com.sina.weibo"))
		{
			// For the weibo package only the package is fixed, so the system resolves the activity
			// inside that app; the other platforms target the exact activity.
			shareIntent.setPackage(componentName.getPackageName());
		}
		else
		{
			shareIntent.setComponent(componentName);
		}
		
		try
		{
			// The chooser gets FLAG_ACTIVITY_NEW_TASK because it starts from m_context, which need
			// not be an activity; the activity parameter is not used to launch.
			Intent chooser = Intent.createChooser(shareIntent, "Share");
	        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        m_context.startActivity(chooser);
	
			if (null != listener)
			{
				// onComplete means the chooser was started, not that the other app finished
				// sharing.
				listener.onComplete(platformType);
			}
			
			// 完成分享。
			GShareBaseUtility.doLogger("通过系统分享成功。");
		}
		catch (Exception e)
		{
			// Covers failures to start the activity, e.g. ActivityNotFoundException when no
			// activity matches the intent.
			String strError = "通过系统分享失败，启动对应的APP失败，平台类型：" + platformType + "，错误信息为：" + e.getMessage() + "。";
			GShareBaseUtility.doLogger(strError);
			if (null != listener)
			{
				listener.onError(platformType, strError);
			}
		}
	}
}
