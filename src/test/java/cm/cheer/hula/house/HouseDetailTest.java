package cm.cheer.hula.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;

import backend.BData;
import cm.cheer.hula.R;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.server.HouseInfo;

/** Venue detail: home tab, contact, follow and unfollow (and the hub's 喜欢 tab), share. */
public class HouseDetailTest extends HouseTestBase {
	static final String HUANGLONG = "b0000001-0000-4000-8000-000000000001";

	/** Opens the venue as DiscoverFragment and MyNotifyActivity do: a HouseInfo holding its id. */
	static HouseDetailActivity open(String id) {
		HouseInfo house = new HouseInfo();
		house.houseId = id;
		IntentData.getDefault().dataObject = house;
		HouseDetailActivity detail = launch(HouseDetailActivity.class, new Intent(app(), HouseDetailActivity.class));
		waitFor("detail shown", () -> detail.findViewById(R.id.detailScrollView).getVisibility() == View.VISIBLE);
		return detail;
	}

	@Test
	public void homeTabContactAndFollow() {
		signUp("13800000001", "阿明");
		String me = logIn("13800000001").playerId;
		HouseDetailActivity detail = open(HUANGLONG);
		waitForText(detail, "黄龙路");
		List<String> shown = texts(detail);
		assertTrue(shown.contains("黄龙体育中心"));
		assertTrue(shown.contains("08:00~22:00"));
		assertTrue(shown.contains("0位玩家去过"));
		assertTrue(shown.contains("距离1.861千米"));

		detail.findViewById(R.id.extendAddress).performClick();
		detail.findViewById(R.id.extendem).performClick();
		waitFor("address and facility rows", () -> texts(detail).contains("商圈 黄龙商圈 ") && texts(detail).contains("淋浴"));

		// 联系: one number, call it
		detail.findViewById(R.id.optBtn1).performClick();
		sheet("直接呼叫对方");
		Intent call = Shadows.shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0571-87960000", call.getDataString());

		// 关注, then 取消
		detail.findViewById(R.id.optBtn3).performClick();
		waitFor("followed", () -> BData.playersWhoActed(HUANGLONG, "follow").contains(me));
		TabHouseActivity hub = launch(TabHouseActivity.class, new Intent(app(), TabHouseActivity.class));
		hub.findViewById(2003).performClick();
		waitForText(hub, "黄龙体育中心");
		detail.findViewById(R.id.optBtn3).performClick();
		waitFor("unfollowed", () -> !BData.playersWhoActed(HUANGLONG, "follow").contains(me));
	}
}
