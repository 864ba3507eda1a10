package com.galberia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Job 4: travelling on the subway map, with the random events of assets/place.txt. */
public class TravelTest extends GameTestBase {
	/** Puts the goods in the store, taking one unit of room each. */
	private static void hold(MainActivity main, String good, int cost, int count) {
		Map<String, Object> row = new Hashtable<String, Object>();
		// Any image will do; the tests read only name, price and count.
		row.put("image", R.drawable.icon_book);
		row.put("name", good);
		row.put("price", cost + "");
		row.put("count_let", count + "");
		main.vector_let.add(row);
		// Store used is set to this count, so the goods fill exactly that much room.
		main.record[4] = count + "";
	}

	private static Map<String, Object> held(MainActivity main, String good) {
		for (Map<String, Object> row : main.vector_let) {
			if (row.get("name").equals(good)) {
				return row;
			}
		}
		return null;
	}

	@Test
	public void tappingAStationSelectsItAndMovesOnADayWithEvents() throws Exception {
		MainActivity main = newGame("Tester", 0);
		setRandom(main, ZERO);
		tapStation(main, MyView.vector1.get(1));
		assertTrue(MyView.vector1.get(1).isFlag());
		assertFalse(MyView.vector.get(0).isFlag());
		// The second lower station is association 4, the fourth major tick.
		assertTrue(MyView.vector_point1.get(3).isFlag());
		assertFalse(MyView.vector_point1.get(0).isFlag());
		assertEquals("2", main.record[5]);
		// Eight goods, because rd rolls 0 and so every good is listed.
		assertEquals(8, main.vector_blackmarket.size());
		assertEquals("你在地铁里被人撞倒，健康-10。", dialogText(R.id.place_textview));
		assertEquals("90", main.record[2]);
	}

	@Test
	public void eachEventTypeChangesAKnownState() throws Exception {
		MainActivity main = newGame("Tester", 0);
		setRandom(main, ZERO);
		hold(main, "<红楼春梦>", 3000, 10);
		tapStation(main, MyView.vector.get(1));
		// 1: price times 3, gap from the average cost 3000; 2: price divided by 4.
		Map<String, Object> book = main.vector_blackmarket.get(marketRow(main, "<红楼春梦>"));
		assertEquals("12000", book.get("price").toString());
		assertEquals("9000", book.get("gap").toString());
		assertEquals("1", main.vector_blackmarket.get(marketRow(main, "盗版光碟")).get("price").toString());
		// 3: ten free toys at cost 0; 4: twenty cosmetics forced at 300, paid beyond cash from debt.
		assertEquals("10", held(main, "进口玩具").get("count_let").toString());
		assertEquals("0", held(main, "进口玩具").get("price").toString());
		assertEquals("300", held(main, "伪劣化妆品").get("price").toString());
		assertEquals("-250", main.vector_blackmarket.get(marketRow(main, "伪劣化妆品")).get("gap").toString());
		assertEquals("9500", main.record[1]);
		// 5: 10% of no cash; 6: 5000 found; 7: half the books lost; 8: health -10.
		assertEquals("5000", main.record[0]);
		assertEquals("5", held(main, "<红楼春梦>").get("count_let").toString());
		// Store used: 5 books left, 10 toys and 20 cosmetics make 35.
		assertEquals("35", main.record[4]);
		assertEquals("90", main.record[2]);
	}

	@Test
	public void freeAndForcedGoodsStopAtTheStoreCapacity() throws Exception {
		MainActivity main = newGame("Tester", 0);
		setRandom(main, ZERO);
		hold(main, "盗版光碟", 10, 95);
		tapStation(main, MyView.vector.get(2));
		// 95 held leaves 5 units of room: only 5 of the ten toys fit, and no cosmetics.
		assertEquals("5", held(main, "进口玩具").get("count_let").toString());
		assertEquals(null, held(main, "伪劣化妆品"));
		assertEquals("100", main.record[4]);
		// No forced purchase, so cash only loses its 10% and gains the 5000.
		assertEquals("6800", main.record[0]);
		assertEquals("5500", main.record[1]);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void losingCarsFreesTheRoomTheyTook() throws Exception {
		MainActivity main = newGame("Tester", 0);
		setRandom(main, ZERO);
		hold(main, "走私汽车", 20000, 10);
		// The one event on this trip: half the held cars are lost.
		Map<String, Object> loss = new Hashtable<String, Object>();
		loss.put("num", "7");
		loss.put("event", "走私汽车被查扣了一半！");
		loss.put("goods", "走私汽车");
		loss.put("change", "50");
		loss.put("probability", "50");
		loss.put("appear", "7");
		// vector_place is private and holds the trip's events; clearing it makes this loss the
		// only event.
		Field places = MainActivity.class.getDeclaredField("vector_place");
		places.setAccessible(true);
		((List<Map<String, Object>>) places.get(main)).clear();
		((List<Map<String, Object>>) places.get(main)).add(loss);
		tapStation(main, MyView.vector.get(1));
		assertEquals("5", held(main, "走私汽车").get("count_let").toString());
		// Store used drops by the 5 cars lost, from 10 to 5.
		assertEquals("5", main.record[4]);
	}
}
