/*
 * Holds the version string that GHome reports from getGalmeRaVersion.
 */
package com.velrizo.sdk;

/**
 * SDK版本
 */
public class Version {
    public static final String VERSION="5.0.0.10";
}
