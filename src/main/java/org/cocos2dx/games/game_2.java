/*
 * Cocos2d-x game activity that registers itself with UserCmd on create. It can open a URL in
 * WebActivity, or overlay a single reusable WebView at a pixel rectangle that can be reloaded,
 * removed, or closed by the back key once that is enabled.
 */
package org.cocos2dx.games;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game activity: hands itself to UserCmd, opens WebActivity and holds the page embedded
 * over the game (webData: {"url":..., "x":..., "y":..., "width":..., "height":...} in pixels).
 */
public class game_2 extends Cocos2dxActivity {

	WebView		_webView;
	/**
	 * Once set by CloseWebViewOnBackKey it is never cleared.
	 */
	boolean		_closeWebOnBackKey	=	false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UserCmd.SetActivity(this);
	}

	public void ChangeToWeb(String url)
	{
		Intent intent	=	new Intent(this, WebActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	public void ShowWebWithRect(String webData)
	{
		try{
			JSONObject obj = new JSONObject(webData);
			// Example: {"url":"u","x":10,"y":20,"width":300,"height":200} gives a 300×200 view
			// offset 10 px right and 20 px down; a missing key throws JSONException, which is
			// printed, and nothing changes.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(obj.getInt("width"), obj.getInt("height"));
			params.leftMargin	=	obj.getInt("x");
			params.topMargin	=	obj.getInt("y");
			// The first call adds the view; later calls only move and resize it and load the new
			// URL.
			if(_webView == null)
			{
				_webView	=	new WebView(this);
				_webView.setWebViewClient(new WebViewClient());
				_webView.getSettings().setJavaScriptEnabled(true);
				addContentView(_webView, params);
			}else
			{
				_webView.setLayoutParams(params);
			}
			_webView.loadUrl(obj.getString("url"));
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

	public void RefreshWeb()
	{
		if(_webView != null)
			_webView.reload();
	}

	public void HideWeb()
	{
		if(_webView != null)
		{
			((ViewGroup) _webView.getParent()).removeView(_webView);
			_webView.destroy();
			// Clearing the field lets the next ShowWebWithRect create a fresh view.
			_webView	=	null;
		}
	}

	public void CloseWebViewOnBackKey()
	{
		_closeWebOnBackKey	=	true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both the down and up events are consumed so the activity never handles this back press;
		// the page closes on the up event only.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && _closeWebOnBackKey && _webView != null)
		{
			if(event.getAction() == KeyEvent.ACTION_UP)
				HideWeb();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
