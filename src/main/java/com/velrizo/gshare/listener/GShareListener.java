/*
 * Receives the stages of one share, each naming its platform: opened, completed, cancelled, or
 * failed with a message.
 */
package com.velrizo.gshare.listener;

import com.velrizo.gshare.GSharePlatformType;

public interface GShareListener
{
	void onOpen(GSharePlatformType gSharePlatformType);

	void onComplete(GSharePlatformType gSharePlatformType);

	void onCancel(GSharePlatformType gSharePlatformType);

	void onError(GSharePlatformType gSharePlatformType, String errMsg);
}
