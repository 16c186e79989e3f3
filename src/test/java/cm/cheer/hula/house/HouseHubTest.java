/*
 * Drives the venue hub (TabHouseActivity) without a login. The first test reads the sport grid
 * with per-sport venue counts, opens a sport's venues, then the nearby tab, whose rows show rank,
 * name, distance and price, nearest first. Tapping a row or a map card starts HouseDetailActivity
 * with the chosen HouseInfo in IntentData. The second test fills the search form's sport, date,
 * start time and duration through pickers. It then passes the search screen's result back to the
 * hub, whose list is narrowed to the matching venues.
 */
package cm.cheer.hula.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import java.util.Calendar;

import org.junit.Test;

import cm.cheer.hula.R;
import cm.cheer.hula.common.HulaViewPager;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.server.HouseInfo;
import org.robolectric.Shadows;

/** Venue hub (场馆): the sports of the city, a sport's venues, nearby venues with distance, the map. */
public class HouseHubTest extends HouseTestBase {
	@Test
	public void hubShowsSportsNearbyAndMap() {
		// as the search results' 场馆 footer (SearchAdapter) starts it
		TabHouseActivity hub = launch(TabHouseActivity.class, new Intent(app(), TabHouseActivity.class));
		// Grid cells read as sport name plus the number of venues, for example 篮球 3.
		waitForText(hub, "篮球 3");
		GridView grid = (GridView) hub.findViewById(R.id.sportGridView);
		assertTrue(texts(hub).contains("网球 2"));

		// The first cell lists that sport's venues.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		waitForText(hub, "黄龙体育中心");
		assertTrue(texts(hub).contains("运河体育公园"));

		// View id 2002 is the nearby tab button.
		hub.findViewById(2002).performClick();
		waitForText(hub, "西湖文体中心羽毛球馆");
		ListView list = shown(hub.getWindow().getDecorView(), R.id.listView);
		// Only item rows are counted, leaving out headers and footers.
		waitFor("5 rows", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 5);
		// Child 0 is the header, so child 1 is the nearest venue: rank 1, name, distance 1.4km,
		// then price per hour.
		assertEquals("1", texts(list.getChildAt(1)).get(0));
		assertEquals("西湖文体中心羽毛球馆", texts(list.getChildAt(1)).get(1));
		assertEquals("1.4km", texts(list.getChildAt(1)).get(2));
		assertEquals("20元/小时", texts(list.getChildAt(1)).get(3));
		// The second venue is farther (1.9km), showing the order is by distance.
		assertEquals("1.9km", texts(list.getChildAt(2)).get(2));

		// the last row opens its own venue
		list.performItemClick(list.getChildAt(5), 5, 5);
		Intent detail = Shadows.shadowOf(hub).getNextStartedActivity();
		assertEquals(HouseDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("滨江区体育馆", ((HouseInfo) IntentData.getDefault().dataObject).houseName);

		// extraAction switches to the map view, with one card per venue.
		hub.extraAction();
		assertEquals(View.VISIBLE, hub.findViewById(R.id.mapContainer).getVisibility());
		HulaViewPager cards = (HulaViewPager) hub.findViewById(R.id.viewPager);
		assertEquals(5, cards.getAdapter().getCount());
		// a venue's card opens that venue
		String name = texts(cards.getChildAt(0)).get(1);
		cards.getChildAt(0).performClick();
		waitForText(follow(hub, HouseDetailActivity.class), name);
	}

	@Test
	public void searchTabQueriesWithTheChosenConditions() {
		TabHouseActivity hub = launch(TabHouseActivity.class, new Intent(app(), TabHouseActivity.class));
		// View id 2001 opens the search form.
		hub.findViewById(2001).performClick();
		SearchHouseActivity search = follow(hub, SearchHouseActivity.class);
		ListView form = (ListView) search.findViewById(R.id.condition_list);
		// The form has seven condition rows.
		waitFor("form", () -> form.getChildCount() == 7);

		// 支持项目: single choice in the sport picker
		form.performItemClick(form.getChildAt(0), 0, 0);
		SelectSportActivity picker = follow(search, SelectSportActivity.class);
		ListView sports = (ListView) picker.findViewById(R.id.sportListView);
		waitFor("sports", () -> childWithText(sports, "羽毛球") != null);
		childWithText(sports, "羽毛球").performClick();
		// answer() hands the picker's result back to the search form.
		answer(search, picker);
		waitFor("sport shown", () -> texts(form).contains("羽毛球"));

		// 运动日期 tomorrow, 开始时间 10:00 (the picker's columns: year from 1900, month, day, hour, minute)
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 1);
		form.performItemClick(form.getChildAt(4), 4, 4);
		// Worked case: the year column counts from 1900, the month index is Calendar's zero-based
		// month, and day 15 is index 14.
		pick(day.get(Calendar.YEAR) - 1900, day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH) - 1);
		form.performItemClick(form.getChildAt(5), 5, 5);
		// Only the hour column is set, to 10, which gives 10:00.
		pick(0, 0, 0, 10, 0);
		waitFor("time shown", () -> texts(form).contains("10:00"));

		// 运动时长: 2 hours
		form.performItemClick(form.getChildAt(6), 6, 6);
		// Index 1 of the duration picker gives 2小时.
		pick(1);
		waitFor("len shown", () -> texts(form).contains("2小时"));
		search.findViewById(R.id.find_btn).performClick();
		// The search screen finishes at once on 查找, carrying its conditions in the result.
		assertTrue(search.isFinishing());

		// The hub receives the conditions and lists the two badminton venues that match.
		answer(hub, search);
		waitForText(hub, "西湖文体中心羽毛球馆");
		ListView list = shown(hub.getWindow().getDecorView(), R.id.listView);
		waitFor("2 rows", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
		assertTrue(texts(hub).contains("黄龙体育中心"));
	}
}
