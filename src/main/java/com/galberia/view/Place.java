/*
 * Displays the text passed in the "event" extra on a full-screen page, and its single button
 * closes the page.
 */
package com.galberia.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

//显示地点事件的详细信息
public class Place extends Activity {
	private TextView place_textview;
	private ImageButton place_imagebutton;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 去掉信息栏
		setContentView(R.layout.place);
		Intent intent=getIntent();
		// getExtras() is used directly, so the caller must supply extras, and the "event" string
		// becomes the page text.
		String place=intent.getExtras().getString("event");
		place_imagebutton=(ImageButton) findViewById(R.id.place_imagbutton);
		place_textview=(TextView) findViewById(R.id.place_textview);
		place_textview.setText(place);
		place_imagebutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					finish();
			}
		});
	}
}
