/*
 * Capacity-purchase dialog driven by the cash amount passed as a string extra. Below 10000 it
 * reuses the notice layout, sizing its text view to two thirds by one third of the screen, and
 * offers only a close button; otherwise it shows a form where each unit of capacity costs 10000. A
 * confirmed purchase returns result code 6 with the extra capcity, and both close buttons clear
 * MainActivity.instance.imageview's background.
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
public class Dialog_publiclottery extends Activity {
	//房租界面的数据值
   private ImageButton public_image;
   private ImageButton public_iButton;
   private TextView public_tintro;
   private TextView public_hospital1_textview;
   private EditText public_editext;
   private Button public_button;
   private TextView public_textview_repay;
   /**
    * Parsed once in onCreate, it decides the layout and bounds every later purchase; it is not
    * refreshed while the dialog is open.
    */
   private int cash_now;
   @Override
   protected void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);   
	   getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
               WindowManager.LayoutParams.FLAG_FULLSCREEN);
	   //查询出现金
	   Intent intent=getIntent();
	   String cash = intent.getExtras().getString("cash");
	   // A non-numeric or missing cash extra throws here before any layout is set.
	   cash_now=Integer.parseInt(cash);
	   // Cash of 9999 gets the notice; exactly 10000 gets the form and can buy one unit.
	   if(cash_now<10000){
		   this.setContentView(R.layout.public_hospital1);
		   public_image=(ImageButton) findViewById(R.id.publichospital);
		   public_hospital1_textview=(TextView) findViewById(R.id.textview);
		   public_hospital1_textview.getLayoutParams().width=MainActivity.instance.screenWidth*2/3;
		   public_hospital1_textview.getLayoutParams().height=MainActivity.instance.screenHeight*1/3;
		   public_hospital1_textview.setText("对不起先生，租房的底线是10000，每10000可使您的房屋容量加1。");
		   public_image.setOnClickListener(new OnClickListener() {
		   			@Override
		   			public void onClick(View v) {
		   				// finish() only marks the activity to end, so the background reset on the
		   				// next line still runs.
		   				finish();	
		   				MainActivity.instance.imageview.setBackgroundDrawable(null);  
		   			}
		       });
	   }
	   else
	   {
		   //对原来的界面进行修改
		   setContentView(R.layout.public_hospital2);
		   Tile.dialogWidth(this);
		   //得到控件的数值   
		   public_button=(Button) findViewById(R.id.public_button);
		   public_editext=(EditText) findViewById(R.id.public_edebt);
		   public_iButton=(ImageButton) findViewById(R.id.public_imagebutton);
		   public_tintro=(TextView) findViewById(R.id.public_textviewintroduction);
		   public_textview_repay=(TextView) findViewById(R.id.public_textview_repay);
		   // The shared form layout is relabelled here so its label, intro and hint ask for
		   // capacity instead.
		   public_textview_repay.setText("购买容量：");
		   public_tintro.setText("您现在拥有现金"+cash_now+",我们的房租底线是10000，每10000可使您的房屋容量加1。请选择购买容量.");
		   public_editext.setHint("请输入容量值：");
		   public_iButton.setOnClickListener(new OnClickListener() {
		   			@Override
		   			public void onClick(View v) {
		   				finish();
		   				MainActivity.instance.imageview.setBackgroundDrawable(null);
		   			}
		       });
		   public_button.setOnClickListener(new OnClickListener(){
			   // Lives on the listener, so a failed parse keeps the previous value; flag is false
			   // in that case, so it is never sent.
			   int capcity=0;
   			   public void onClick(View v){
    				boolean flag=true;
    				try{
    				   capcity=Integer.parseInt(public_editext.getText().toString());
    				   // With 25000 cash at most 2 units pass; zero and negative entries count as
    				   // wrong numbers, and the product is taken as a long so it cannot overflow.
    				   if(capcity<=0) throw new NumberFormatException();
    				   if(cash_now<capcity*10000L){
        					  Toast.makeText(Dialog_publiclottery.this, "对不起先生，您的现金不足，请重新选择购买容量！", Toast.LENGTH_LONG).show();
        					  flag=false; 
        				   }
    				}
    				catch(Exception e){
    					Toast.makeText(Dialog_publiclottery.this, "请输入正确的数字", Toast.LENGTH_LONG).show();
    					flag=false;
    				}
    				if(flag){
    					//转向MainActivity
    					Intent intent_back=new Intent(Dialog_publiclottery.this, MainActivity.class);
    					Bundle bundle_back = new Bundle();
                        // Only a positive count no larger than cash divided by 10000 reaches here.
                        bundle_back.putInt("capcity", capcity);
                        intent_back.putExtras(bundle_back);
                        setResult(6, intent_back);
                        //结束本Activity
                        finish();
    				}	 
   			}
   		 });
	   }    	
   }
}
