/*
 * Wraps another GShareListener so that every share callback is first written to the local log
 * before being passed on. Cancel, complete and error are also reported through
 * GLogUtils.shareResult with a matching GShareResult, while onOpen is only logged. The wrapped
 * listener may be null, in which case only the logging and reporting happen.
 */
package com.velrizo.gshare;

import android.content.Context;

import com.velrizo.gshare.listener.GShareListener;
import com.velrizo.gshare.util.GShareLogUtils;
import com.velrizo.gshare.util.glog.GLogUtils;
import com.velrizo.gshare.util.glog.GShareResult;

class GShareLogListener implements GShareListener
{
  private static final String TAG = "GShareLogListener";

  private Context context;

  /**
   * Downstream listener; each callback checks it for null before forwarding, so passing null to
   * the constructor is allowed.
   */
  private GShareListener gShareListener;

  public GShareLogListener(Context context, GShareListener gShareListener)
  {
      this.context = context;
      this.gShareListener = gShareListener;
  }

  @Override
  public void onCancel(GSharePlatformType gSharePlatformType)
  {
      GShareLogUtils.i(TAG, " onCancel " + gSharePlatformType);
      GLogUtils.shareResult(this.context, GShareResult.CANCEL, "取消分享");
      if (this.gShareListener != null)
      {
          this.gShareListener.onCancel(gSharePlatformType);
      }
  }

  @Override
  public void onComplete(GSharePlatformType gSharePlatformType)
  {
      GShareLogUtils.i(TAG, " onComplete " + gSharePlatformType);
      GLogUtils.shareResult(this.context, GShareResult.SUCCESS, "分享成功");
      if (this.gShareListener != null)
      {
          this.gShareListener.onComplete(gSharePlatformType);
      }
  }

  @Override
  public void onError(GSharePlatformType gSharePlatformType, String errMsg)
  {
      GShareLogUtils.i(TAG, " onError " + gSharePlatformType);
      // Here the caller's error message becomes the reported result text, whereas cancel and
      // complete report fixed strings.
      GLogUtils.shareResult(this.context, GShareResult.FAILED, errMsg);
      if (this.gShareListener != null)
      {
          this.gShareListener.onError(gSharePlatformType, errMsg);
      }
  }

  @Override
  public void onOpen(GSharePlatformType gSharePlatformType)
  {
      GShareLogUtils.i(TAG, " onOpen " + gSharePlatformType);
      if (this.gShareListener != null)
      {
          this.gShareListener.onOpen(gSharePlatformType);
      }
  }
}
