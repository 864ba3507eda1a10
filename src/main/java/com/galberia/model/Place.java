/*
 * Holds one tappable map spot: a position, a label, a bitmap, a selected flag and a
 * label-placement flag. Drawing and touch handling both read the bitmap's size, so bitmap and text
 * must be set first. onTouch hit-tests the bitmap bounds, clears the flag on MyView list entries
 * at other coordinates, selects this spot and calls MainActivity.instance.timeOver().
 */
package com.galberia.model;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.galberia.view.MainActivity;
import com.galberia.view.MyView;

public class Place {
	private float x;
	private float y;
	private boolean flag=false;
	private String text;
	private Bitmap bitmap;
	private Rect rect1;
	private boolean fla;
	@SuppressLint("ParserError")
	public Place(float x, float y,String text,Bitmap bitmap,boolean fla,int association) {
		this.x=x;
		this.y=y;
		this.text = text;
		this.bitmap=bitmap;
		this.fla =fla;
		this.association=association;
	}
	public int getAssociation() {
		return association;
	}
	public void setAssociation(int association) {
		this.association = association;
	}
	private int association;
	public float getX() {
		return x;
	}
	public void setX(float x) {
		this.x = x;
	}
	public float getY() {
		return y;
	}
	public void setY(float y) {
		this.y = y;
	}
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	public boolean isFlag() {
		return flag;
	}
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	
	public void myDraw(Canvas canvas,Paint paint) {
		// the bitmap is only drawn while this place is selected
		if(flag){
			canvas.drawBitmap(bitmap, x, y, paint);			
		}
		// Text bounds give the label width for centring: with a 100-wide bitmap and 40-wide text
		// the label starts at x+30, and text wider than the bitmap starts left of x.
		rect1=new Rect();
		paint.getTextBounds(text, 0, text.length(), rect1);
		// fla puts the baseline at half the bitmap height, otherwise at three quarters; for an
		// 80-tall bitmap that is y+40 or y+60.
		if(fla){
			canvas.drawText(text, x+(bitmap.getWidth()-rect1.width())/2, y+bitmap.getHeight()/2, paint);	
		}else{
			canvas.drawText(text, x+(bitmap.getWidth()-rect1.width())/2, y+bitmap.getHeight()*3/4, paint);
		}
	}
	public void onTouch(MotionEvent event) {
		float touch_x=event.getX();
		float touch_y=event.getY();

		if(touch_x>=x&&touch_x<=(x+bitmap.getWidth())&&touch_y>=y&&touch_y<=(y+bitmap.getHeight()))
		{
			for(int i=0;i<MyView.vector.size();i++){
				// Entries are matched by exact float position, not identity, so any entry sharing
				// this spot's x and y keeps its flag.
				if(MyView.vector.get(i).getX()!=x||MyView.vector.get(i).getY()!=y){
				      MyView.vector.get(i).setFlag(false);			     
				}
			}
			for(int i=0;i<MyView.vector1.size();i++){
				if(MyView.vector1.get(i).getX()!=x||MyView.vector1.get(i).getY()!=y){
				      MyView.vector1.get(i).setFlag(false);			     
				}
			}
			this.flag=true;
			MainActivity.instance.timeOver();
		}
	}

}
