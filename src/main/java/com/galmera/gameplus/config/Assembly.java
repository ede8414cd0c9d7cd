package com.galmera.gameplus.config;

/**
 * Build switches of the SDK.
 */
public class Assembly {
	/** Whether GamePlusExceptionHandler posts a crash report. */
	public static boolean sendReportWhenCrash = true;
	/** Release environment: debug output of LogDebugger is off. */
	public static boolean release = false;
}
