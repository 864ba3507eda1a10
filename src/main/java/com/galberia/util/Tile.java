/*
 * Static helpers for windows and drawables: getTiledDrawable repeats a bitmap on both axes to fill
 * its bounds, and dialogWidth resizes the given activity's window.
 */
package com.galberia.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.galberia.view.MainActivity;

public class Tile {
	public static BitmapDrawable getTiledDrawable(Bitmap bitmap) {
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
		bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		bitmapDrawable.setDither(true);
		bitmapDrawable.setGravity(Gravity.FILL);
		return bitmapDrawable;
	}
	public static void dialogWidth(Context context){
		   //设置对话框的宽度
		   Window win; 
		   win = ((Activity) context).getWindow(); 
		   WindowManager.LayoutParams params; 
		   params = win.getAttributes(); 
		   // Width is three quarters of the screen width held by MainActivity.instance, so 1080
		   // gives 810; the context must be an Activity or the cast throws.
		   params.width = MainActivity.instance.screenWidth*3/4;
		   win.setAttributes(params); 
	}
}
