/*
 * Sends share requests to WeChat through the Tencent open SDK and reports the outcome to a
 * GShareListener. onCreate must run first: it stores the context and platform config, creates the
 * IWXAPI, registers the app ID and installs a refresh receiver. share turns one of five media
 * types into a WXMediaMessage, tags it with a transaction string kept in m_lastTransaction, and
 * sends it. The SDK response arrives later through the handler from getWXEventHandler. That
 * handler passes on only responses carrying that transaction, and onShareCallback maps their
 * result code to a listener call.
 */
package com.velrizo.gshare.weixin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.velrizo.gshare.GShareBaseEngine;
import com.velrizo.gshare.GSharePlatformConfig;
import com.velrizo.gshare.GSharePlatformType;
import com.velrizo.gshare.listener.GShareListener;
import com.velrizo.gshare.share_media.GShareBaseMedia;
import com.velrizo.gshare.share_media.GShareTextMedia;
import com.velrizo.gshare.share_media.GShareVendorSDKImageMedia;
import com.velrizo.gshare.share_media.GShareVendorSDKMusicMedia;
import com.velrizo.gshare.share_media.GShareVendorSDKVideoMedia;
import com.velrizo.gshare.share_media.GShareWebMedia;
import com.velrizo.gshare.util.GShareBaseUtility;
import com.velrizo.gshare.util.GShareBitmapUtils;
import com.velrizo.gshare.util.GShareLogUtils;
import com.velrizo.gshare.util.ResourceFinder;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class GShareWXEngine extends GShareBaseEngine {
    /**
     * Thumbnail byte limit, 32 * 1024 / 2 = 16384 bytes; share recompresses any thumbData larger
     * than this.
     */
    private static final int sm_nMaxLenThumbSupported = 32 * 1024 / 2;
    /**
     * Byte limit handed to compressBitmap for the full image in the image branch, 128 * 1024 =
     * 131072.
     */
    private static int sm_nMaxLenImageSupported =  128 * 1024;

    private Context m_context;
    private GSharePlatformConfig.GShareWeiXinPlatform m_platform;
    private IWXAPI m_wxApi;
    /**
     * Listener of the most recent share call; it is replaced on each call, so a later share
     * redirects the callback of an earlier one that has not yet answered.
     */
    private GShareListener m_shareListener;
    private BroadcastReceiver m_refreshReceiver;
    /**
     * Transaction of the last request sent; starting empty means responses arriving before any
     * share here are dropped unless their transaction is also empty.
     */
    private String m_lastTransaction = "";

    /**
     * Builds a request tag from the media type and the current millisecond time, e.g. "text" and
     * 12345 give "text12345"; with a null type only the time digits remain. Two calls in the same
     * millisecond with the same type give equal tags.
     */
    private String buildTransaction(final String strType) {
        return (strType == null) ? String.valueOf(System.currentTimeMillis())
                : (strType + System.currentTimeMillis());
    }

    /**
     * Called from onCreate; a new IWXAPI is created on each call, built from the application
     * context rather than the context passed in.
     */
    private void regToWx() {
        m_wxApi = WXAPIFactory.createWXAPI(m_context.getApplicationContext(),
                m_platform.getAppID());
        //将该app注册到微信
        m_wxApi.registerApp(m_platform.getAppID());

        // Each time this broadcast arrives, the app ID is registered again on the current IWXAPI
        // instance. The receiver is registered once per engine; later calls reuse it.
        if (m_refreshReceiver != null) {
            return;
        }
        // The receiver reads m_wxApi when it fires, not when it is created, so it re-registers on
        // whichever instance the latest regToWx call created.
        m_refreshReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                m_wxApi.registerApp(m_platform.getAppID());
            }
        };
        m_context.getApplicationContext().registerReceiver(m_refreshReceiver,
                new IntentFilter(ConstantsAPI.ACTION_REFRESH_WXAPP));
    }

    /**
     * Null until onCreate has run.
     */
    public IWXAPI getWXApi() {
        return m_wxApi;
    }

    /**
     * Returns the single handler created with this engine; completion, cancel and SDK error reach
     * the listener only if the SDK callbacks are routed through it.
     */
    public IWXAPIEventHandler getWXEventHandler(){
        return m_wxAPIEventHandler;
    }

    @Override
    public boolean isInstall() {
        // Reads m_wxApi, so onCreate must have run first.
        return m_wxApi.isWXAppInstalled();
    }

    @Override
    public void onCreate(final Context context, GSharePlatformConfig.GSharePlatform platform) {
        m_context = context;
        // The cast means onCreate accepts only a WeiXin platform config; any other subtype throws
        // ClassCastException here.
        m_platform = (GSharePlatformConfig.GShareWeiXinPlatform) platform;

        this.regToWx();
    }

    private IWXAPIEventHandler m_wxAPIEventHandler = new IWXAPIEventHandler() {
        @Override
        public void onReq(BaseReq baseReq) {

        }
        @Override
        public void onResp(BaseResp baseResp) {
            // Stale responses, including those for an earlier share superseded by a newer call,
            // stop here; a null transaction in the response also fails the equals and is dropped.
            if (!m_lastTransaction.equals(baseResp.transaction)) {
                return;
            }

            // Only send-message responses are handled; other response types are ignored.
            switch (baseResp.getType()) {
                case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                    onShareCallback((SendMessageToWX.Resp) baseResp);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Maps the SDK result code to exactly one listener call. Any code other than success or user
     * cancel becomes an error whose text is "weixin share error (" + code + "):" + errStr, e.g.
     * code -3 and errStr "x" give "weixin share error (-3):x".
     */
    public void onShareCallback(SendMessageToWX.Resp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                GShareBaseUtility.doLogger("weixin share complete.");
                if (m_shareListener != null) {
                    m_shareListener.onComplete(m_platform.getPlatformType());
                }

                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                GShareBaseUtility.doLogger("weixin share canceled.");
                if (m_shareListener != null) {
                    m_shareListener.onCancel(m_platform.getPlatformType());
                }
                break;
            default:
                CharSequence strError = TextUtils.concat("weixin share error (",
                        String.valueOf(resp.errCode), "):", resp.errStr);
                GShareBaseUtility.doLogger("weixin share error, " + strError.toString());
                if (m_shareListener != null) {
                    m_shareListener.onError(m_platform.getPlatformType(), strError.toString());
                }
                break;
        }
    }

    @Override
    public void share(Activity activity, GShareBaseMedia shareMedia, GShareListener listener) {
        // Stored before any check, so both the early failures below and the later SDK response
        // report to this listener.
        m_shareListener = listener;

        // A missing app ID fails the share before anything is sent, with an error reported through
        // the listener.
        String strAppID = m_platform.getAppID();
        if (strAppID == null) {
            GShareLogUtils.e("微信平台暂未设置其APPID相关信息，导致分享失败。");
            if (m_shareListener != null) {
                m_shareListener.onError(m_platform.getPlatformType(), "微信平台暂未设置其APPID相关信息，导致分享失败。");
            }
            return;
        }

        if(null != m_context) {
            GShareBaseUtility.doLogger("into weixin share engine share API, current package name is:"
                    + m_context.getPackageName() + ", app signature is: "
                    + GShareBaseUtility.getSignatureMD5(m_context) + ", weixin app id is:" + m_platform.getAppID());
        }

        // Checks run in this order, and onOpen fires only after the installed check passes, so a
        // listener sees onError without onOpen when the app ID is missing or WeChat is not
        // installed.
        if (!isInstall()) {
            if (m_shareListener != null) {
                m_shareListener.onError(m_platform.getPlatformType(), "微信APP未安装。");
            }

            GShareLogUtils.e("微信APP未安装。");
            return;
        }

        if (m_shareListener != null) {
            m_shareListener.onOpen(m_platform.getPlatformType());
        }

        if (m_wxApi == null) {
            GShareLogUtils.e("创建IWXAPI实例失败，当前应用可能未在腾讯微信接入平台审核通过。");
            if (m_shareListener != null) {
                m_shareListener.onError(m_platform.getPlatformType(), "创建IWXAPI实例失败，当前应用可能未在腾讯微信接入平台审核通过。");
            }
            return;
        }

        // Set by each supported media branch and used as the transaction prefix; it stays null
        // only on the unsupported path, which returns before it is used.
        String strType = null;

        WXMediaMessage wxMediaMessage = new WXMediaMessage();

        if (shareMedia instanceof GShareWebMedia) {
            strType = "webpage";
            GShareWebMedia webMedia = (GShareWebMedia) shareMedia;

            WXWebpageObject webPageObj = new WXWebpageObject();
            webPageObj.webpageUrl = webMedia.getWebPageUrl();
            wxMediaMessage.mediaObject = webPageObj;
            wxMediaMessage.title = webMedia.getTitle();
            wxMediaMessage.description = webMedia.getDescription();

            // The web, music and video branches pass the caller's thumbnail straight to
            // bitmap2Bytes; oversize results are shrunk after the branches.
            wxMediaMessage.thumbData = GShareBitmapUtils.bitmap2Bytes(webMedia.getThumb());
        } else if (shareMedia instanceof GShareTextMedia) {
            strType = "text";
            GShareTextMedia textMedia = (GShareTextMedia) shareMedia;

            WXTextObject textWXMedia = new WXTextObject();
            textWXMedia.text = textMedia.getText();
            wxMediaMessage.mediaObject = textWXMedia;
            wxMediaMessage.description = textMedia.getText();
        } else if (shareMedia instanceof GShareVendorSDKImageMedia) {
            Log.d("GShareWXEngine", "111 "+System.currentTimeMillis());
            strType = "image";

            final GShareVendorSDKImageMedia shareImageMedia = (GShareVendorSDKImageMedia) shareMedia;

            // The file name comes from the current millisecond time, so each image share writes a
            // new file in the app-specific external files directory.
            String strFileName = System.currentTimeMillis() + ".jpg";
            String strImagePath;
            // If the directory lookup throws, the path falls back to an empty string and the save
            // thread still runs with it.
            try {
                strImagePath =
                        m_context.getExternalFilesDir(null).toString() + "/" + strFileName;
            } catch (Exception e) {
                strImagePath = "";
                GShareBaseUtility.doLogger("get external files dir failed. "
                        + "Exception message is : " + e.getMessage());
            }

            GShareBaseUtility.doLogger("WX share, save image path is:" + strImagePath);
            final String finalStrImgPath = strImagePath;

            // 创建一个线程来完成耗时操作
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                GShareBitmapUtils.saveBitmapFile(shareImageMedia.getImage(), finalStrImgPath);
                }
            });
            thread.start();

            WXImageObject wxImageObject = new WXImageObject();
            wxImageObject.imageData = GShareBitmapUtils.compressBitmap(
                    shareImageMedia.getImage(), sm_nMaxLenImageSupported);
            wxMediaMessage.mediaObject = wxImageObject;

            Bitmap bitmap = shareImageMedia.getImage();

            // Thumbnail height follows the source aspect ratio: an 800x400 source gives ratio 2.0
            // and a 200x100 thumbnail, and a 400x800 source gives ratio 0.5 and 200x400.
            float ratio = (float) (bitmap.getWidth() / (bitmap.getHeight() * 1d));
            int nThumbWidth = 200;
            int nThumbHeight = (int) (nThumbWidth / ratio);
            // scale to a 200px wide thumbnail keeping the aspect ratio
            bitmap = Bitmap.createScaledBitmap(shareImageMedia.getImage(), nThumbWidth, nThumbHeight, true);

            wxMediaMessage.thumbData = GShareBitmapUtils.bitmap2Bytes(bitmap);
            wxMediaMessage.title = shareImageMedia.getTitle();
            wxMediaMessage.description = shareImageMedia.getDescription();

            // Both the scaled thumbnail and the caller's source image are recycled here, once the
            // save thread is done with the source. The caller must not draw or reuse that bitmap
            // after share returns.
            try {
                // If the waiting thread is interrupted, join throws before either recycle call, so
                // both bitmaps stay unrecycled and the interrupt flag is restored for the caller.
                thread.join();
                bitmap.recycle();
                shareImageMedia.getImage().recycle();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else if (shareMedia instanceof GShareVendorSDKMusicMedia) {
            strType = "music";
            GShareVendorSDKMusicMedia musicMedia = (GShareVendorSDKMusicMedia) shareMedia;

            WXMusicObject wxMusicObject = new WXMusicObject();
            wxMusicObject.musicUrl = musicMedia.getMusicUrl();
            wxMediaMessage.mediaObject = wxMusicObject;
            wxMediaMessage.title = musicMedia.getTitle();
            wxMediaMessage.description = musicMedia.getDescription();

            wxMediaMessage.thumbData = GShareBitmapUtils.bitmap2Bytes(musicMedia.getThumb());
        } else if (shareMedia instanceof GShareVendorSDKVideoMedia) {
            strType = "video";
            GShareVendorSDKVideoMedia videoMedia = (GShareVendorSDKVideoMedia) shareMedia;

            WXVideoObject wxVideoObject = new WXVideoObject();
            wxVideoObject.videoUrl = videoMedia.getVideoUrl();
            wxMediaMessage.mediaObject = wxVideoObject;
            wxMediaMessage.title = videoMedia.getTitle();
            wxMediaMessage.description = videoMedia.getDescription();

            wxMediaMessage.thumbData = GShareBitmapUtils.bitmap2Bytes(videoMedia.getThumb());
        } else {
            // Any other media type is reported as an error, using a string looked up from the
            // activity's resources, and nothing is sent.
            String errMsg = ResourceFinder.getString(activity, "gl_share_error3_media_unsupport");

            if (m_shareListener != null) {
                m_shareListener.onError(m_platform.getPlatformType(), errMsg);
            }
            return;
        }

        // Only a thumbnail over 16384 bytes is recompressed; text shares set no thumbnail and skip
        // this.
        if ((wxMediaMessage.thumbData != null)
                && (wxMediaMessage.thumbData.length > sm_nMaxLenThumbSupported)) {
            wxMediaMessage.thumbData = GShareBitmapUtils.compressBitmap(
                    wxMediaMessage.thumbData, sm_nMaxLenThumbSupported);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = wxMediaMessage;
        req.transaction = buildTransaction(strType);
        // Recorded before sendReq so that the response to this request passes the filter in
        // onResp.
        m_lastTransaction = req.transaction;

        // WEIXIN_PLATFORM sends to a chat session and WEIXIN_CIRCLE_PLATFORM to the timeline; any
        // other type leaves scene at its SDK default.
        if (m_platform.getPlatformType() == GSharePlatformType.WEIXIN_PLATFORM) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else if (m_platform.getPlatformType() == GSharePlatformType.WEIXIN_CIRCLE_PLATFORM) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        // A true result only means the request was handed to WeChat; completion or cancel arrives
        // later through onResp. A false result is reported at once as an error.
        boolean bSuccess = m_wxApi.sendReq(req);

        if (!bSuccess) {
            if (m_shareListener != null) {
                m_shareListener.onError(m_platform.getPlatformType(), "wxapi sendReq failed.");
            }
            GShareBaseUtility.doLogger("wxapi sendReq failed.");
            GShareLogUtils.e("wxapi sendReq failed.");
        }
    }
}
