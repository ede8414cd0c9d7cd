// Stand-in for the cocos2d-x engine's Cocos2dxHelper: the writable path is the app's files dir.
package org.cocos2dx.lib;

public class Cocos2dxHelper {

    public static String getCocos2dxWritablePath() {
        return Cocos2dxActivity.sContext.getFilesDir().getAbsolutePath();
    }
}
