/*
 * Shows a buy dialog for the black-market entry at index num and returns a count to MainActivity
 * with result code 1. The entry's price and name come from
 * MainActivity.instance.vector_blackmarket.get(num). Cash comes from record[0] and used capacity
 * from record[4]. The count box is prefilled with the lower of what cash can pay for and what free
 * capacity can hold. The close button finishes without setting a result.
 */
package com.galberia.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galberia.util.Tile;

public class Dialogblack_buy extends Activity {
	private TextView tdialogblack_cash, tdialogblack_name;
	private Button dialogblack_button;
	private ImageButton dialogblack_imagebutton;
	private EditText dialogblack_text;
	private int num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.dialog_listblack);
		Tile.dialogWidth(this);
		tdialogblack_cash = (TextView) findViewById(R.id.dialogblack_cash);
		tdialogblack_name = (TextView) findViewById(R.id.dialogblack_name);
		dialogblack_button = (Button) findViewById(R.id.dialogblack_button);
		dialogblack_imagebutton = (ImageButton) findViewById(R.id.dialogblack_imagebutton);
		dialogblack_text = (EditText) findViewById(R.id.dialogblack_edtext);

		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// num is the list index chosen by the caller; Bundle.getInt gives 0 when the key is
		// absent.
		num = bundle.getInt("num");

		int price = Integer.parseInt(MainActivity.instance.vector_blackmarket.get(
				num).get("price").toString().trim());
		// Integer division gives the whole units cash can pay for, e.g. cash 1000 at price 300
		// gives 3. A price of 0 makes this division throw ArithmeticException.
		int affordable = Integer.parseInt(MainActivity.instance.record[0].toString()
				.trim())
				/ price;
		// room is total capacity minus used capacity, e.g. 100 minus 90 gives 10.
		int room = MainActivity.instance.getCapcity_total()
				- Integer.parseInt(MainActivity.instance.record[4]);
		// The smaller limit is shown, and room wins a tie. With affordable 3 and room 10, the box
		// shows 3. A negative room, when record[4] exceeds capacity, would be shown as is.
		if (room > affordable) {
			dialogblack_text.setText(""+affordable);
		} else {
			dialogblack_text.setText(""+room);
		}

		tdialogblack_cash.setText("￥"
				+ MainActivity.instance.vector_blackmarket.get(num)
						.get("price").toString());
		tdialogblack_name.setText("买入"
				+ MainActivity.instance.vector_blackmarket.get(num).get("name")
						.toString() + ":");

		dialogblack_imagebutton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Dialogblack_buy.this.finish();
					}
				});

		dialogblack_button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						boolean flag = true;
						// This local num hides the field, so the count sent back is the typed
						// number while the field keeps the item index.
						int num = 0;
						try {
							// The count is not checked against the affordable or capacity limits.
							// Any parsable integer from zero up is sent back; a negative one
							// counts as a wrong number.
							num = Integer
									.parseInt(dialogblack_text.getText()
											.toString().trim());
							if (num < 0)
								throw new NumberFormatException();
						} catch (Exception e) {
							Toast.makeText(Dialogblack_buy.this, "请输入正确的数字",
									Toast.LENGTH_LONG).show();
							flag = false;
						}

						if (flag) {
							Intent intent_back = new Intent(
									Dialogblack_buy.this, MainActivity.class);
							Bundle bundle_back = new Bundle();
							bundle_back.putInt("count", num);
							intent_back.putExtras(bundle_back);

							// Only the count goes back; the item index is not put in the result.
							Dialogblack_buy.this.setResult(1, intent_back);
							Dialogblack_buy.this.finish();
						}

					}
				});

	}

}
