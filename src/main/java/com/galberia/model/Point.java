/*
 * Draws one dot at a fixed position with the caller's paint, setting colour and stroke width from
 * resources fetched through MainActivity.instance. A record of 1 gives a highlighted or plain
 * colour depending on flag; any other record gives a third colour and width regardless of flag.
 * The paint keeps these settings after the call.
 */
package com.galberia.model;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.galberia.view.MainActivity;
import com.galberia.view.R;

@SuppressLint("ResourceAsColor")
public class Point {
	private float x;
	private float y;
	private int record;
	private int associaion;
	public int getAssociaion() {
		return associaion;
	}
	public void setAssociaion(int associaion) {
		this.associaion = associaion;
	}
	public boolean isFlag() {
		return flag;
	}
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	private boolean flag=false;
	public Point(float x, float y,int record,int association) {
		this.x=x;
		this.y=y;
		this.record=record;
		this.associaion=association;
	}
	public void myDraw(Canvas canvas,Paint paint) {
		if(record==1){
			if(flag==true){
				paint.setColor(MainActivity.instance.getResources().getColor(R.color.place1));
			}else{
				paint.setColor(MainActivity.instance.getResources().getColor(R.color.place));
			}
	    	paint.setStrokeWidth(MainActivity.instance.getResources().getDimension(R.dimen.size2));
		}else{
			paint.setColor(MainActivity.instance.getResources().getColor(R.color.place3));
	    	paint.setStrokeWidth(MainActivity.instance.getResources().getDimension(R.dimen.size3));
		}
		canvas.drawPoint(x, y, paint);		
	}
}
