/*
 * Shows Android dialogs that drive a game's upgrade flow, responding to UpgradeUtility callbacks
 * for the version check, the download (start, progress, finish, cancel), the MD5 check and errors.
 * onUpgradeInfoResult combines the result code with the network status and execute status fixed at
 * construction to pick a dialog layout and a pair of action codes. ShowAlertDialog wires those
 * codes to buttons, and DealClickEventFunc turns them into a re-check, a download start, a login
 * or a process exit. The two progress dialogs are created once and reused, and nDownloadProgress
 * holds the last percentage shown. Every failure dialog's retry button calls back into
 * UpgradeUtility with this same object, so each retry reports back through these methods again.
 */
package SDK;

import GHome.SDK.R;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.nornetia.gameplus.upgrade.UpgradeCallback;
import com.nornetia.gameplus.upgrade.UpgradeUtility;

import org.apache.log4j.Logger;

//游戏更新回调，根据更新检查、下载和校验的结果弹出对应的提示框
public class UpgradeCallBack implements UpgradeCallback{
	
	
	/**
	 * Every dialog and every prompt string is built from this context, so it has to be one that
	 * can show dialogs.
	 */
	private Context myContext = null;
	/**
	 * Created lazily by getLogger on first use.
	 */
	private Logger myLog = null;
	
	/**
	 * onUpgradeInfoResult treats 1, 2 and any other value as three separate cases.
	 */
	private int nNetworkStatus = 0;//网络状态
	/**
	 * Last percentage pushed to downloadDialog, 0 to 100; reset to 0 on download start and cancel.
	 */
	private int nDownloadProgress = 0;
	
	private UpgradeUtility myUpgradeUtils = null;
	
	/**
	 * Only 0 and 1 are handled explicitly; other values skip some prompts and still log in when
	 * the check result is 0.
	 */
	private int UpExecuteStatus = 0;
	
	
	
	/**
	 * These start empty and are filled from string resources in the constructor, so they are valid
	 * only after construction.
	 */
	private String PROMPT_BUTTON_CONFIRM = "";//按钮：确定
	private String PROMPT_BUTTON_CANCEL = "";//按钮：取消
	private String PROMPT_BUTTON_RETRY = "";//按钮：重试
	private String PROMPT_TITLE_UPGRADE = "";//标题：游戏更新
	private String PROMPT_TITLE_NETWORK = "";//标题：移动网络
	private String PROMPT_TITLE_ERROR = "";//标题：错误提示
	private String PROMPT_TITLE_DOWNLOADING = "";//标题：正在下载
	private String PROMPT_TITLE_DOWNLOADERROR = "";//标题：下载失败
	private String PROMPT_TITLE_CHECKINGMD5 = "";//标题：安装包校验
	private String PROMPT_TITLE_VERIFICATIONERROR = "";//标题：校验出错
	private String PROMPT_MESSAGE_NEWVERSION = "";//内容：有新版本
	private String PROMPT_MESSAGE_MOBILENETWORK = "";//内容：移动网络提示
	private String PROMPT_MESSAGE_NETWORKERROR = "";//内容：网络连接异常
	private String PROMPT_MESSAGE_SDCARDERROR = "";//内容：存储卡异常
	private String PROMPT_MESSAGE_OTHERERROR = "";//内容：其他错误，后接错误码
	private String PROMPT_MESSAGE_CHECKDOWNLOAD = "";//内容：正在检查下载包
	
	/**
	 * Spinner shown by onMD5CheckStart and dismissed by onMD5CheckFinish.
	 */
	private ProgressDialog md5CheckDialog;
	/**
	 * Horizontal bar with max 100, set up again in each onDownloadStart.
	 */
	private ProgressDialog downloadDialog;
	
	public UpgradeCallBack(Context context, UpgradeUtility upgradeutils, 
			               int nNetmode, int UpExecuteStatus)
	{
		this.myContext = context;
		this.myUpgradeUtils = upgradeutils;
		this.nNetworkStatus = nNetmode;
		this.UpExecuteStatus = UpExecuteStatus;
		// Log.d takes the first argument as its tag, so the tag is the literal text and the
		// message is the status value.
		Log.d("UpExecuteStatus = " , UpExecuteStatus +"");
		
		//更新校验时进度条
		md5CheckDialog = new ProgressDialog(myContext);
		md5CheckDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		//更新下载时显示的进度条
		downloadDialog = new ProgressDialog(myContext);
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		
		//显示更新和错误时提示的字符
		PROMPT_BUTTON_CONFIRM = this.myContext.getString(R.string.prompt_button_confim);
		PROMPT_BUTTON_CANCEL = this.myContext.getString(R.string.prompt_button_cancel);
		PROMPT_BUTTON_RETRY = this.myContext.getString(R.string.prompt_button_retry);
		PROMPT_TITLE_UPGRADE = this.myContext.getString(R.string.prompt_title_upgrade);
		PROMPT_TITLE_NETWORK = this.myContext.getString(R.string.prompt_title_network);
		PROMPT_TITLE_ERROR = this.myContext.getString(R.string.prompt_title_error);
		PROMPT_TITLE_DOWNLOADING = this.myContext.getString(R.string.prompt_title_downloading);
		PROMPT_TITLE_DOWNLOADERROR = this.myContext.getString(R.string.prompt_title_downloaderror);
		PROMPT_TITLE_CHECKINGMD5 = this.myContext.getString(R.string.prompt_title_checkingMD5);
		PROMPT_TITLE_VERIFICATIONERROR = this.myContext.getString(R.string.prompt_title_verificationerror);
		PROMPT_MESSAGE_NEWVERSION = this.myContext.getString(R.string.prompt_message_newversion);
		PROMPT_MESSAGE_MOBILENETWORK = this.myContext.getString(R.string.prompt_message_mobilenetwork);
	    PROMPT_MESSAGE_NETWORKERROR = this.myContext.getString(R.string.prompt_message_networkerror);
		PROMPT_MESSAGE_SDCARDERROR = this.myContext.getString(R.string.prompt_message_sdcarderror);
		PROMPT_MESSAGE_OTHERERROR = this.myContext.getString(R.string.prompt_message_othererror);
		PROMPT_MESSAGE_CHECKDOWNLOAD = this.myContext.getString(R.string.prompt_message_checkdownload);
		
	}
	/**
	 * Maps a button's action code to its effect: 0 does nothing beyond closing the dialog, 1
	 * reruns the version check, 2 starts the download, 3 logs in, 4 exits.
	 */
	private void DealClickEventFunc(int funcType)
	{		
		switch (funcType)
		{
			case 0:
				break;
			case 1://初始化游戏更新
				this.myUpgradeUtils.InitUpgradeAsync(this.myContext, this);
				break;
			case 2://开始游戏更新
				this.myUpgradeUtils.startUpdate(this);
				break;
			case 3://登入游戏
				SdkInterface.Login();
				break;
			case 4:
				// This ends the whole process, not just the current screen.
				System.exit(0);
				break;
		}
	}
	
	/**
	 * hasCancel 2 selects the cancel-and-confirm layout whatever hasRetry is. Otherwise hasRetry 1
	 * gives a confirm-only dialog, 2 gives a non-cancellable retry dialog driven by retryFuncType,
	 * and any other value shows nothing. For example, hasCancel 1 with hasRetry 1 shows only
	 * Confirm, which runs DealPosiVal.
	 */
	private void ShowAlertDialog(String title, String message, int hasCancel, int hasRetry,
			 int DealPosiVal, int DealNegaVal, int retryFuncType)
	{
		AlertDialog.Builder builder;
		if (hasCancel == 2)		
			builder = new AlertDialog.Builder(this.myContext)
			.setTitle(title)
		       .setMessage(message)
		       .setNegativeButton(PROMPT_BUTTON_CANCEL, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		                DealClickEventFunc(DealNegaVal);
		            }
		        })
		       .setPositiveButton(PROMPT_BUTTON_CONFIRM, new DialogInterface.OnClickListener(){
		    	    public void onClick(DialogInterface dialog, int whichButton) {
		                DealClickEventFunc(DealPosiVal);
		    	    }
		       });
	    else if (hasRetry == 1)
	    	 builder =
	        	new AlertDialog.Builder(this.myContext)
	             .setTitle(title)
	            .setMessage(message)
	            .setPositiveButton(PROMPT_BUTTON_CONFIRM, new DialogInterface.OnClickListener(){
	         	    public void onClick(DialogInterface dialog, int whichButton) {
	                     DealClickEventFunc(DealPosiVal);
	         	    }
	            });
	    else if (hasRetry == 2) 
	    	builder = 
	            new AlertDialog.Builder(this.myContext)
	             .setTitle(title)
		        .setMessage(message)
	        	.setCancelable(false)
		        .setPositiveButton(PROMPT_BUTTON_RETRY, new DialogInterface.OnClickListener(){
		    	    public void onClick(DialogInterface dialog, int whichButton) {
		                DealClickEventFunc(retryFuncType);
		    	    }
		        });
	    else
	    	return;
		builder.show();
	}
    
	
	
	public Logger getLogger()
	{
		if (this.myLog == null)
		{
			this.myLog = Logger.getLogger(UpgradeCallBack.class);
		}
		return this.myLog;
	}
	
	/**
	 * Closing the bar and resetting the percentage lets the next onDownloadStart begin from zero.
	 */
	@Override
	public void onDownloadCancel() 
	{
		getLogger().error("onDownloadCancel");
		downloadDialog.dismiss();
		
		nDownloadProgress = 0;
	}

	@Override
	public void onDownloadChange(int progress, int total) {
		getLogger().debug("onDownloadChange.progress["+progress+"],total["+total+"]");
		// Float division avoids integer truncation: progress 512 of total 2048 gives 0.25 times
		// 100, so 25.
		int pg = (int)((float)progress/total * 100);
		// The bar only moves forward; a later lower value, such as 40 after 45, is ignored.
		if (pg>=nDownloadProgress) {
			nDownloadProgress = pg;
			downloadDialog.setProgress(pg);
		}
	}

	@Override
	public void onDownloadFinish(boolean result, String description)
	{
		getLogger().error("onDownloadChange.success["+result+"],message["+description+"]");
		// On failure a non-cancellable alert offers Retry, which restarts the download through
		// startUpdate with this callback.
		if(!result)
		{
			final UpgradeCallBack callBack = this;
			new AlertDialog.Builder(myContext)
		        .setTitle(PROMPT_TITLE_DOWNLOADERROR)
		        .setMessage(description)
		        .setCancelable(false)
		        .setPositiveButton(PROMPT_BUTTON_RETRY, new DialogInterface.OnClickListener(){
		            public void onClick(DialogInterface dialog, int whichButton) {
		                myUpgradeUtils.startUpdate(callBack);
		            }})
		        .show();
		}
		else
		{
			// On success the bar jumps to 100 before being dismissed.
			nDownloadProgress = 100;
	    	downloadDialog.setProgress(nDownloadProgress);
		}
		// Runs in both branches; the failure alert is a separate dialog and stays up.
		downloadDialog.dismiss();
		 
	}

	@Override
	public void onDownloadStart() {
		getLogger().debug("onDownloadStart");
		
		// Reset so the forward-only check in onDownloadChange accepts the small early values of a
		// new download.
		nDownloadProgress = 0;
			
		downloadDialog.setCancelable(false);
		        
		downloadDialog.setMax(100);
		downloadDialog.setProgress(nDownloadProgress);
		downloadDialog.setTitle(PROMPT_TITLE_DOWNLOADING);
		downloadDialog.show();
	}

	/**
	 * Retry here reruns the whole version check through InitUpgradeAsync rather than only
	 * restarting the download.
	 */
	@Override
	public void onError(String description) 
	{
		getLogger().error("onError.message["+description+"]");
		final UpgradeCallBack callBack = this;
		new AlertDialog.Builder(myContext)
		    .setTitle(PROMPT_TITLE_VERIFICATIONERROR)
			.setMessage(description)    
	        .setCancelable(false)
	        .setPositiveButton(PROMPT_BUTTON_RETRY, new DialogInterface.OnClickListener(){
	            public void onClick(DialogInterface dialog, int whichButton) 
	            {
	            	myUpgradeUtils.InitUpgradeAsync(myContext, callBack);
	            }})
	        .show();
	}
	

	@Override
	public void onMD5CheckFinish(boolean result, String description)
	{
		getLogger().error("onMD5CheckFinish.success["+result+"],message["+description+"]");
		// The spinner closes before the result is examined; a successful check shows nothing more
		// from here.
		md5CheckDialog.dismiss();
	    if(!result)
	    {
	    	final UpgradeCallBack callBack = this;
	    	new AlertDialog.Builder(myContext)
    			.setTitle(PROMPT_TITLE_VERIFICATIONERROR)
    			.setMessage(description)
    			.setCancelable(false)
    			.setPositiveButton(PROMPT_BUTTON_RETRY, new DialogInterface.OnClickListener(){
    	        public void onClick(DialogInterface dialog, int whichButton) {
    	        	myUpgradeUtils.startUpdate(callBack);
    	        }})
    	        .show();
    	  }
	}

	@Override
	public void onMD5CheckStart() {
		getLogger().debug("onMD5CheckStart");
		md5CheckDialog.setTitle(PROMPT_TITLE_CHECKINGMD5);
		md5CheckDialog.setMessage(PROMPT_MESSAGE_CHECKDOWNLOAD);

		md5CheckDialog.show();
	}
	
	@Override
	public void onUpgradeInfoResult(int result, String description) {
		
		getLogger().error("onUpgradeInfoResult:result["+result+"],message["+description+"]");
		
		// A result of 0 logs in directly unless UpExecuteStatus is 1, in which case nothing is
		// shown.
		if (result == 0)
		{
			if(this.UpExecuteStatus != 1)
				SdkInterface.Login();
		}
		else
		{
			// Defaults that each case below overwrites; with hasCancel and hasRetry left at 0,
			// ShowAlertDialog would show nothing.
			int hasCancel = 0;
			int hasRetry = 0;
			int DealPosiVal = 0;
			int DealNegaVal = 0;
			int retryFuncType = 0;
			String title = "";
			String message = "";
			switch (result)
			{
				case 1:
					// With network status 1 the user gets a confirm-only new-version prompt whose
					// button starts the download (code 2).
					if(nNetworkStatus == 1)
					{
						title = PROMPT_TITLE_UPGRADE;
						message = PROMPT_MESSAGE_NEWVERSION;
						hasCancel = 1;
						hasRetry = 1;
						DealPosiVal = 2;
						DealNegaVal = 0;
					}
					else if(nNetworkStatus == 2)
					{
						// Status 0 or 1 gets Cancel and Confirm, where Cancel exits the process
						// (code 4) and Confirm downloads; any other status returns without a
						// dialog.
						if((this.UpExecuteStatus == 1) ||
							(this.UpExecuteStatus == 0))
						{
							title = PROMPT_TITLE_NETWORK;
							message = PROMPT_MESSAGE_MOBILENETWORK;
							hasCancel = 2;
							hasRetry = 0;
							DealPosiVal = 2;
							DealNegaVal = 4;
						}
						else
							return;
					}
					else
					{
						//网络不可用时提示重试
						title = PROMPT_TITLE_ERROR;
						message = PROMPT_MESSAGE_NETWORKERROR;
						hasCancel = 1;
						hasRetry = 2;
						DealPosiVal = 0;
						DealNegaVal = 0;
						// Retry code 1 reruns the version check, and the dialog cannot be
						// dismissed without pressing it.
						retryFuncType = 1;
					}
					break;
				// Unlike result 1, the negative action here depends on UpExecuteStatus: under 0,
				// Cancel logs in (code 3), so the upgrade can be skipped, while under 1 either
				// there is no Cancel or it exits.
				case 2:
					if(nNetworkStatus == 1)
					{
						if(this.UpExecuteStatus == 1)
						{
							title = PROMPT_TITLE_UPGRADE;
							message = PROMPT_MESSAGE_NEWVERSION;
							hasCancel = 1;
							hasRetry = 1;
							DealPosiVal = 2;
							DealNegaVal = 0;
						}
						else if(this.UpExecuteStatus == 0)
						{
							title = PROMPT_TITLE_UPGRADE;
							message = PROMPT_MESSAGE_NEWVERSION;
							hasCancel = 2;
							hasRetry = 0;
							DealPosiVal = 2;
							DealNegaVal = 3;
						}
						else
							return;
					}
					else if(nNetworkStatus == 2)
					{
						if(this.UpExecuteStatus == 1)
						{
							title = PROMPT_TITLE_NETWORK;
							message = PROMPT_MESSAGE_MOBILENETWORK;
							hasCancel = 2;
							hasRetry = 0;
							DealPosiVal = 2;
							DealNegaVal = 4;
						}
						else if(this.UpExecuteStatus == 0)
						{
							title = PROMPT_TITLE_NETWORK;
							message = PROMPT_MESSAGE_MOBILENETWORK;
							hasCancel = 2;
							hasRetry = 0;
							DealPosiVal = 2;
							DealNegaVal = 3;
						}
						else
							return;
					}
					else
					{
						//网络不可用时提示重试
						title = PROMPT_TITLE_ERROR;
						message = PROMPT_MESSAGE_NETWORKERROR;
						hasCancel = 1;
						hasRetry = 2;
						DealPosiVal = 0;
						DealNegaVal = 0;
						retryFuncType = 1;
					}
					break;
				default:
					// Result 7 shows the storage-card error with a retry that rechecks. Any other
					// value of 3 or more shows the generic error with the code appended, so result
					// 5 shows that text followed by 5. Negative results return without a dialog.
					if (result>=3)
					{
						if (result == 7)
						{
							title = PROMPT_TITLE_ERROR;
							message = PROMPT_MESSAGE_SDCARDERROR;
							hasCancel = 1;
							hasRetry = 2;
							DealPosiVal = 0;
							DealNegaVal = 0;
							retryFuncType = 1;
						}
						else
						{
							final UpgradeCallBack callBack = this;
							new AlertDialog.Builder(myContext)
							.setTitle(PROMPT_TITLE_ERROR)
							.setMessage(PROMPT_MESSAGE_OTHERERROR+result)
							.setCancelable(false)
							.setPositiveButton(PROMPT_BUTTON_RETRY, new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int whichButton) {
									myUpgradeUtils.InitUpgradeAsync(myContext,callBack);
							}})
							.show();
							// The dialog is already shown, so this skips ShowAlertDialog.
							return;
						}
						
					}
					else
					{
						return;
					}
			}
			// For example, result 2 with network status 2 and UpExecuteStatus 0 arrives here with
			// hasCancel 2, giving Confirm to download and Cancel to log in.
			ShowAlertDialog(title, message, hasCancel, hasRetry, DealPosiVal, DealNegaVal, retryFuncType);
		}
		
	}
}
