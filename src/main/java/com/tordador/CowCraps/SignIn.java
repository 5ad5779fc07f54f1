package com.tordador.CowCraps;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Random;

public class SignIn extends Activity{
	class ContainedWebViewClient extends WebViewClient{
		
		/**
		 * Activity that owns this client
		 */
		private Activity parent;
		private String newToken;
		
		/**
		 * Construct a new Client
		 * @param parent
		 */
		ContainedWebViewClient(Activity parent)
		{
			this.parent = parent;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// The "&authProvided&newToken=" check keeps the reloaded URL from matching again and
			// reloading forever.
			if (url.contains("/signin.php") && url.contains("openid.mode") && !url.contains("&authProvided&newToken="))
			{
				newToken = generateRandomString(32);
				
				//reload the page with our new token.
				url += "&authProvided&newToken="+URLEncoder.encode(newToken);
				view.stopLoading();
				view.loadUrl(url);
			}
			else if (url.contains("http://null/"))
			{
				int uid = Integer.parseInt(url.replace("http://null/player_id/", ""));
				view.stopLoading();
				
				//store the signed-in player id and token.
				DbAdapter dba = new DbAdapter(parent);
				dba.setSetting("playerId", uid);
				// This is null unless this client did the token reload first.
				dba.setSetting("token", this.newToken);
				dba.close();
				parent.setResult(Activity.RESULT_OK);
				parent.finish();
			}
		}
		
		/**
		 * Generate a random hex string
		 * @param size Number characters long.
		 * @return Random string
		 */
		private String generateRandomString(int size)
		{
			String str = "";
			Random rand = new SecureRandom();
			String hex;
			
			// Each long gives up to 16 hex digits, fewer when leading zeros drop, so the loop
			// keeps adding until size is reached; substring then trims to exactly size.
			while (str.length() < size)
			{
				hex = Long.toHexString(rand.nextLong());
				str += hex;
			}
			return str.substring(0,size);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	                              WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.sign_in);
		
		WebView webview = (WebView)findViewById(R.id.sign_in_webview);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webview.setWebViewClient(new ContainedWebViewClient(this));
		webview.loadUrl(Utility.BASE_URL + "/signin.php");
	}
}
