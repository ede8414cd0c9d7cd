/*
 * Static entry points the game calls to drive the web view of a game_2 activity, each moved to the
 * thread its target needs. The web-view calls are posted to the UI thread and forwarded to the
 * activity's methods of the same name. SendMsgToGame posts to the GL thread and passes the string
 * to Lua's __onUserEvent. SetActivity must run first, since every other method uses _activity.
 */
package org.cocos2dx.games;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCmd {

	private static game_2 	_activity;
	
	public static void ShowWebWithRect(final String webData)
	{
		_activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				_activity.ShowWebWithRect(webData);
			}});
	}
	
	public static void RefreshWeb()
	{
		_activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				_activity.RefreshWeb();
			}});
	}
	
	public static void HideWeb()
	{
		_activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				_activity.HideWeb();
			}});
	}
	
	public static void SendMsgToGame(final String msg)
	{
		_activity.runOnGLThread(new Runnable(){
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("__onUserEvent", msg);
			}});
	}
	
	public static void CloseWebViewOnBackKey()
	{
		_activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				_activity.CloseWebViewOnBackKey();
			}});
	}
	
	public static void ChangeWebActivity(String data)
	{
		
		// The JSON is parsed on the calling thread, and only the "url" value is posted; input such
		// as {"url":"x"} works, while bad JSON or a missing key is printed and nothing opens.
		try{
			JSONObject obj = new JSONObject(data);
			final String url = obj.getString("url");
			_activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run() {
					_activity.ChangeToWeb(url);
				}
			});
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
		
		
	}
	
	public static void SetActivity(game_2 activity)
	{
		_activity	=	activity;
	}
	
	
}
