package org.cocos2dx.games;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends Activity {
	
	
	WebView			_webView;
	ProgressBar		_processBar;
	private String  LastWebUrl  =   null;
	/**
	 * Request code for the image picker; onActivityResult uses it to match the picker result.
	 */
	private final int OpenFileChooserFlag    =  1;
	/**
	 * Set by the openFileChooser command and never cleared, so later picker results also go to
	 * this function.
	 */
	private String jsCallBackFuncName   = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent   =  this.getIntent();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// InitUI then adds its own view tree on top of this layout with addContentView.
		setContentView(R.layout.web_layout);
		this.InitUI(intent.getStringExtra("url"));
	}
   

	
	private void InitUI(String url)
	{
			LinearLayout layout	= new  LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			this.addContentView(layout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			DisplayMetrics	dm	=	new	DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(dm);

			// Sizes are scaled from a 640 px reference width: the close button is a quarter of the
			// screen width, and the bar height is 68/160 of that; a 1080 px screen gives 270 by
			// 114 px, because integer division truncates 114.75.
			int pxWidth	=	dm.widthPixels*160/640;
			int	pxHigh		=	pxWidth*68/160;
			LinearLayout	g_titleLayout	=	new	LinearLayout(this);
			layout.addView	(g_titleLayout, new LayoutParams(LayoutParams.FILL_PARENT, pxHigh));
			g_titleLayout.setBackgroundColor(Color.rgb(39, 42, 49));
			ImageButton	g_btnCloseWeb	=	new	ImageButton(this);
			g_btnCloseWeb.setBackgroundResource(R.drawable.cc2d_game_close_web);
			g_titleLayout.addView(g_btnCloseWeb, new LayoutParams(pxWidth,pxHigh));
			g_btnCloseWeb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The close button sends webClose with no data field, then finishes the
					// activity.
					SendWebCloseMsg(null);
					Close();
				}
			});

			_processBar	=	new	ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
			_processBar.setHorizontalFadingEdgeEnabled(true);
			layout.addView(_processBar, new LayoutParams(LayoutParams.FILL_PARENT, 10));
			// The bar starts at 50 until onProgressChanged sets the real value.
			_processBar.setProgress(50);
			
			_webView	=	new	WebView(WebActivity.this);
			layout.addView(_webView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			// onPageStarted shows the bar and onPageFinished hides it; the progress callback below
			// also toggles it.
			_webView.setWebViewClient(new	WebViewClient(){
				@Override
				public void onPageFinished(WebView view, String url) {
					_processBar.setVisibility(View.GONE);
					super.onPageFinished(view, url);
					System.out.println("onPageFinished:" + url);
				}
				
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {				
					_processBar.setVisibility(View.VISIBLE);
					super.onPageStarted(view, url, favicon);
					System.out.println("onPageStarted:" + url);
				}
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return	LoadWebUrl(view, url);
				}
				
			});
			_webView.setWebChromeClient(new WebChromeClient(){
				
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					System.out.println("newProgress:" + newProgress);
					// At 100 the bar is hidden; below that it is shown again if hidden, so a new
					// load that starts after a finished one brings the bar back.
					if (newProgress ==	100)
					{
						_processBar.setVisibility(View.GONE);
					}else{
						if (_processBar.getVisibility() == View.GONE)
						{
							_processBar.setVisibility(View.VISIBLE);
						}
						_processBar.setProgress(newProgress);
					}
					super.onProgressChanged(view, newProgress);
				}
				
			});
			_webView.getSettings().setUseWideViewPort(true);
			// Scripts on the page are enabled; picker results reach the page by running JavaScript
			// through CallJs.
			_webView.getSettings().setJavaScriptEnabled(true);
			_webView.getSettings().setUseWideViewPort(true);
			_webView.getSettings().setBuiltInZoomControls(true);
			_webView.getSettings().setSupportZoom(true);
			_webView.loadUrl(url);
	}
	/**
	 * Does nothing until a callback name is set; the Handler is bound to the calling thread's
	 * looper, which is the main thread when called from onActivityResult, so loadUrl runs there.
	 */
	private void CallJs(final String cmd)
	{
		if(this.jsCallBackFuncName != null)
		{
			Handler handler   =  new  Handler();
			handler.post(new  Runnable() {
				@Override
				public void run() {
					_webView.loadUrl(cmd); 
				}
			});
		}
	}
	private void SetJsCallBackName(String name)
	{
		this.jsCallBackFuncName	=	name;
	}
	private void Close()
	{
		this.finish();
	}
	
	public void SendGameMsg(String    msg){
		UserCmd.SendMsgToGame(msg);
	}
	
	public void SendWebCmdMsg(JSONObject val)
	{
		try{
			JSONObject  json    = new JSONObject();
			json.put("event", "webCmd");
			json.put("result", "Success");
			if(val != null)
			{
				json.put("data", val);
			}
			SendGameMsg(json.toString());
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	public void SendWebCloseMsg(JSONObject val)
	{
		try{
			JSONObject  json    = new JSONObject();
			json.put("event", "webClose");
			json.put("result", "Success");
			if(val != null)
			{
				json.put("data", val);
			}
			SendGameMsg(json.toString());
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Expects input such as {"cmd":"tel","number":"123"}; a missing cmd or field throws a
	 * JSONException, which is printed and ignored.
	 */
	public void DealJsFunc(final String json)
	{
		this.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				try{
					JSONObject obj = new JSONObject(json);
					String cmd = obj.getString("cmd");
					if(cmd.equals("closeWeb"))
					{
						// The whole command object goes with webClose as its data before the
						// activity finishes.
						SendWebCloseMsg(obj);
						Close();
					}else if(cmd.equals("openFileChooser"))
					{
						String callName  = obj.getString("callName");
						SetJsCallBackName(callName);
						OpenFileChooser();
					}else if(cmd.equals("tel")){
						String number  = obj.getString("number");
						CallTelephone(number);
					}else if(cmd.equals("gameCmd"))
					{
						// gameCmd and unknown commands are handled alike: the whole object is
						// forwarded as the data of a webCmd event.
						SendWebCmdMsg(obj);
					}else
					{
						SendWebCmdMsg(obj);						
					}
				}catch(JSONException e)
				{
					e.printStackTrace();
				}
			}
			
		});
	}
	
	public void CallTelephone(String number)
	{
		// Uri.encode keeps characters such as # or spaces inside the number; ACTION_DIAL only
		// opens the dialer with it filled in.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ Uri.encode(number)));
		startActivity(intent);
	}
	
	public boolean LoadWebUrl(WebView view, String url)
	{
		if (url.startsWith("js-call://"))
		{
			DealJsFunc(url.substring("js-call://".length()));
			return true;
		}else if(url.startsWith("tel:"))
		{
			// Unlike CallTelephone, the raw tel: URL is sent to ACTION_VIEW unchanged.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent); 
			return true;
		}
		LastWebUrl	= url;
		view.loadUrl(url);
		return	true;
	}
	
	public void OpenFileChooser()
	{
		Intent i = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
		Intent wrapperIntent = Intent.createChooser(i, "");
		startActivityForResult(wrapperIntent,OpenFileChooserFlag);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) 
    	{  
	    	
	    case OpenFileChooserFlag:  
	      // a cancelled picker returns no data
	      if(jsCallBackFuncName != null && data != null && data.getData() != null)
	      {
	    	  String fileUri   =  data.getData().toString();
	    	  CallJs("javascript:" + jsCallBackFuncName + "(" + JSONObject.quote(fileUri) + ")");
	      }
	      break;  
	    
	    default:
	      // Other request codes are left to the default handling.
	      super.onActivityResult(requestCode, resultCode, data);
	      break;
    	}
	}
	
	
}
