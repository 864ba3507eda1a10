/*
 * Draws a subway-style line on a tiled background: five stops on top, four below, and 65 track
 * points between them. Layout is rebuilt in onSizeChanged. On each touch, every stop gets the
 * event. Then the first selected stop in each row flags the major points whose association equals
 * its own and unflags the rest. The vectors are static, so all instances share them, and each size
 * change clears and refills them.
 */
package com.galberia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galberia.model.Place;
import com.galberia.model.Point;
import com.galberia.util.Tile;

import java.util.Vector;

@SuppressLint({ "ResourceAsColor", "ParserError" })
public class MyView extends View {
	// vector holds the top stops, vector1 the bottom stops, vector_point all 65 points and
	// vector_point1 only the nine major ones.
	public static Vector<Place> vector = new Vector<Place>();
	public static Vector<Point> vector_point = new Vector<Point>(), vector_point1 = new Vector<Point>();
	public static Vector<Place> vector1 = new Vector<Place>();
	private String[] place = { "西直门", "东直门", "公主坟", "建国门", "北京站" };
	private String[] place1 = { "积水潭", "苹果园", "复兴门", "崇文门" };
	private float viewX1, viewX2, viewX3;
	private int hightTop = 10;
	private Bitmap subWay_down, subWay_up,bitmap;
	private Paint mPaint;

	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		subWay_down = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.bg_subway_chooesed_down);
		subWay_up = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.bg_subway_chooesed_up);
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		setBackgroundDrawable(Tile.getTiledDrawable(bitmap));
		mPaint.setColor(getResources().getColor(R.color.place));
		mPaint.setTextSize(getResources()
				.getDimensionPixelSize(R.dimen.size)); 
		for (int i = 0; i < vector.size(); i++) {
			vector.get(i).myDraw(canvas, mPaint);
		}
		for (int i = 0; i < vector1.size(); i++) {
			vector1.get(i).myDraw(canvas, mPaint);
		}
		for (int i = 0; i < vector_point.size(); i++) {
			vector_point.get(i).myDraw(canvas, mPaint);
		}

		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {


		// viewX1 is the spacing that lets five icons fill width w. With w 500 and icon width 60,
		// (500-300)/4 gives 50, so stops start at x 0, 110, 220, 330 and 440.
		viewX1 = (w - 5 * subWay_up.getWidth()) / 4.0F;
		vector.clear();
		vector1.clear();

		vector_point.clear();
		vector_point1.clear();

		for (int i = 0; i < 5; i++) {
			Place place2 = new Place(i * (viewX1 + subWay_up.getWidth()),
					hightTop, place[i], subWay_up, true, 2 * i + 1);
			vector.add(place2);
		}

		// The first top stop starts selected.
		vector.get(0).setFlag(true);

		// The track spans w minus one icon width, starting at half an icon, in 64 equal steps.
		viewX2 = w - subWay_up.getWidth();
		// Running i from 0 to 64 gives 65 points. Every eighth point (0, 8 … 64) is major, with
		// association i/8+1 from 1 to 9. All other points get association 10.
		for (int i = 0; i < 65; i++) {
			if (i % 8==0) {
				Point point2 = new Point(subWay_up.getWidth() / 2 + i
						* (viewX2 / 64), subWay_up.getHeight() + hightTop, 1,i/8+1);
				vector_point1.add(point2);
				vector_point.add(point2);
			}
			else {
				Point point2 = new Point(subWay_up.getWidth() / 2 + i
						* (viewX2 / 64), subWay_up.getHeight() + hightTop, 2,10);
				vector_point.add(point2);
			}
		}

		// Bottom stops sit at 1, 3, 5 and 7 eighths of the span, with associations 2, 4, 6 and 8.
		// Together with the top row they cover all nine major associations.
		viewX3 = (viewX2 / 8);
		for (int i = 0; i < 4; i++) {
			Place place2 = new Place(viewX3 + 2 * i * (viewX3), subWay_up
					.getHeight()
					+ hightTop, place1[i], subWay_down, false, 2 * i + 2);
			vector1.add(place2);
		}

		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (int i = 0; i < vector.size(); i++) {
			vector.get(i).onTouch(event);
		}
		for (int i = 0; i < vector1.size(); i++) {
			vector1.get(i).onTouch(event);
		}
		// A selected bottom stop runs after the top row and overwrites these flags, so it wins
		// when both rows have a selection.
		for (int i = 0; i < vector.size(); i++) {
			if (vector.get(i).isFlag()) {
				int t = vector.get(i).getAssociation();
				for (int j = 0; j < vector_point1.size(); j++) {
					if (vector_point1.get(j).getAssociaion() == t) {
						vector_point1.get(j).setFlag(true);
					}
					else {
						vector_point1.get(j).setFlag(false);
					}
				}
				break;
			}
		}
		for (int i = 0; i < vector1.size(); i++) {
			if (vector1.get(i).isFlag()) {
				int t = vector1.get(i).getAssociation();
				for (int j = 0; j < vector_point1.size(); j++) {
					if (vector_point1.get(j).getAssociaion() == t) {
						vector_point1.get(j).setFlag(true);
					}
					else {
						vector_point1.get(j).setFlag(false);
					}
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}
}
