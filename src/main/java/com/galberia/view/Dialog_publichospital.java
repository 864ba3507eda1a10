/*
 * Hospital dialog keyed by the health value passed in as a string extra. Exactly "100" shows a
 * notice sized to two thirds by one third of the screen; anything else shows a treatment form that
 * charges 3500 cash per health point. A confirmed treatment returns result code 4 with
 * health_point, and both close buttons clear MainActivity.instance.imageview's background before
 * finishing.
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

public class Dialog_publichospital extends Activity {
     private int healthy;
     private TextView public_tintro;
	 private ImageButton public_iButton;
	 private ImageButton public_image;
	 private Button public_button;
	 private EditText public_editext;
	 private String health;
     @Override
     protected void onCreate(Bundle savedInstanceState) {
    	 super.onCreate(savedInstanceState);
    	 this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);   
    	 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                 WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	 Intent intent=getIntent();
    	 health=intent.getExtras().getString("health");
    	 // The parse runs before the branch, so a non-numeric extra throws here; the branch
    	 // compares the raw string, so an input like "0100" parses to 100 yet takes the form,
    	 // where only 0 points can pass.
    	 healthy=Integer.parseInt(health);
    	 if(health.equals("100")){
    		 setContentView(R.layout.public_hospital1);
        	 getWindow().setLayout(MainActivity.instance.screenWidth*2/3, MainActivity.instance.screenHeight/3);	 	 
        	 public_image=(ImageButton) findViewById(R.id.publichospital);
        	 public_image.setOnClickListener(new OnClickListener() {
     			@Override
     			public void onClick(View v) {
     				MainActivity.instance.imageview.setBackgroundDrawable(null);  
     				 finish();
     			}
             });
    	 }
    	 else
    	 {
    		 //对原来的界面进行修改
    		 this.setContentView(R.layout.public_hospital2);
        	 Tile.dialogWidth(this);
    		 public_button=(Button) findViewById(R.id.public_button);
        	 public_editext=(EditText) findViewById(R.id.public_edebt);
        	 public_iButton=(ImageButton) findViewById(R.id.public_imagebutton);
        	 public_tintro=(TextView) findViewById(R.id.public_textviewintroduction);
    		 // The intro shows the points needed as 100 minus health, so health 70 needs 30.
    		 public_tintro.setText("大夫高兴的拍着手说：“您的健康点数是"+healthy+",需要治疗的点数是："+(100-healthy)+"。我们坚决抵制腐败！每个健康点数我们只收您3500元红包”");
    		 public_iButton.setOnClickListener(new OnClickListener() {
     			@Override
     			public void onClick(View v) {
     				MainActivity.instance.imageview.setBackgroundDrawable(null);  
     				finish();
     			}
             });
    		 public_button.setOnClickListener(new OnClickListener(){
    			// Kept on the listener across clicks; a failed parse leaves the previous value,
    			// but flag is then false so it is not sent.
    			int health_point = 0; 	 
    			public void onClick(View v){
     				boolean flag=true;
     				try{
     				   health_point=Integer.parseInt(public_editext.getText().toString());
     				   if(health_point<0) throw new NumberFormatException();
     				   // Current cash is read from MainActivity.instance.record[0] on every click.
     				   int cash = Integer.parseInt(MainActivity.instance.record[0].toString());
     				   // Too many points is checked first, so cost is compared only once the
     				   // amount fits: 10 points cost 35000 and need at least that much cash. Zero
     				   // passes both checks and returns 0.
     				   if(health_point>100-healthy){
     					  Toast.makeText(Dialog_publichospital.this, "先生，您输入的治疗点数过大！", Toast.LENGTH_LONG).show();
     					  flag=false; 
     				   }
     				   else if(cash<health_point*3500){
     					  Toast.makeText(Dialog_publichospital.this, "您的现金不足！请重新输入。", Toast.LENGTH_LONG).show();
     					  flag=false; 
     				   }
     				}
     				catch(Exception e){
     					Toast.makeText(Dialog_publichospital.this, "请输入正确的治疗值", Toast.LENGTH_LONG).show();
     					flag=false;
     				}
     				if(flag){
     					//转向MainActivity
     					Intent intent_back=new Intent(Dialog_publichospital.this, MainActivity.class);
     					Bundle bundle_back = new Bundle();
                        bundle_back.putInt("health_point", health_point);
                        intent_back.putExtras(bundle_back);
                        setResult(4, intent_back);
                        //结束本Activity
                        finish();
     				}	 
    			}
    		 });
    	 }    	 
     }
}
