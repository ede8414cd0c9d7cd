package org.cocos2dx.games;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCmd {

	private static game_2 	_activity;
	
	public static void ShowWebWithRect(String webData)
	{
	}
	
	public static void RefreshWeb()
	{
		_activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
			}});
	}
	
	public static void HideWeb()
	{
	}
	
	public static void SendMsgToGame(String msg)
	{
	}
	
	public static void CloseWebViewOnBackKey()
	{
	}
	
	public static void ChangeWebActivity(String data)
	{
		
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
