/*
 * Drives a game to each of its endings and checks the dialog that shows, the score row written to
 * the leaderboard table, and whether the screen restarts, exits or opens the leaderboard. Each
 * test sets the record through state(), then triggers the end checks by travelling or by tapping a
 * market row. The last two tests open the leaderboard and check that it deletes rows, ranks them
 * by cash and titles them by reputation. The helpers read the database file that the game writes
 * through Datebase.
 */
package com.galberia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.galberia.util.Datebase;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 11 and 12: the end of the game and the leaderboard. */
public class EndOfGameTest extends GameTestBase {
	/**
	 * Opens database "order2" through Datebase, which creates table order1 in a new file; the
	 * tests read the game's saved scores from that table and insert their own rows into it.
	 */
	private SQLiteDatabase scores(Activity activity) {
		return new Datebase(activity, "order2", null, 1).getWritableDatabase();
	}

	private int count(Activity activity) {
		// The cursor is closed before returning, so repeated counts do not leak cursors.
		Cursor cursor = scores(activity).query("order1", null, null, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/** Counts the main screens' refresh threads that are still looping. */
	private static int refreshThreads() {
		int count = 0;
		// Takes a snapshot of every live thread's stack and counts a thread when any frame belongs
		// to the refresh loop.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().endsWith("MainActivity$MyThread")) {
					count++;
					// The break stops a thread with several matching frames from being counted
					// more than once.
					break;
				}
			}
		}
		return count;
	}

	private void travel(MainActivity main) {
		// Any trip runs the end checks; the fourth station is used only because its position is
		// fixed.
		tapStation(main, MyView.vector.get(3));
	}

	@Test
	public void aProfitOnDay40SavesTheScoreAndRestarts() {
		MainActivity main = newGame("Tester", 0);
		// The arguments are cash 10000, debt 5000, health 100, reputation 100, store 0 and day 40,
		// so net worth is positive on the last day.
		state(main, 10000, 5000, 100, 100, 0, 40);
		travel(main);
		assertTrue(dialogText(R.id.textview).contains("盈利"));
		click(ShadowDialog.getLatestDialog(), R.id.confirm);
		Cursor cursor = scores(main).query("order1", null, null, null, null, null, null);
		assertTrue(cursor.moveToNext());
		assertEquals("Tester", cursor.getString(1));
		// The saved cash is net worth, not cash: 10000 minus the 5000 debt gives 5000.
		assertEquals(5000, cursor.getInt(2));
		cursor.close();
		assertTrue(main.isFinishing());
		assertEquals(Initial.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Restarting leaves "f" as "2" in the "share" preferences, as the other ways out do.
		assertEquals("2", main.getSharedPreferences("share", 0).getString("f", null));
	}

	@Test
	public void aLossOnDay40OffersRestartOrExit() {
		MainActivity main = newGame("Tester", 0);
		// Cash 0 against debt 5000 gives a net worth of -5000, which is the losing case.
		state(main, 0, 5000, 100, 100, 0, 40);
		travel(main);
		assertTrue(dialogText(R.id.textview).contains("总资产是负数"));
		click(ShadowDialog.getLatestDialog(), R.id.cancel);
		assertTrue(main.isFinishing());
		// Exiting still saves the game to record.txt, but a loss adds no leaderboard row.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "record.txt").exists());
		assertEquals(0, count(main));
	}

	@Test
	public void healthZeroOffersRestartOrExit() throws Exception {
		MainActivity main = newGame("Tester", 0);
		// This baseline already includes this screen's thread and any threads left by earlier
		// tests, so only the difference is checked afterwards.
		int running = refreshThreads();
		state(main, 2000, 5000, 0, 100, 0, 5);
		travel(main);
		// The day stays at 5 because, with health 0, the trip ends the game instead of counting a
		// new day.
		assertEquals("5", main.record[5]);
		assertTrue(dialogText(R.id.textview).startsWith("您的健康值为0"));
		click(ShadowDialog.getLatestDialog(), R.id.confirm);
		assertTrue(main.isFinishing());
		assertEquals(Initial.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The finished screen's refresh thread ends within its one-second beat.
		launched.destroy();
		Thread.sleep(2000);
		// Exactly one fewer means that only the finished screen's loop stopped.
		assertEquals(running - 1, refreshThreads());
	}

	/**
	 * Tapping a market row runs the same three end checks as travelling.
	 */
	@Test
	public void tradingChecksTheThreeEndCodes() {
		MainActivity main = newGame("Tester", 0);
		state(main, 10000, 5000, 0, 100, 0, 40);
		tapRow(main, 0);
		// With health 0 on day 40, the profit dialog wins, so the day-40 check comes before the
		// health check.
		assertTrue(dialogText(R.id.textview).contains("盈利"));
		state(main, 10000, 5000, 0, 100, 0, 39);
		tapRow(main, 0);
		assertTrue(dialogText(R.id.textview).startsWith("您的健康值为0"));
		state(main, 0, 5000, 50, 100, 0, 40);
		tapRow(main, 0);
		assertTrue(dialogText(R.id.textview).contains("总资产是负数"));
	}

	@Test
	public void theLeaderboardOpensAfterAProfitAndDeletesARow() {
		MainActivity main = newGame("Tester", 0);
		state(main, 10000, 5000, 100, 100, 0, 40);
		travel(main);
		click(ShadowDialog.getLatestDialog(), R.id.cancel);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Extra "1" set to "1" marks a leaderboard opened from the end of a game; the menu passes
		// "2".
		assertEquals("1", intent.getExtras().getString("1"));
		Order order = (Order) launch(intent);
		ListView list = (ListView) order.findViewById(R.id.dia_listview);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Tester", cell(list, 0, R.id.dialistview_textview2));
		// Tapping a row asks for confirmation; confirming removes the row from both the list and
		// the table.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		click(ShadowDialog.getLatestDialog(), R.id.confirm);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, count(order));
		// Back from a leaderboard opened at the end of a game shows a game-over dialog, and its
		// confirm returns to Initial.
		order.onBackPressed();
		assertTrue(dialogText(R.id.textview).startsWith("游戏时间结束"));
		click(ShadowDialog.getLatestDialog(), R.id.confirm);
		assertEquals(Initial.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
	}

	private String cell(ListView list, int row, int id) {
		// Builds a fresh row view by passing a null convertView, then reads one of its TextViews.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void theLeaderboardRanksByCashAndTitlesByReputation() {
		MainActivity main = newGame("Tester", 0);
		SQLiteDatabase db = scores(main);
		// Each pair is {cash, reputation}; the six reputations give six different titles, so every
		// title is checked once.
		int[][] rows = { { 900, 10 }, { 1000, 30 }, { 50, 50 }, { 7000, 65 }, { 300, 80 }, { 20, 95 } };
		for (int[] row : rows) {
			ContentValues values = new ContentValues();
			values.put("name", "P" + row[0]);
			values.put("cash", row[0]);
			values.put("health", 100);
			values.put("reputation", row[1]);
			db.insert("order1", null, values);
		}
		db.close();
		// The main screen starts the Menu activity from onCreateOptionsMenu, so calling it
		// directly with null is enough.
		main.onCreateOptionsMenu(null);
		Activity menu = next(main);
		menu.findViewById(R.id.menu_order).performClick();
		ListView list = (ListView) next(menu).findViewById(R.id.dia_listview);
		// Cash comes out in descending numeric order: 1000 ranks above 900, which a text
		// comparison would reverse.
		String[] cash = { "7000", "1000", "900", "300", "50", "20" };
		String[] titles = { "一般般", "很差", "江湖唾弃", "良好", "争议人物", "杰出青年" };
		for (int i = 0; i < cash.length; i++) {
			// The first column is the rank, counted from 1.
			assertEquals((i + 1) + "", cell(list, i, R.id.dialistview_textview1));
			assertEquals(cash[i], cell(list, i, R.id.dialistview_textview3));
			assertEquals(titles[i], cell(list, i, R.id.dialistview_textview5));
		}
	}
}
