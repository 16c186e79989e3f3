/*
 * Covers HouseListActivity in two modes. In the first, reached from 我的 → 我的场馆, it lists the venues
 * the player followed through ActInterface, and a tap opens that venue's detail. In the second, it
 * is a picker started with title, type and optionally distance extras. A 500 m distance keeps only
 * the nearby venue, while no distance lists all venues nearest first, with the search bar
 * filtering them. Picking finishes with RESULT_OK and leaves the chosen HouseInfo in IntentData.
 */
package cm.cheer.hula.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;

import cm.cheer.hula.HomeActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.server.ActInterface;
import cm.cheer.hula.server.HouseInfo;
import cm.cheer.hula.server.PlayerInterface;

/** 我的 → 我的场馆 (followed or visited venues), and picking a venue within a distance (签到's picker). */
public class HouseListTest extends HouseTestBase {
	/**
	 * Puts the player location back so other tests measure distances from the default point.
	 */
	@After
	public void locationBack() {
		PlayerInterface.getDefault_2().userLocation.latitude = 30.2741262312;
		PlayerInterface.getDefault_2().userLocation.longitude = 120.1551386537;
	}

	static int rows(ListView list) {
		// Item rows only: the adapter count minus headers and footers.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void myVenuesFromMine() {
		signUp("13800000005", "小周");
		logIn("13800000005");
		HouseInfo house = new HouseInfo();
		house.houseId = "b0000001-0000-4000-8000-000000000003";
		// The follow is made straight through ActInterface, so 我的场馆 holds exactly one venue.
		ActInterface.getDefault_2().FollowObject(house);

		HomeActivity home = launch(HomeActivity.class, new Intent(app(), HomeActivity.class));
		openMineRow(home, "我的场馆");
		HouseListActivity my = follow(home, HouseListActivity.class);
		waitForText(my, "运河体育公园");
		ListView list = shown(my.getWindow().getDecorView(), R.id.listView);
		assertEquals(1, rows(list));

		// Position 1 is the first venue after the one header.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(HouseDetailActivity.class.getName(), Shadows.shadowOf(my).getNextStartedActivity().getComponent().getClassName());
		assertEquals("运河体育公园", ((HouseInfo) IntentData.getDefault().dataObject).houseName);
	}

	@Test
	public void pickVenueWithinDistance() {
		// Places the player near 黄龙体育中心, so only that venue lies within 500 m.
		PlayerInterface.getDefault_2().userLocation.latitude = 30.2705;
		PlayerInterface.getDefault_2().userLocation.longitude = 120.1365;
		// as the home screen's 签到 starts it
		Intent intent = new Intent(app(), HouseListActivity.class);
		intent.putExtra("title", "签到的场馆");
		intent.putExtra("type", 1);
		intent.putExtra("distance", 500);
		HouseListActivity pick = launch(HouseListActivity.class, intent);
		waitForText(pick, "黄龙体育中心");
		ListView list = shown(pick.getWindow().getDecorView(), R.id.listView);
		assertEquals(1, rows(list));

		// without a distance (主场设置 of a new team): all, nearest first; the search bar filters
		intent.removeExtra("distance");
		HouseListActivity all = launch(HouseListActivity.class, intent);
		ListView allList = shown(all.getWindow().getDecorView(), R.id.listView);
		waitFor("all venues", () -> rows(allList) == 5);
		// Position 1 is the first item after the header and the nearest venue.
		assertEquals("黄龙体育中心", ((HouseInfo) allList.getAdapter().getItem(1)).houseName);
		((EditText) all.findViewById(R.id.search_editor)).setText("网球");
		((EditText) all.findViewById(R.id.search_editor)).onEditorAction(3);
		waitFor("filtered", () -> rows(allList) == 1);
		allList.performItemClick(allList.getChildAt(1), 1, 1);
		assertTrue(all.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(all).getResultCode());
		// The result carries only a true "house" flag; the venue itself is read from IntentData.
		assertTrue(Shadows.shadowOf(all).getResultIntent().getBooleanExtra("house", false));
		assertEquals("浙大紫金港网球中心", ((HouseInfo) IntentData.getDefault().dataObject).houseName);
	}
}
