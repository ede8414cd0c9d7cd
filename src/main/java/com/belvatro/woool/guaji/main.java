/*
 * Game activity built on game_2. In onCreate it publishes package configuration values through
 * packageInterface, then prepares and starts SdkInterface. Every lifecycle, intent, permission,
 * focus and activity-result callback lets the superclass handle it first and then forwards it to
 * the static SdkInterface. SdkInterface is given the activity and the fixed app id before its init
 * runs.
 */
package com.belvatro.woool.guaji;

import SDK.SdkInterface;

import android.content.Intent;
import android.os.Bundle;

import game.packageInterface.packageInterface;

import org.cocos2dx.games.game_2;

public class main extends game_2 {

    /**
     * Passed to SdkInterface.setAppId in onCreate, just before SdkInterface.init.
     */
    private static String appId = "791000128";

    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SdkInterface.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SdkInterface.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first, ahead of all the configuration values set below.
        packageInterface.setCurrentActivity(this);

        packageInterface.SetValue("result","Success");
        packageInterface.SetValue("event","GetPackageConfig");
        packageInterface.SetValue("ShowDefaultSplash","true");

        // The value names SDK.SdkInterface, the class imported here, written in slash-separated
        // form.
        packageInterface.SetValue("AndroidMethodPath","SDK/SdkInterface");
        packageInterface.SetValue("SDKName","GHome");
        packageInterface.SetValue("PackageConfigName","ghome");
        // Read from SdkInterface before SdkInterface has been given the activity or been
        // initialised.
        packageInterface.SetValue("ChannelSplashName",SdkInterface.getChannelSplashName());
        SdkInterface.setCurrentActivity(this);
        SdkInterface.setAppId(appId);
        // Runs last in onCreate, after the activity and the app id have been set on SdkInterface.
        SdkInterface.init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The superclass finishes its own destruction before SdkInterface is told to shut down.
        SdkInterface.destory();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SdkInterface.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SdkInterface.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SdkInterface.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkInterface.resume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SdkInterface.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SdkInterface.stop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SdkInterface.onWindowFocusChanged(hasFocus);
    }

}
