/*
 * Receives GRecordEngine's start and stop outcomes; a successful stop gives the video file path.
 */
package com.velrizo.gshare.listener;

public interface GShareRecordListener
{
	void onStartRecordSuccess();

	void onStartRecordFailed(String strErrMsg);

	void onEndRecordSuccess(String strVideoPath);

	void onEndRecordFailed(String strErrMsg);
}
