/*
 * Starts games from Initial and checks the first state of the main screen, the refresh of the
 * status bar, the tab and page switching, and the event screen. newGame types a name, picks a
 * portrait and taps start. Refusals on Initial leave no activity started. The event screen is
 * launched directly with an "event" extra.
 */
package com.galberia.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1, 2, 3 and 17: a new game, the status bar, the pages and the event screen. */
public class StartTest extends GameTestBase {
	private String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void newGameOpensTheMainScreenWithNameFiguresAndMarket() {
		// Portrait 2 is the third of male1, male2, female1 and female2, so it selects female1.
		MainActivity main = newGame("Tester", 2);
		assertEquals("Tester", text(main, R.id.textview_name));
		assertEquals(R.drawable.female1,
				shadowOf(main.findViewById(R.id.imageview_figure).getBackground()).getCreatedFromResId());
		// The starting record is cash 2000, debt 5000, health 100, reputation 100, store 0, day 1
		// and a last 100.
		assertArrayEquals(new String[] { "2000", "5000", "100", "100", "0", "1", "100" }, main.record);
		assertTrue(main.vector_let.isEmpty());
		assertFalse(main.vector_blackmarket.isEmpty());
		for (Map<String, Object> row : main.vector_blackmarket) {
			assertTrue(Integer.parseInt(row.get("price").toString()) >= 5);
			// A flag of "0" on every row means no good is held yet.
			assertEquals("0", row.get("flag"));
		}
	}

	@Test
	public void anEmptyNameStaysAndBackLeavesWithoutAGame() {
		Initial initial = Robolectric.buildActivity(Initial.class).setup().get();
		initial.findViewById(R.id.imagebutton_start).performClick();
		// An empty name raises a toast and starts nothing.
		assertEquals("请输入姓名", toast());
		assertNull(shadowOf(initial).getNextStartedActivity());
		initial.onBackPressed();
		assertTrue(initial.isFinishing());
		// Back leaves without a game but still sets "f" to "2".
		assertEquals("2", initial.getSharedPreferences("share", 0).getString("f", null));
		assertNull(shadowOf(initial).getNextStartedActivity());
	}

	@Test
	public void theStatusBarShowsTheRecordEverySecond() throws Exception {
		MainActivity main = newGame("Tester", 0);
		main.record[0] = "1234";
		main.record[2] = "77";
		// Waiting 1.5 seconds lets the one-second refresh thread post an update, and idle() then
		// runs it on the main looper.
		Thread.sleep(1500);
		idle();
		assertEquals("1234", text(main, R.id.textview_cash));
		assertEquals("5000", text(main, R.id.textview_debt));
		assertEquals("77", text(main, R.id.textview_health));
		assertEquals("100", text(main, R.id.textview_reputation));
		assertEquals("0", text(main, R.id.textview_store));
		assertEquals("/100", text(main, R.id.textview_store1));
		assertEquals("1", text(main, R.id.textview_calendar));
	}

	@Test
	public void tabsAndSwipesSwitchPagesAndDisableTheSelectedTab() {
		MainActivity main = newGame("Tester", 0);
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		// The game opens on page 1, the market, and the selected tab is disabled.
		assertEquals(1, pager.getCurrentItem());
		assertFalse(main.findViewById(R.id.imageview_blackmarket).isEnabled());
		main.findViewById(R.id.imageview_let).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertFalse(main.findViewById(R.id.imageview_let).isEnabled());
		assertTrue(main.findViewById(R.id.imageview_blackmarket).isEnabled());
		// Changing the page directly updates the tabs the same way a tab click does.
		pager.setCurrentItem(2);
		assertFalse(main.findViewById(R.id.imageview_publicplace).isEnabled());
		assertTrue(main.findViewById(R.id.imageview_let).isEnabled());
	}

	@Test
	public void theEventScreenShowsItsTextAndCloses() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Place.class).putExtra("event", "市场关闭");
		Place place = (Place) launch(intent);
		// The screen shows the "event" extra exactly as it was passed.
		assertEquals("市场关闭", ((TextView) place.findViewById(R.id.place_textview)).getText().toString());
		place.findViewById(R.id.place_imagbutton).performClick();
		assertTrue(place.isFinishing());
	}
}
