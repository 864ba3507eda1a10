/*
 * Visits each public place through its image and checks the money, health, reputation and capacity
 * it trades, along with each dialog's refusals. visit() clicks the place and starts the dialog it
 * asks for a result; pay() types an amount, confirms, and passes the result back to the main
 * screen. Refusals appear as toasts and leave the dialog open.
 */
package com.galberia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;

/** Jobs 7 to 10: post office, hospital, red cross and agent, and each dialog's refusals. */
public class PublicPlacesTest extends GameTestBase {
	private Activity visit(MainActivity main, int place) {
		main.findViewById(place).performClick();
		return nextForResult(main);
	}

	private void pay(MainActivity main, int place, String amount) {
		enter(main, visit(main, place), R.id.public_edebt, R.id.public_button, amount);
	}

	@Test
	public void thePostOfficePaysDebtFromCash() {
		MainActivity main = newGame("Tester", 0);
		// From 2000 cash, paying 1500 leaves 500, and the debt drops from 5000 to 3500.
		pay(main, R.id.imageview_post, "1500");
		assertEquals("500", main.record[0]);
		assertEquals("3500", main.record[1]);
		// 600 is more than the 500 cash, so the payment is refused.
		pay(main, R.id.imageview_post, "600");
		assertEquals("您的金额不足！", toast());
		assertEquals("500", main.record[0]);
		// More than the debt only clears the debt.
		state(main, 8000, 3500);
		// Only the 3500 debt is taken from the 6000, leaving 8000-3500 = 4500 cash.
		pay(main, R.id.imageview_post, "6000");
		assertEquals("4500", main.record[0]);
		assertEquals("0", main.record[1]);
	}

	@Test
	public void theHospitalSellsHealthAt3500APoint() {
		MainActivity main = newGame("Tester", 0);
		Activity full = visit(main, R.id.imageview_hospital);
		assertTrue(((TextView) full.findViewById(R.id.textview)).getText().toString().contains("100"));
		// At full health the dialog only shows a message and has no button.
		assertNull(full.findViewById(R.id.public_button));
		state(main, 40000, 5000, 60);
		// With health 60, only 40 points are missing, so 41 is too many; 12 points cost 42000,
		// more than the 40000 held; 10 points cost 35000 and leave 5000.
		pay(main, R.id.imageview_hospital, "41");
		assertEquals("先生，您输入的治疗点数过大！", toast());
		pay(main, R.id.imageview_hospital, "12");
		assertEquals("您的现金不足！请重新输入。", toast());
		pay(main, R.id.imageview_hospital, "10");
		assertEquals("5000", main.record[0]);
		assertEquals("70", main.record[2]);
	}

	@Test
	public void theRedCrossGivesAPointOfReputationPer5000() {
		MainActivity main = newGame("Tester", 0);
		state(main, 30000, 5000, 100, 90);
		// 12000 buys 2 whole points at 5000 each, and all 12000 is taken: reputation goes from 90
		// to 92 and cash to 18000.
		pay(main, R.id.imageview_redcross, "12000");
		assertEquals("18000", main.record[0]);
		assertEquals("92", main.record[3]);
		pay(main, R.id.imageview_redcross, "20000");
		assertEquals("先生，您的现金不足！请重新输入：", toast());
		main.record[3] = "100";
		// At reputation 100 the donation is still taken, but reputation stays capped at 100.
		pay(main, R.id.imageview_redcross, "10000");
		assertEquals("8000", main.record[0]);
		assertEquals("100", main.record[3]);
	}

	@Test
	public void theAgentSellsStoreCapacityAt10000AUnit() {
		MainActivity main = newGame("Tester", 0);
		Activity poor = visit(main, R.id.imageview_agent);
		// 2000 cash cannot buy one 10000 unit, so the dialog opens with a refusal.
		assertTrue(((TextView) poor.findViewById(R.id.textview)).getText().toString().startsWith("对不起先生"));
		main.record[0] = "25000";
		// 3 units cost 30000, more than the 25000 held; 2 units cost 20000 and raise capacity from
		// 100 to 102.
		pay(main, R.id.imageview_agent, "3");
		assertEquals("对不起先生，您的现金不足，请重新选择购买容量！", toast());
		pay(main, R.id.imageview_agent, "2");
		assertEquals("5000", main.record[0]);
		assertEquals(102, main.getCapcity_total());
	}

	@Test
	public void eachDialogRefusesANonNumber() throws Exception {
		MainActivity main = newGame("Tester", 0);
		// Health below 100 makes the hospital dialog offer an input field.
		main.record[2] = "50";
		int[] places = { R.id.imageview_post, R.id.imageview_hospital, R.id.imageview_redcross };
		String[] refusals = { "请正确输入金额", "请输入正确的治疗值", "请输入正确的捐款金额" };
		for (int i = 0; i < places.length; i++) {
			Activity dialog = visit(main, places[i]);
			enter(main, dialog, R.id.public_edebt, R.id.public_button, "十");
			assertEquals(refusals[i], toast());
			assertFalse(dialog.isFinishing());
		}
		// Enough cash makes the agent dialog offer an input field.
		main.record[0] = "20000";
		Activity agent = visit(main, R.id.imageview_agent);
		enter(main, agent, R.id.public_edebt, R.id.public_button, "");
		assertEquals("请输入正确的数字", toast());
		Activity buy = tapMarketRow(main, 0);
		enter(main, buy, R.id.dialogblack_edtext, R.id.dialogblack_button, "x");
		assertEquals("请输入正确的数字", toast());
		assertFalse(buy.isFinishing());
		setRandom(main, ZERO);
		main.loadData_blackMarket();
		// With the market rolled at 0, 3 units of row 0 are bought; selling 4 is then more than is
		// held.
		enter(main, tapMarketRow(main, 0), R.id.dialogblack_edtext, R.id.dialogblack_button, "3");
		Activity sell = tapSell(main, 0);
		enter(main, sell, R.id.dialogblack_edtext, R.id.dialogblack_button, "4");
		assertEquals("您的物品数量不足，请重新选择", toast());
		enter(main, sell, R.id.dialogblack_edtext, R.id.dialogblack_button, "2.5");
		assertEquals("请输入正确的数字", toast());
		assertFalse(sell.isFinishing());
		// None of the refused sales changed the store count.
		assertEquals("3", main.record[4]);
	}
}
