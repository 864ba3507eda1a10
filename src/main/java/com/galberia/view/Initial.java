/*
 * Runs the character-creation screen, which is skipped once setup has begun. In SharedPreferences
 * "share", key "f" set to "1" sends the user straight to MainActivity with flag false. Any other
 * value, including the default "2", shows this screen. Tapping one of four portraits sets
 * figure_index, moves the highlight and slides an animation image to that portrait's column, using
 * a column spacing measured after layout. Start passes the name, flag true and figure_index to
 * MainActivity. Back, like Menu's restart, writes "2" so the screen shows again on the next
 * launch.
 */
package com.galberia.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galberia.util.Tile;

@SuppressLint("ParserError")
public class Initial extends Activity implements OnClickListener {

	private EditText editext_name;
	private ImageView imageview_male1, imageview_male2, imageview_female1,
			imageview_female2, imageview_animationMale1, imageview_record;
	private ImageButton imagebutton_start;
	private LinearLayout totalLayout;
	private SharedPreferences p;
	private Editor editor;
	private Animation animationTranslate;
	/**
	 * animationx is the x where the last slide ended, gap is the pixel spacing between portrait
	 * columns, and figure_index is the chosen portrait.
	 */
	private int animationx, gap, figure_index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.initial);
		p = getSharedPreferences("share", MODE_PRIVATE);
		// The default "2" means a first launch never redirects. finish() does not return, so the
		// rest of onCreate still runs after a redirect.
		if (p.getString("f", "2").equals("1")) {
			Intent intent = new Intent(this, MainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("flag", false);
			intent.putExtras(bundle);
			startActivity(intent);
			this.finish();
		}
			// "f" becomes "1" as soon as this screen opens. A later launch then goes straight to
			// MainActivity unless back here or Menu's restart writes "2".
			editor = p.edit();
			editor.putString("f", "1");
			editor.commit();
		editext_name = (EditText) findViewById(R.id.edittext_name);
		imageview_male1 = (ImageView) findViewById(R.id.male1);
		imageview_male2 = (ImageView) findViewById(R.id.male2);
		imageview_female1 = (ImageView) findViewById(R.id.female1);
		imageview_female2 = (ImageView) findViewById(R.id.female2);
		imageview_animationMale1 = (ImageView) findViewById(R.id.animation1);
		imageview_male1.setOnClickListener(this);
		imageview_male2.setOnClickListener(this);
		imageview_female1.setOnClickListener(this);
		imageview_female2.setOnClickListener(this);
		imagebutton_start = (ImageButton) findViewById(R.id.imagebutton_start);
		imagebutton_start.setOnClickListener(this);
		totalLayout = (LinearLayout) findViewById(R.id.totallayout);
		totalLayout.setBackgroundDrawable(Tile.getTiledDrawable(BitmapFactory
				.decodeResource(this.getResources(), R.drawable.bg)));
		// Male1 is preselected, matching figure_index's default of 0.
		imageview_record = imageview_male1;
		imageview_record
				.setBackgroundResource(R.drawable.but_top_pressed);
		animationx = 0;
		
	}

	/**
	 * Screen positions are only valid after layout, so gap is measured here. Until then gap is 0,
	 * and every slide targets x 0.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		int[] location2 = new int[2];
		imageview_female2.getLocationOnScreen(location2);
		int[] location1 = new int[2];
		imageview_female1.getLocationOnScreen(location1);
		// The female1-to-female2 distance is used as the step for all four columns.
		gap = location2[0] - location1[0];
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onClick(View v) {
		if (v == imageview_female1 || v == imageview_female2
				|| v == imageview_male1 || v == imageview_male2) {
			// The old highlight is cleared before choiceImage replaces imageview_record, and the
			// new one is then highlighted.
			imageview_record.setBackgroundDrawable(null);
			choiceImage(v);
			imageview_record.setBackgroundResource(R.drawable.but_top_pressed);
		}
		if (v == imagebutton_start) {
			// Only an empty name is rejected; a name of spaces passes.
			if (!"".equals(editext_name.getText().toString())) {
				String name = editext_name.getText().toString();
				Intent intent = new Intent(this, MainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("flag", true);
				bundle.putString("name", name);
				// figure_index is the portrait index 0 to 3, in the order male1, male2, female1,
				// female2.
				bundle.putInt("record", figure_index);
				intent.putExtras(bundle);
				startActivity(intent);
				this.finish();
			} else {
				Toast.makeText(this, "请输入姓名", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Each index also sets the slide target, which is figure_index times gap. For example, female2
	 * slides to 3*gap.
	 */
	public void choiceImage(View v) {

		if (v == imageview_female1) {
			imageview_record = imageview_female1;
			figure_index = 2;
			animation(2 * gap);
		} else if (v == imageview_female2) {
			imageview_record = imageview_female2;
			figure_index = 3;
			animation(3 * gap);
		} else if (v == imageview_male1) {
			imageview_record = imageview_male1;
			figure_index = 0;
			animation(0);
		} else if (v == imageview_male2) {
			imageview_record = imageview_male2;
			figure_index = 1;
			animation(gap);
		}

	}

	/**
	 * The slide runs from the last end point to v, and fillAfter keeps the image there. Storing v
	 * in animationx chains the slides. With gap 120, going from male1 to female1 slides 0 to 240,
	 * and the next slide starts at 240.
	 */
	public void animation(int v) {
		animationTranslate = new TranslateAnimation(animationx, v, 0, 0);
		animationTranslate.setFillAfter(true);
		animationTranslate.setDuration(1000);
		imageview_animationMale1.startAnimation(animationTranslate);
		animationx = v;
	}

	@Override
	public void onBackPressed()
	{
		    // Writing "2" makes the next launch show this screen instead of redirecting. The
		    // Activity is finished directly without calling super.
		    editor.putString("f", "2");
			editor.commit();
		    this.finish();
	}
}
