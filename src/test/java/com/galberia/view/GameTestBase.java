package com.galberia.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the game as a person does, from the launcher screen on, with external storage mounted.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	/** Rolls 0 every time: all goods are on the market at their lowest price and every event fires. */
	protected static final Random ZERO = new Random() {
		@Override
		protected int next(int bits) {
			// next(bits) feeds every Random method, so nextInt(n) and the rest also give 0.
			return 0;
		}
	};

	/** The controller of the activity launched last, to take it on through its life. */
	protected ActivityController<? extends Activity> launched;

	@Before
	public void mountCard() {
		// Mounted before each test, because saving and resuming read and write files on external
		// storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Types the name on Initial, taps portrait 0 to 3 and start; returns the main screen it opens. */
	protected MainActivity newGame(String name, int portrait) {
		Initial initial = Robolectric.buildActivity(Initial.class).setup().get();
		((EditText) initial.findViewById(R.id.edittext_name)).setText(name);
		// Index 0 to 3 picks male1, male2, female1 or female2; any other index throws.
		initial.findViewById(new int[] { R.id.male1, R.id.male2, R.id.female1, R.id.female2 }[portrait])
				.performClick();
		initial.findViewById(R.id.imagebutton_start).performClick();
		return (MainActivity) next(initial);
	}

	/** Starts the activity that the given one started last, as the system would. */
	protected Activity next(Activity from) {
		return launch(shadowOf(from).getNextStartedActivity());
	}

	/** Starts the activity that the given one started last for a result. */
	protected Activity nextForResult(Activity from) {
		return launch(shadowOf(from).getNextStartedActivityForResult().intent);
	}

	protected Activity launch(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			// setup() takes the screen through create, start, resume and visible, as a real launch
			// does.
			launched = Robolectric.buildActivity(type, intent).setup();
			Activity activity = launched.get();
			// Runs posted work so the new screen's views are filled before the caller reads them.
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Types the text into the dialog's field and taps its button; the result goes back to main. */
	protected void enter(MainActivity main, Activity dialog, int field, int button, String text) {
		((EditText) dialog.findViewById(field)).setText(text);
		dialog.findViewById(button).performClick();
		ShadowActivity shadow = shadowOf(dialog);
		// Robolectric does not pass results back by itself. Only a dialog that finished with a
		// result reaches main, so a refused entry leaves main untouched.
		if (dialog.isFinishing() && shadow.getResultIntent() != null) {
			shadowOf(main).receiveResult(dialog.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		}
		idle();
	}

	/** Taps the market row, the way a person taps a list row. */
	protected void tapRow(MainActivity main, int position) {
		ListView list = (ListView) main.findViewById(R.id.listview_blackmarket);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		idle();
	}

	/** Taps the market row and starts the buy dialog it asks for. */
	protected Activity tapMarketRow(MainActivity main, int position) {
		tapRow(main, position);
		return nextForResult(main);
	}

	/** Touches the subway station the way a finger does. */
	protected void tapStation(MainActivity main, com.galberia.model.Place station) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, station.getX() + 5,
				station.getY() + 5, 0);
		// Only ACTION_DOWN is sent; the down event alone picks the station.
		main.findViewById(R.id.view).dispatchTouchEvent(down);
		idle();
	}

	/** Taps the sell button of the market row. */
	protected Activity tapSell(MainActivity main, int position) {
		ListView list = (ListView) main.findViewById(R.id.listview_blackmarket);
		list.getAdapter().getView(position, null, list).findViewById(R.id.imageview_sell).performClick();
		return nextForResult(main);
	}

	protected int marketRow(MainActivity main, String good) {
		for (int i = 0; i < main.vector_blackmarket.size(); i++) {
			if (main.vector_blackmarket.get(i).get("name").equals(good)) {
				return i;
			}
		}
		throw new AssertionError(good + " is not on the market");
	}

	protected void setRandom(MainActivity main, Random random) throws Exception {
		// rd is private. Replacing it affects only later rolls, so callers reload the market
		// afterwards.
		Field field = MainActivity.class.getDeclaredField("rd");
		field.setAccessible(true);
		field.set(main, random);
	}

	/** Sets cash, debt, health, reputation, store used and day. */
	protected void state(MainActivity main, int... values) {
		for (int i = 0; i < values.length; i++) {
			// Indexes 0 to 5 are cash, debt, health, reputation, store used and day. Passing fewer
			// values leaves the rest unchanged.
			main.record[i] = values[i] + "";
		}
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected String dialogText(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Null when no dialog has been shown yet.
		return dialog == null ? null : ((TextView) dialog.findViewById(id)).getText().toString();
	}

	protected void click(Dialog dialog, int id) {
		View view = dialog.findViewById(id);
		view.performClick();
		idle();
	}

	protected void idle() {
		// Runs every task queued on the main looper, so a click's follow-up work is done before
		// the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
