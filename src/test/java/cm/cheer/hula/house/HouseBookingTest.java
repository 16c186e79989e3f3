/*
 * Books courts at a venue as a logged-in player and checks the order the backend keeps. The venue
 * detail is opened through HouseDetailTest.open, its courts tab is shown, and today's list is
 * awaited before tomorrow is asked for. A date and time range is picked, the first court type's
 * price is ordered, and on the confirmation screen the count is raised to two before submitting.
 * ContentData then holds one order carrying the player, the time range, the count and the total,
 * and paying is answered as unpaid.
 */
package cm.cheer.hula.house;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import backend.ContentData;
import cm.cheer.hula.R;

/** Courts and booking: places and prices for a chosen date and time, 订, count and total, submit, pay (answered unpaid). */
public class HouseBookingTest extends HouseTestBase {
	@Test
	public void bookTwoCourtsAndPayIsUnpaid() {
		signUp("13800000003", "老王");
		String me = logIn("13800000003").playerId;
		HouseDetailActivity detail = HouseDetailTest.open(HouseDetailTest.HUANGLONG);
		// View id 2001 is the courts tab button.
		detail.findViewById(2001).performClick();
		waitFor("courts", () -> shown(detail.getWindow().getDecorView(), R.id.dateView) != null);
		// today's list first, so its answer can't land after tomorrow's is asked for
		ListView today = shown(detail.getWindow().getDecorView(), R.id.listView);
		waitFor("today's courts", () -> today.getAdapter().getCount() > 0);

		// tomorrow 10:00 - 12:00 (the venue opens 08:00: hourly steps from there)
		detail.findViewById(R.id.dateView).performClick();
		// Picker indexes: day 1 is tomorrow, and with hourly steps from 08:00, index 2 is 10:00
		// and index 4 is 12:00.
		pick(1, 2, 4);
		// Tomorrow as now plus 24 hours in yyyy-MM-dd, the same prefix the order's start and end
		// dates carry.
		String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L));
		waitFor("date shown", () -> texts(detail).contains(tomorrow) && texts(detail).contains("10:00") && texts(detail).contains("12:00"));
		ListView list = shown(detail.getWindow().getDecorView(), R.id.listView);
		// first court type expanded: 室内篮球场, its prices 白天 and 晚间
		waitFor("prices", () -> list.getAdapter().getCount() == 5 && texts(row(list, 1)).contains("白天"));
		assertEquals("室内篮球场", texts(row(list, 0)).get(0));
		// 120.0 per hour is the 白天 price used for the totals below.
		assertEquals("120.0元/小时", texts(row(list, 1)).get(2));

		row(list, 1).findViewById(R.id.orderBtn).performClick();
		GenerateOrderActivity confirm = follow(detail, GenerateOrderActivity.class);
		List<String> shown = texts(confirm);
		// Worked total for one court: 2 hours × 120 = ￥240.00.
		assertEquals(true, shown.contains("10:00") && shown.contains("12:00") && shown.contains("￥240.00"));
		confirm.findViewById(R.id.countItemView).performClick();
		// Index 1 of the count picker gives two courts: 2 × 240 = ￥480.00.
		pick(1);
		waitFor("total for 2", () -> texts(confirm).contains("￥480.00"));
		confirm.findViewById(R.id.orderBtn).performClick();
		PayActivity pay = follow(confirm, PayActivity.class);

		// The order is already stored once the confirmation is submitted, before anything is paid.
		List<JSONObject> orders = ContentData.orders();
		assertEquals(1, orders.size());
		JSONObject order = orders.get(0);
		assertEquals(me, order.optString("CustomerId"));
		assertEquals(tomorrow + " 10:00:00", order.optString("RequestStartDate"));
		assertEquals(tomorrow + " 12:00:00", order.optString("RequestEndDate"));
		assertEquals(2, order.optInt("OrderNums"));
		assertEquals(480.0, order.optDouble("OrderAmount"), 0.001);

		pay.findViewById(R.id.payBtn).performClick();
		waitForText(pay, "未支付");
	}
}
