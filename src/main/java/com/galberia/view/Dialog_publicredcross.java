/*
 * Shows a full-screen donation dialog and sends the accepted amount and the reputation gain back
 * to MainActivity with result code 5. Reputation arrives as a string extra. At exactly "100",
 * donations add nothing; otherwise each whole 5000 donated adds one point. Cash is checked against
 * MainActivity.instance.record[0]. The close button finishes without setting a result and clears
 * MainActivity's imageview background.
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

public class Dialog_publicredcross extends Activity{
	
	private Button public_button;
	private ImageButton public_iButton;
	private EditText public_editext;
	private TextView public_tintro,public_cure;
	private String reputation;
	private boolean reputation_flag;
	private int reputation_inc;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.public_hospital2);
		Tile.dialogWidth(this);
		
		Intent intent=this.getIntent();
		Bundle bundle = intent.getExtras();
		
		reputation=bundle.getString("reputation");

		public_button=(Button)findViewById(R.id.public_button);
		public_editext=(EditText)findViewById(R.id.public_edebt);
		public_iButton=(ImageButton)findViewById(R.id.public_imagebutton);
		public_tintro=(TextView)findViewById(R.id.public_textviewintroduction);
		public_cure=(TextView)findViewById(R.id.public_textview_repay);

		public_cure.setText("捐赠：");
		public_editext.setHint("请输入捐款金额：");

		// The comparison is on the string, so only the exact text "100" gives the no-gain branch.
		if (reputation.equals("100")) {
			public_tintro.setText("您的名誉是100，您的捐赠将不会提高您的名誉，您的善举定会给您带来好运的，谢谢！");
			reputation_flag=true;
		}
		else {
			public_tintro.setText("您的名誉是："+reputation+"，捐赠每5000元可以帮您恢复1点名誉，谢谢您的好意！");
			reputation_flag=false;
		}

		public_iButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Dialog_publicredcross.this.finish();
				// The dialog finishes first, then the background of MainActivity's shared
				// imageview is cleared.
				MainActivity.instance.imageview.setBackgroundDrawable(null);
			}
		});

		public_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int cash_devote=0;
				// flag stays true only for a parsable, non-negative amount within cash. Otherwise
				// no result is sent and the dialog stays open for another try.
				boolean flag=true;
				try {
					// Empty or non-numeric text makes parseInt throw. A bad record[0] throws too
					// and is caught by the same handler below.
					cash_devote=Integer.parseInt(public_editext.getText().toString());
					if (cash_devote<0) throw new NumberFormatException();
					// Cash is read from record[0] on every click, so the check uses the current
					// amount. An amount equal to cash is accepted.
					if (cash_devote>Integer.parseInt(MainActivity.instance.record[0].toString())) {
						Toast.makeText(Dialog_publicredcross.this, "先生，您的现金不足！请重新输入：", Toast.LENGTH_LONG).show();
						flag=false;
					}
					
				} catch (Exception e) {
					Toast.makeText(Dialog_publicredcross.this, "请输入正确的捐款金额", Toast.LENGTH_LONG).show();
					flag=false;
				}
				
				// At full reputation the gain is forced to 0 whatever the input. Otherwise the
				// gain is only updated when the input is valid.
				if (reputation_flag) {
					reputation_inc=0;
				}
				
				else if ((!reputation_flag)&&flag) {
					// Integer division rounds down: 12000 gives 2, and 4999 gives 0.
					reputation_inc=cash_devote/5000;
				}
				
				if (flag) {
					Intent intent =new Intent(Dialog_publicredcross.this,MainActivity.class);
					Bundle bundle=new Bundle();
					bundle.putInt("cash_devote", cash_devote);
					bundle.putInt("reputation_inc", reputation_inc);
					intent.putExtras(bundle);
					// Code 5 identifies this dialog's result; Dialogblack_buy returns code 1.
					Dialog_publicredcross.this.setResult(5, intent);
					Dialog_publicredcross.this.finish();
				}
			}
		});
		
	}

	
}
