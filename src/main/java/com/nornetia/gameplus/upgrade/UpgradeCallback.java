package com.nornetia.gameplus.upgrade;

/**
 * Results of the upgrade check, the download and the MD5 check, delivered on the main thread.
 */
public interface UpgradeCallback
{
	void onError(String errorInfo);

	void onUpgradeInfoResult(int code, String info);

	void onMD5CheckStart();

	void onMD5CheckFinish(boolean isSuccess, String info);

	void onDownloadStart();

	void onDownloadChange(int currentFileSize, int totalFileSize);

	void onDownloadFinish(boolean isSuccess, String info);

	void onDownloadCancel();
}
