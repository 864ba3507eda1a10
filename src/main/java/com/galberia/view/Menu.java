/*
 * Shows a menu dialog with four image options, each of which also closes the menu. About opens
 * Web. Order opens Order with the extra "1" set to "2". Exit finishes this dialog and calls
 * MainActivity.instance.exit(). Restart finishes MainActivity, writes "2" to key "f" in
 * SharedPreferences "share" and opens Initial. The option clicked last is disabled.
 */
package com.galberia.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class Menu extends Activity implements OnClickListener {
	private SharedPreferences p;
	private ImageView imageview_about, imageview_exit, imageview_order,
			imageview_restart,imageview_record;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.dialog_menu);
		
		p = this.getSharedPreferences("share", MODE_PRIVATE);
		
		imageview_about = (ImageView) findViewById(R.id.menu_about);
		imageview_exit = (ImageView) findViewById(R.id.menu_exit);
		imageview_order = (ImageView) findViewById(R.id.menu_order);
		imageview_restart = (ImageView) findViewById(R.id.menu_restart);
		// Restart is the initial record, so the first click just re-enables restart, which is
		// already enabled.
		imageview_record=imageview_restart;
		imageview_about.setOnClickListener(this);
		imageview_exit.setOnClickListener(this);
		imageview_order.setOnClickListener(this);
		imageview_restart.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		// The previous option is re-enabled and the tapped one disabled, so a repeat tap on it is
		// ignored while it is handled.
		imageview_record.setEnabled(true);
		imageview_record=(ImageView)v;
		imageview_record.setEnabled(false);
		if (v == imageview_about) {
			Intent data = new Intent(Menu.this, Web.class);
			startActivity(data);
			this.finish();
		}
		else if (v == imageview_exit) {
			this.finish();
			MainActivity.instance.exit();
		} 
		else if (v == imageview_order) {
			Intent data = new Intent(Menu.this, Order.class);
			Bundle bundle = new Bundle();
			bundle.putString("1", "2");
			data.putExtras(bundle);
			startActivity(data);
			this.finish();
		} 
		else if (v == imageview_restart) {
			// With "f" set to "2", Initial shows its setup screen instead of redirecting back to
			// MainActivity.
			MainActivity.instance.finish();
			Editor editor=p.edit();
			editor.putString("f", "2");
			editor.commit();
			
			Intent intent = new Intent(this, Initial.class);
			startActivity(intent);
			this.finish();
			
		}
	}
}
