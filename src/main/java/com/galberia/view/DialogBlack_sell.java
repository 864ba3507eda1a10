/*
 * Sell-quantity dialog: it reads the item name and a prefilled count from the launching intent,
 * and on confirm checks the typed amount against the holding recorded for that name in
 * MainActivity.instance.vector_let. An accepted amount goes back with result code 2 under the
 * extras count and name; the close button finishes without setting a result.
 */
package com.galberia.view;

import android.annotation.SuppressLint;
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

@SuppressLint("ParserError")
public class DialogBlack_sell extends Activity{
	private ImageButton dialogblack_imagebutton;
	private Button dialogblack_button;
	private TextView tdialogblack_name;
	private EditText dialogblack_text;
    private String name;
    private String count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Window features must be requested before setContentView, which is why this precedes the
    	// layout.
    	getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dialog_listblack);
        Tile.dialogWidth(this);
        tdialogblack_name=(TextView) findViewById(R.id.dialogblack_name);
        dialogblack_button=(Button) findViewById(R.id.dialogblack_button);
        dialogblack_imagebutton=(ImageButton) findViewById(R.id.dialogblack_imagebutton);
    	dialogblack_text=(EditText) findViewById(R.id.dialogblack_edtext);
        Intent intent=getIntent();
        // Both extras are read with getString, so the caller must put them as strings; if the
        // intent has no extras, getExtras() returns null here.
        name =intent.getExtras().getString("name");
        count=intent.getExtras().getString("count_let");
        tdialogblack_name.setText("卖出"+name+"的数量：");
        dialogblack_text.setText(count);
        dialogblack_imagebutton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				finish();
			}
        });
        dialogblack_button.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				boolean flag=true;
				int count = 0;
				int num = 0;
				try{
				 count=Integer.parseInt(dialogblack_text.getText().toString().trim());			 
				 // When no entry matches, num stays 0 and any positive amount is refused; when
				 // several match, the last one wins.
				 for(int i=0;i<MainActivity.instance.vector_let.size();i++){
					  if(name.equals(MainActivity.instance.vector_let.get(i).get("name"))){
						  num= Integer.parseInt(MainActivity.instance.vector_let.get(i).get("count_let").toString());
					  }
				 }
         	     if(count>num){
	        	    Toast.makeText(DialogBlack_sell.this, "您的物品数量不足，请重新选择",
					    Toast.LENGTH_LONG).show();
		         	    flag = false;
         	    }
				}catch(Exception e){
					Toast.makeText(DialogBlack_sell.this, "请输入正确的数字",
							Toast.LENGTH_LONG).show();
					flag = false;
				}
				// A negative amount passes the holding check, since -3 > 0 is false, but fails
				// here, so the dialog stays open without a message.
				if(flag&&(count >= 0)){
				   //跳转到MainActivity
				   Intent intent_back = new Intent(DialogBlack_sell.this,MainActivity.class);
			       Bundle bundle_back = new Bundle();
			       bundle_back.putInt("count", count);
			       bundle_back.putString("name", name);
			       intent_back.putExtras(bundle_back);
			       setResult(2, intent_back);
				   //结束本Activity
				   finish();	
				}
			}
        });
    }
    
}
