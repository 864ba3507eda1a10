/*
 * Buys and sells goods through the market rows and their count dialogs, then checks cash, store
 * use, held rows and market flags. Most tests use game(), which reloads the market with a random
 * source that always rolls 0, so every good is offered at its lowest price. The helpers tap a row,
 * type a count and pass the dialog's result back to the main screen. The last test follows the
 * health and reputation effects of sales to both of their bounds.
 */
package com.galberia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import java.util.Map;

import org.junit.Test;

/** Jobs 5 and 6: buying and selling on the black market. */
public class MarketTest extends GameTestBase {
	/** A new game whose market holds all eight goods at their lowest prices. */
	private MainActivity game() throws Exception {
		MainActivity main = newGame("Tester", 0);
		// The random source has to be replaced before the reload, or the market keeps the prices
		// that newGame rolled.
		setRandom(main, ZERO);
		main.loadData_blackMarket();
		// The tap helpers build row views from the adapter, so the adapter must be notified of the
		// reloaded data first.
		main.adapter_blackMarket.notifyDataSetChanged();
		return main;
	}

	/**
	 * Opens the buy dialog for the named good and confirms the count; any refusal appears as a
	 * toast.
	 */
	private void buy(MainActivity main, String good, int count) {
		Activity dialog = tapMarketRow(main, marketRow(main, good));
		enter(main, dialog, R.id.dialogblack_edtext, R.id.dialogblack_button, count + "");
	}

	private void sell(MainActivity main, String good, int count) {
		Activity dialog = tapSell(main, marketRow(main, good));
		enter(main, dialog, R.id.dialogblack_edtext, R.id.dialogblack_button, count + "");
	}

	@Test
	public void buyingTheOfferedCountFillsTheStore() {
		MainActivity main = newGame("Tester", 0);
		int row = 0;
		// Finds the cheapest row, keeping the first one when prices tie.
		for (int i = 0; i < main.vector_blackmarket.size(); i++) {
			if (price(main, i) < price(main, row)) {
				row = i;
			}
		}
		int price = price(main, row);
		String good = main.vector_blackmarket.get(row).get("name").toString();
		Activity dialog = tapMarketRow(main, row);
		// The dialog offers the smaller of what 2000 cash can buy and the 100 free units of room;
		// at price 30 that is 2000/30 = 66.
		int count = Math.min(2000 / price, 100);
		EditText field = (EditText) dialog.findViewById(R.id.dialogblack_edtext);
		assertEquals(count + "", field.getText().toString());
		enter(main, dialog, R.id.dialogblack_edtext, R.id.dialogblack_button, count + "");
		assertEquals(good, main.vector_let.get(0).get("name"));
		assertEquals(count + "", main.vector_let.get(0).get("count_let").toString());
		assertEquals((2000 - count * price) + "", main.record[0]);
		assertEquals(count + "", main.record[4]);
		assertEquals("1", main.vector_blackmarket.get(0).get("flag"));
	}

	private int price(MainActivity main, int row) {
		return Integer.parseInt(main.vector_blackmarket.get(row).get("price").toString());
	}

	@Test
	public void buyRefusesTooLittleCashTooLittleRoomOrBoth() throws Exception {
		MainActivity main = game();
		// At the lowest price of 50, 41 units cost 2050, which is more than the 2000 held; 40
		// units spend it exactly.
		buy(main, "进口香烟", 41);
		assertEquals("钱不够用啊，赶紧挣钱吧！", toast());
		buy(main, "盗版光碟", 101);
		assertEquals("您的地方太小了，放不下啊！", toast());
		buy(main, "进口香烟", 101);
		assertEquals("你的钱太少买不了，房间拥挤放不下", toast());
		// None of the three refusals changes the store or the cash.
		assertTrue(main.vector_let.isEmpty());
		assertEquals("2000", main.record[0]);
		buy(main, "进口香烟", 40);
		assertEquals("0", main.record[0]);
		assertEquals("40", main.record[4]);
	}

	@Test
	public void aSecondBuyAveragesTheCost() throws Exception {
		MainActivity main = game();
		// 10 toys at 50 cost 500; after the price is raised to 80, 5 more cost 400. The average is
		// (500+400)/15 = 60, the gap is 80-60 = 20, and cash is 2000-900 = 1100.
		buy(main, "进口玩具", 10);
		main.vector_blackmarket.get(marketRow(main, "进口玩具")).put("price", 80);
		buy(main, "进口玩具", 5);
		Map<String, Object> held = main.vector_let.get(0);
		assertEquals("15", held.get("count_let").toString());
		assertEquals("60", held.get("price").toString());
		assertEquals("20", main.vector_blackmarket.get(marketRow(main, "进口玩具")).get("gap").toString());
		assertEquals("1100", main.record[0]);
	}

	@Test
	public void sellingAllEmptiesTheStoreRow() throws Exception {
		MainActivity main = game();
		buy(main, "进口玩具", 10);
		Activity dialog = tapSell(main, marketRow(main, "进口玩具"));
		// The sell dialog offers the whole held count.
		assertEquals("10", ((EditText) dialog.findViewById(R.id.dialogblack_edtext)).getText().toString());
		enter(main, dialog, R.id.dialogblack_edtext, R.id.dialogblack_button, "10");
		assertTrue(main.vector_let.isEmpty());
		// Selling everything removes the store row and clears the market row's flag.
		assertEquals("0", main.vector_blackmarket.get(marketRow(main, "进口玩具")).get("flag"));
		assertEquals("2000", main.record[0]);
		assertEquals("0", main.record[4]);
	}

	@Test
	public void sellingPartLowersTheStoreRow() throws Exception {
		MainActivity main = game();
		// 10 units at 50 cost 500; 4 units sold at 70 bring back 280.
		buy(main, "进口香烟", 10);
		main.vector_blackmarket.get(marketRow(main, "进口香烟")).put("price", 70);
		sell(main, "进口香烟", 4);
		assertEquals("6", main.vector_let.get(0).get("count_let").toString());
		assertEquals("1", main.vector_blackmarket.get(marketRow(main, "进口香烟")).get("flag"));
		assertEquals((2000 - 500 + 280) + "", main.record[0]);
		assertEquals("6", main.record[4]);
	}

	@Test
	public void saleEventsKeepHealthAndReputationWithinBounds() throws Exception {
		MainActivity main = game();
		// Toys raise both, but not past 100.
		buy(main, "进口玩具", 2);
		sell(main, "进口玩具", 1);
		assertEquals("100", main.record[2]);
		assertEquals("100", main.record[3]);
		// Cosmetics cost 5 of each; under 20 a warning is shown.
		main.record[3] = "22";
		buy(main, "伪劣化妆品", 1);
		sell(main, "伪劣化妆品", 1);
		assertEquals("95", main.record[2]);
		assertEquals("17", main.record[3]);
		assertTrue(dialogText(R.id.place_textview).contains("名誉值小于20"));
		// A car costs 30 of each: both stop at 0, and health 0 ends trading.
		state(main, 20000, 5000, 20, 20);
		buy(main, "走私汽车", 1);
		sell(main, "走私汽车", 1);
		assertEquals("0", main.record[2]);
		assertEquals("0", main.record[3]);
		assertTrue(dialogText(R.id.textview).startsWith("您的健康值为0"));
	}
}
