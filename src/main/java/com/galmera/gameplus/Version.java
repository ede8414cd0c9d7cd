/*
 * Holds the SDK version string as a fixed compile-time constant.
 */
package com.galmera.gameplus;

public class Version {
	/** SDK版本号 */
	public static final String VERSION = "5.0.0.22";
}
