/*
 * Drives the on-screen side of an update flow. UpgradeUtility reports results through these
 * callbacks, and each one logs the event and shows or updates an Android dialog. Where the user
 * agrees, it calls back into UpgradeUtility, passing this same object. The upgrade-info code
 * decides whether an update prompt appears and which buttons it has, and pressing OK calls
 * startUpdate. A spinner dialog covers the MD5 check and a horizontal bar, fed by
 * nDownloadProgress, covers the download. Failures show non-cancelable dialogs whose only button
 * retries: initialisation after onError or an unknown code, startUpdate after an MD5 or download
 * failure.
 */
package com.nornetia.gameplus.upgrade;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.apache.log4j.Logger;

public class AutoUpgradeCallback implements UpgradeCallback {

    private Context myContext = null;
    private ProgressDialog md5CheckDialog;
    private ProgressDialog downloadDialog;
    private Logger myLog = null;
    /**
     * Any value other than 1 or 2 makes code 1 in onUpgradeInfoResult show no prompt at all.
     */
    private int nNetworkStatus = 0;//1表示WiFi网络环境，2表示移动网络环境
    /**
     * Highest percentage shown so far. It is reset to 0 at download start and on cancel, and set
     * to 100 on success.
     */
    private int nDownloadProgress = 0;
    private UpgradeUtility myUpgradeUtils = null;

    /**
     * Both dialogs are built once here and reused for every MD5 check and every download.
     */
    public AutoUpgradeCallback(Context context, UpgradeUtility upgradeUtils, int nNetworkStatus) {
        myContext = context;
        myUpgradeUtils = upgradeUtils;
        this.nNetworkStatus = nNetworkStatus;
        md5CheckDialog = new ProgressDialog(myContext);
        md5CheckDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        downloadDialog = new ProgressDialog(myContext);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }

    /**
     * Created lazily on the first call and reused after that.
     */
    public Logger getLogger() {
        if (myLog == null) {
            myLog = Logger.getLogger(AutoUpgradeCallback.class);
        }
        return myLog;
    }

    public void onError(String errorInfo) {
        getLogger().error("onError，message[" + errorInfo + "]");
        final AutoUpgradeCallback callback = this;
        new AlertDialog.Builder(myContext).setTitle("文件验证出错").setMessage(errorInfo)
                .setCancelable(false).setPositiveButton("重试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retrying restarts from initialisation and passes this same callback again.
                myUpgradeUtils.InitUpgradeAsync(myContext, callback);
            }
        }).show();
    }

    public void onUpgradeInfoResult(int code, String info) {
        getLogger().error("onUpgradeInfoResult:result[" + code + "],message[" + info + "]");
        //返回码 0，无需处理
        //返回码 1，根据网络环境提示更新，只有点击 确定 按钮时才下载
        //返回码 2，提示更新，玩家可以选择取消
        //其他返回码，执行更新操作出错，可重试
        final AutoUpgradeCallback callback = this;
        switch (code) {
            // Code 0 shows nothing and starts no update.
            case 0:
                break;
            case 1:
                // On WiFi the prompt has only a confirm button, but the dialog keeps Android's
                // default cancelable setting, so Back can still close it.
                if (nNetworkStatus == 1) {
                    new AlertDialog.Builder(myContext).setTitle("发现更新")
                            .setMessage("发现新版本，请点击确定更新。")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    myUpgradeUtils.startUpdate(callback);
                                }
                            }).show();
                }
                // On mobile data the user can also decline. If nNetworkStatus is neither 1 nor 2,
                // no dialog is shown and no update starts.
                if (nNetworkStatus == 2) {
                    new AlertDialog.Builder(myContext).setTitle("发现更新")
                            .setMessage("目前为移动网络环境，是否更新?")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    myUpgradeUtils.startUpdate(callback);
                                }
                            }).show();
                }
                break;
            case 2:
                new AlertDialog.Builder(myContext)
                        .setTitle("发现更新")
                        .setMessage("发现新版本，是否更新?")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                myUpgradeUtils.startUpdate(callback);
                            }
                        }).show();
                break;
            // Any code other than 0, 1 or 2, for example 3 or -1, is treated as an error. Here the
            // retry goes back to initialisation, not to startUpdate.
            default:
                AlertDialog.Builder builder = new AlertDialog.Builder(myContext)
                        .setTitle("执行更新操作出错").setMessage("错误类型：[" + code + "],错误消息[" + info + "]")
                        .setCancelable(false)
                        .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                myUpgradeUtils.InitUpgradeAsync(myContext, callback);
                            }
                        });
                builder.show();
                break;
        }
    }

    public void onMD5CheckStart() {
        getLogger().debug("onMD5CheckStart");
        md5CheckDialog.setTitle("MD5文件校验中");
        md5CheckDialog.setMessage("正在检查已经下载完成的文件，请稍等！");
        md5CheckDialog.show();
    }

    public void onMD5CheckFinish(boolean isSuccess, String info) {
        getLogger().error("onMD5CheckFinish，success[" + isSuccess + "],message[" + info + "]");
        // The spinner is dismissed whatever the outcome. A successful check shows nothing further.
        md5CheckDialog.dismiss();
        final AutoUpgradeCallback callback = this;
        if (!isSuccess) {
            new AlertDialog.Builder(myContext).setTitle("文件验证出错").setMessage(info)
                    .setCancelable(false).setPositiveButton("重试", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A failed check retries the update itself, not the initialisation.
                    myUpgradeUtils.startUpdate(callback);
                }
            }).show();
        }
    }

    public void onDownloadStart() {
        getLogger().debug("onDownloadStart");
        nDownloadProgress = 0;
        downloadDialog.setCancelable(false);
        downloadDialog.setMax(100);
        downloadDialog.setProgress(0);
        downloadDialog.setTitle("正在更新...");
        downloadDialog.show();
    }

    public void onDownloadChange(int currentFileSize, int totalFileSize) {
        getLogger().debug("onDownloadChange，progress[" + currentFileSize
                + "],total[" + totalFileSize + "]");
        // Float division gives a percentage: 512 of 2048 bytes is 0.25 × 100 = 25. The cast
        // truncates, so 2047 of 2048 shows 99. If totalFileSize is 0, the division yields infinity
        // or NaN, which the cast turns into Integer.MAX_VALUE or 0.
        int currentProgress = (int) ((float) currentFileSize / (float) totalFileSize * 100);
        // Smaller values are ignored, so the bar never moves backwards during one download.
        if (currentProgress >= nDownloadProgress) {
            nDownloadProgress = currentProgress;
            downloadDialog.setProgress(nDownloadProgress);
        }
    }

    public void onDownloadFinish(boolean isSuccess, String info) {
        getLogger().error("onDownloadFinish，success[" + isSuccess + "],message[" + info + "]");
        final AutoUpgradeCallback callback = this;
        if (!isSuccess) {
            new AlertDialog.Builder(myContext).setTitle("文件下载出错").setMessage(info)
                    .setCancelable(false).setPositiveButton("重试", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    myUpgradeUtils.startUpdate(callback);
                }
            }).show();
        } else {
            // The bar is set to 100 only momentarily, because the dismiss below follows at once.
            nDownloadProgress = 100;
            downloadDialog.setProgress(nDownloadProgress);
        }
        // Dismissed on both success and failure. On failure, the retry dialog has already been
        // shown above.
        downloadDialog.dismiss();
    }

    /**
     * 下载整个过程取消的回调将在这里处理
     */
    public void onDownloadCancel() {
        getLogger().error("onDownloadCancel");
        // Closes the bar without any retry prompt, unlike a failed download.
        downloadDialog.dismiss();
        nDownloadProgress = 0;
    }
}
