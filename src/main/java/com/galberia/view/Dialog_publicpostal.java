/*
 * Cash-entry dialog: the player types an amount, which is accepted only when it is a non-negative
 * number no larger than the cash held in MainActivity.instance.record[0], read on each click. An
 * accepted amount goes back with result code 3 under cash; the close button clears
 * MainActivity.instance.imageview's background and finishes without a result.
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
import android.widget.Toast;

import com.galberia.util.Tile;

public class Dialog_publicpostal extends Activity {
     private ImageButton public_iButton;
     private Button public_button;
     private EditText public_editext;
     @Override
     protected void onCreate(Bundle savedInstanceState) {
    	 super.onCreate(savedInstanceState);
    	 this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);   
    	 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                 WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	 // The title feature was requested first because it must precede setContentView;
    	 // dialogWidth then sets the window to three quarters of the screen width.
    	 setContentView(R.layout.public_postal);
    	 Tile.dialogWidth(this);
    	 //得到控件的数值
    	 public_button=(Button) findViewById(R.id.public_button);
    	 public_editext=(EditText) findViewById(R.id.public_edebt);
    	 public_iButton=(ImageButton) findViewById(R.id.public_imagebutton);
    	 public_iButton.setOnClickListener(new OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				finish();	
 				MainActivity.instance.imageview.setBackgroundDrawable(null);  
 			}
         });
    	 public_button.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				// Declared per click, so each attempt starts from 0 and nothing carries over
				// between tries.
				int cash = 0;
 				boolean flag=true;
 				try{
 				   cash=Integer.parseInt(public_editext.getText().toString());
 				   if(cash<0) throw new NumberFormatException();
 				  int  cashnow = Integer.parseInt(MainActivity.instance.record[0].toString());
 				   // Cash bounds the amount from above; a negative one was refused as a wrong entry.
 				   if(cashnow< cash){
     					  Toast.makeText(Dialog_publicpostal.this, "您的金额不足！", Toast.LENGTH_LONG).show();
     					  flag=false; 
     				   }
 				}
 				catch(Exception e){
 					Toast.makeText(Dialog_publicpostal.this, "请正确输入金额", Toast.LENGTH_LONG).show();
 					flag=false;
 				}
 				if(flag){
 					//转向MainActivity
 					Intent intent_back=new Intent(Dialog_publicpostal.this, MainActivity.class);
 					Bundle bundle_back = new Bundle();
                    bundle_back.putInt("cash", cash);
                    intent_back.putExtras(bundle_back);
                    setResult(3, intent_back);
                    //结束本Activity
                    finish();
 				}	 
			}
		 });
     }  
}
