/*
 * Stand-in for android.support.v4.content.ContextCompat of the Android support library (the
 * served support-v4 r7 jar predates it): the one call the app makes.
 */
package android.support.v4.content;

import android.content.Context;

import java.io.File;

public class ContextCompat {

    /** The app's external files directories, primary storage first. */
    public static File[] getExternalFilesDirs(Context context, String type) {
        return context.getExternalFilesDirs(type);
    }
}
