/*
 * Links a Cocos2d-x game to Android alarms and to the Lua global function __onUserEvent.
 * setCurrentActivity must run first: the alarm methods do nothing while the activity is null, and
 * GetPackageConfig needs it too. AddNotification schedules a broadcast to AlarmReceiver on the UI
 * thread, using the numeric type as the request code. RemoveNotificationByTag rebuilds an intent
 * with the same action, component and code so that it can cancel that alarm. SetValue fills a
 * shared static map, which GetPackageConfig turns into JSON and passes to Lua on the GL thread.
 */
package game.packageInterface;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class packageInterface {
    public static final int Notication_Code = 0;
    /**
     * Filled by SetValue and read only by GetPackageConfig; a second put with the same key
     * replaces the earlier value.
     */
    private static Map<String, String> map = new HashMap<String, String>();
    private static Cocos2dxActivity currentActivity = null;

	 /*
     * type 关键字
     * title通知标题
     * ticket按钮显示短信息
     * message通知信息
     * delay 响铃时间(单位：秒)
     */
    public static void AddNotification(final String type,final String title,final String ticket, final String message, final int delay)
    {
        if(currentActivity != null)
        {
            currentActivity.runOnUiThread(new Runnable(){
                public void run(){
                    AlarmManager alarm =(AlarmManager) currentActivity.getSystemService(Context.ALARM_SERVICE);
                    Log.d("noti","AddNotification " + message);
                    Intent intent = new Intent(currentActivity, AlarmReceiver.class);
                    intent.setAction("game.packageInterface.action.ALARM_RECEIVER");
                    intent.putExtra("title", title);
                    intent.putExtra("ticket", ticket);
                    intent.putExtra("message", message);

                    String packageName=currentActivity.getPackageName();
                    String className=currentActivity.getComponentName().getClassName();
                    Log.d("noti","packageName " + packageName);
                    Log.d("noti","className " + className);
                    intent.putExtra("packageName", packageName);
                    intent.putExtra("className", className);
                    // type must be a decimal integer string, such as "3", or parseInt throws
                    // inside the UI runnable; extras are ignored when PendingIntents are matched,
                    // so each type holds at most one alarm, and a new call replaces its extras and
                    // fire time.
                    int itype = Integer.parseInt(type);
                    PendingIntent pendingIntent=PendingIntent.getBroadcast(currentActivity, itype, intent,PendingIntent.FLAG_UPDATE_CURRENT);
                    long firstTime=SystemClock.elapsedRealtime();
                    // The seconds are turned into milliseconds with a long multiply, so large
                    // delays don't overflow int; delay 60 fires 60000 ms later on the
                    // elapsed-realtime clock, which keeps counting during sleep and wakes the
                    // device.
                    alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime+delay*1000L, pendingIntent);
                }
            });
        }
    }
    private static void CallLua(final String event)
    {
        // The event string is posted to the GL thread, where the Lua bridge call runs.
        currentActivity.runOnGLThread(new Runnable() {
            @Override
            public void run()
            {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("__onUserEvent",event);
            }
        });
    }

    /**
     * Cancels types "1" through max, so max 3 removes 1, 2 and 3; zero or a negative value does
     * nothing, and types outside that range stay scheduled.
     */
    public static void CleanAllNotication(final int max)
    {
        if (max > 0)
        {
            for(int i = 1; i <= max; i++)
				RemoveNotificationByTag(""+i);
        }
    }
    public static void GetPackageConfig()
    {
        // An empty map gives "{}", which is still sent to Lua.
        JSONObject json = new JSONObject(map);
        String jsonString = json.toString();
        CallLua(jsonString);
    }

    public static void RemoveNotificationByTag(final String type)
    {
        if(currentActivity != null)
        {
            currentActivity.runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    Intent intent = new Intent(currentActivity, AlarmReceiver.class);
                    intent.setAction("game.packageInterface.action.ALARM_RECEIVER");
                    int itype = Integer.parseInt(type);
                    // The action, component and request code match the ones AddNotification used,
                    // so this resolves to that type's PendingIntent; with FLAG_UPDATE_CURRENT,
                    // getBroadcast also creates one when none exists.
                    PendingIntent pendingIntent=PendingIntent.getBroadcast(currentActivity, itype, intent,PendingIntent.FLAG_UPDATE_CURRENT);
                    Log.d("noti","remove type = " + type);
                    if (pendingIntent != null)
                    {
                        Log.d("noti","remove success");
                        AlarmManager alarm =(AlarmManager) currentActivity.getSystemService(Context.ALARM_SERVICE);
                        alarm.cancel(pendingIntent);
                    }
					else
                    {
                        Log.d("noti","remove failed");
                    }

                }
            });
        }
    }
    public static void SetValue(String key,String value)
    {
        map.put(key,value);
    }
    public static void setCurrentActivity(Cocos2dxActivity currentActivity_)
    {
        // Replaces any earlier activity; every later call works on this one.
        currentActivity = currentActivity_;
    }
}
