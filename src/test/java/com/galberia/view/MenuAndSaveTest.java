/*
 * Covers the in-game menu, saving when leaving with back, resuming a saved game from Initial, and
 * the about page. The menu key opens a Menu activity whose items start the leaderboard, the rules
 * page, an exit prompt or a restart. Confirming back writes record.txt, let.txt and
 * record_black.txt on external storage, plus the name and portrait in preferences. A later visit
 * to Initial finishes it at once and opens the saved game.
 */
package com.galberia.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.webkit.WebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 13 to 16: the menu, saving on back, resuming and the about page. */
public class MenuAndSaveTest extends GameTestBase {
	private Activity menu(MainActivity main) {
		// The key is sent as a press and release through the decor view, as the hardware key would
		// arrive.
		main.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		main.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		Activity menu = next(main);
		assertTrue(menu instanceof Menu);
		return menu;
	}

	private String started(Activity from) {
		// Class name of the activity that was started last from the given one.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void theMenuKeyOpensTheMenuAndEachItemWorks() {
		MainActivity main = newGame("Tester", 0);
		Activity menu = menu(main);
		menu.findViewById(R.id.menu_order).performClick();
		assertTrue(menu.isFinishing());
		Intent order = shadowOf(menu).getNextStartedActivity();
		assertEquals(Order.class.getName(), order.getComponent().getClassName());
		assertEquals("2", order.getExtras().getString("1"));
		menu = menu(main);
		menu.findViewById(R.id.menu_about).performClick();
		assertEquals(Web.class.getName(), started(menu));
		menu = menu(main);
		menu.findViewById(R.id.menu_exit).performClick();
		// Exit only asks for confirmation, so the main screen keeps running.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(main.isFinishing());
		menu = menu(main);
		menu.findViewById(R.id.menu_restart).performClick();
		assertTrue(main.isFinishing());
		assertEquals(Initial.class.getName(), started(menu));
		assertEquals("2", main.getSharedPreferences("share", 0).getString("f", null));
	}

	@Test
	public void backAsksThenSavesTheGame() throws Exception {
		MainActivity main = newGame("Tester", 1);
		main.onBackPressed();
		// Cancel keeps the game going, and nothing is saved.
		click(ShadowDialog.getLatestDialog(), R.id.cancel);
		assertFalse(main.isFinishing());
		main.record[0] = "1800";
		main.onBackPressed();
		click(ShadowDialog.getLatestDialog(), R.id.confirm);
		assertTrue(main.isFinishing());
		File card = Environment.getExternalStorageDirectory();
		// The seven record fields are joined by "/": cash 1800, debt 5000, health 100, reputation
		// 100, store 0, day 1 and a last 100.
		assertEquals("1800/5000/100/100/0/1/100", read(new File(card, "record.txt")));
		// An empty store leaves let.txt empty, and the market is saved one line per row.
		assertEquals("", read(new File(card, "let.txt")));
		assertEquals(main.vector_blackmarket.size(),
				read(new File(card, "record_black.txt")).split("\n").length);
		assertEquals("Tester", main.getSharedPreferences("share", 0).getString("name", null));
		// "count" equals the portrait index passed to newGame, 1 here.
		assertEquals(1, main.getSharedPreferences("share", 0).getInt("count", -1));
	}

	private String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
	}

	@Test
	public void startingAgainResumesTheSavedGame() throws Exception {
		MainActivity main = newGame("Tester", 3);
		setRandom(main, ZERO);
		main.loadData_blackMarket();
		enter(main, tapMarketRow(main, marketRow(main, "进口玩具")), R.id.dialogblack_edtext,
				R.id.dialogblack_button, "7");
		// Snapshots are taken before saving, because the resumed screen is compared with them by
		// value and by string form.
		String[] record = main.record.clone();
		String market = main.vector_blackmarket.toString();
		String store = main.vector_let.toString();
		main.onBackPressed();
		click(ShadowDialog.getLatestDialog(), R.id.confirm);
		Initial initial = Robolectric.buildActivity(Initial.class).setup().get();
		// Because a saved game exists, Initial finishes itself and starts the main screen straight
		// away.
		assertTrue(initial.isFinishing());
		MainActivity resumed = (MainActivity) next(initial);
		assertArrayEquals(record, resumed.record);
		assertEquals(market, resumed.vector_blackmarket.toString());
		assertEquals(store, resumed.vector_let.toString());
		// Portrait 3 is the second female figure, so the resumed screen shows that drawable.
		assertEquals(R.drawable.female2,
				shadowOf(resumed.findViewById(R.id.imageview_figure).getBackground()).getCreatedFromResId());
	}

	@Test
	public void aShortSaveFileResumesFromTheStartingFigures() throws Exception {
		// This save file holds only two of the seven fields.
		Files.write(new File(Environment.getExternalStorageDirectory(), "record.txt").toPath(),
				"1800/5000".getBytes(StandardCharsets.UTF_8));
		// The first visit marks a game as started, so the second one resumes it.
		Robolectric.buildActivity(Initial.class).setup();
		// This second visit finds a game marked as started and resumes it from the short file.
		Initial initial = Robolectric.buildActivity(Initial.class).setup().get();
		assertTrue(initial.isFinishing());
		MainActivity resumed = (MainActivity) next(initial);
		// The short file is ignored in full: even cash 1800 falls back to the starting 2000.
		assertArrayEquals(new String[] { "2000", "5000", "100", "100", "0", "1", "100" }, resumed.record);
	}

	@Test
	public void aboutShowsTheRulesPage() throws Exception {
		MainActivity main = newGame("Tester", 0);
		Activity menu = menu(main);
		menu.findViewById(R.id.menu_about).performClick();
		Web web = (Web) next(menu);
		String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals("file:///android_asset/about.html", url);
		String page = new String(web.getAssets().open("about.html").readAllBytes(), StandardCharsets.UTF_8);
		// The page states the 40-day limit that the end checks enforce.
		assertTrue(page.contains("40天"));
	}
}
