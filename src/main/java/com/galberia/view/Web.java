/*
 * Shows the game's rules in a full-screen activity without a title bar, whose one WebView loads
 * the bundled about.html asset.
 */
package com.galberia.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

//关于界面，显示游戏规则
public class Web extends Activity {
	private WebView webview;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView runs, which would otherwise
		// throw.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 去掉信息栏
		setContentView(R.layout.web);
		webview=(WebView) findViewById(R.id.webview);
		webview.loadUrl("file:///android_asset/about.html");
	}
}
