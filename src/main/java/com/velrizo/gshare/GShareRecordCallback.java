/*
 * Reacts to screen-recording results. It shows a toast when recording starts and when starting or
 * ending fails. When recording ends successfully, it opens a dialog where the user picks one of
 * two apps, then shares the recorded video through GShareInterface.doShareWithSystemPrimal. The
 * Activity given to the constructor hosts every toast, the dialog and the share call. The given
 * GShareListener is passed unchanged to the share call. The inner MyShareListener turns each share
 * callback into a toast.
 */
package com.velrizo.gshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.velrizo.gshare.listener.GShareListener;
import com.velrizo.gshare.listener.GShareRecordListener;
import com.velrizo.gshare.share_media.GShareSystemPrimalVideoMedia;
import com.velrizo.gshare.util.ResourceFinder;

public class GShareRecordCallback implements GShareRecordListener
{
	private GShareListener myShareListener;
	private Activity myActivity;
	
	
	public GShareRecordCallback(Activity activity, GShareListener listener)
	{
		
		myShareListener = null;
		myActivity  = null;
		
		myShareListener = listener;
		myActivity = activity;
	}

	@Override
	public void onEndRecordFailed(String strErrMsg)
	{	
		Toast.makeText(myActivity, strErrMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onEndRecordSuccess(final String strVideoPath)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
		builder.setTitle(ResourceFinder.getString(myActivity, "gl_share_choose_platform")); 
		
		// Dialog labels by index; the click handler maps index 0 to WEIXIN_PLATFORM and any other
		// index to QQ_PLATFORM.
		final String[] strShareApplication = new String[] {"微信", "QQ"};
		// One-element array so the anonymous listeners can change the selection even though the
		// local reference is final; it starts at QQ_PLATFORM to match the preselected item.
		final GSharePlatformType[] platformType = new GSharePlatformType[] {GSharePlatformType.QQ_PLATFORM};
				
		DialogInterface.OnClickListener clickListener =   
				new DialogInterface.OnClickListener() {  
				     public void onClick(DialogInterface dialog, int which) { 
				    	 
				    	 if(which == 0)
				    	 {
				    		 platformType[0] = GSharePlatformType.WEIXIN_PLATFORM;
				    	 }
				    	 else 
				    	 {
				    		 platformType[0] = GSharePlatformType.QQ_PLATFORM;
				    	 }
				     }  
				};
		
		// Preselects index 1, so pressing the share button without tapping an item shares to
		// QQ_PLATFORM.
		builder.setSingleChoiceItems(strShareApplication, 1, clickListener); 
		builder.setPositiveButton("分享", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// The media is built only when the share button is pressed, and the platform is
				// read from platformType[0] at that moment, so the last tapped item wins.
				GShareSystemPrimalVideoMedia primalVideoMedia = new GShareSystemPrimalVideoMedia();
				primalVideoMedia.setDescription("视频分享.");
				primalVideoMedia.addMediaPath(strVideoPath);
				
				GShareInterface.getInstance(myActivity).doShareWithSystemPrimal(myActivity, platformType[0], primalVideoMedia, myShareListener);
				
			}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		// Not cancelable, so the dialog closes only through its two buttons; the negative button
		// closes it without sharing.
		builder.setCancelable(false).show(); 
		
	}

	@Override
	public void onStartRecordFailed(String strErrMsg)
	{
		Toast.makeText(myActivity, strErrMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onStartRecordSuccess()
	{
		Toast.makeText(myActivity, "开始录制", Toast.LENGTH_SHORT).show();
	}

	public class MyShareListener implements GShareListener
	{
		@Override
		public void onCancel(GSharePlatformType gSharePlatformType)
		{
			Toast.makeText(myActivity, gSharePlatformType + " share onCancel", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(GSharePlatformType gSharePlatformType)
		{
			Toast.makeText(myActivity, gSharePlatformType + " share onComplete", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(GSharePlatformType gSharePlatformType, String errMsg)
		{
			Toast.makeText(myActivity, gSharePlatformType + " share onError:" + errMsg, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onOpen(GSharePlatformType gSharePlatformType)
		{
			Toast.makeText(myActivity, gSharePlatformType + " app onOpen", Toast.LENGTH_SHORT).show();
		}
	}

}
