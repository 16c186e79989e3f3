/*
 * Drives the sport and place pickers end to end and checks what each hands back through the
 * IntentData singleton. The sport test puts an already-chosen sport in the slot, picks one through
 * the tag list and one through search, then reads the chosen list back after confirming. The place
 * test starts the address picker with a title extra and waits for the venue list to be fetched
 * before it searches. It then checks that venues head the result list and map POIs follow, and
 * that tapping a POI flags "address" on the result and puts that PoiItem in the slot.
 */
package cm.cheer.hula.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;

import cm.cheer.hula.R;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.server.HouseInfo;
import cm.cheer.hula.server.SportInfo;

import com.amap.api.services.core.PoiItem;

/** The sport picker in multiple choice (as 运动偏好 opens it) and the place picker (venues first, then map POIs). */
public class HousePickersTest extends HouseTestBase {
	@Test
	public void sportPickerMultipleChoiceAndSearch() {
		ArrayList<SportInfo> chosen = new ArrayList<SportInfo>();
		SportInfo swim = new SportInfo();
		swim.sportName = "游泳";
		chosen.add(swim);
		// The picker reads its starting selection from this slot, so it must be filled before
		// launch; the same slot carries the confirmed list back.
		IntentData.getDefault().dataObject = chosen;
		SelectSportActivity picker = launch(SelectSportActivity.class, new Intent(app(), SelectSportActivity.class));
		// "已选：" showing means the preselected sports have been rendered.
		waitForText(picker, "已选：");
		assertEquals("游泳", ((android.widget.TextView) picker.findViewById(R.id.sportNameView)).getText().toString());
		ListView tags = (ListView) picker.findViewById(R.id.tagListView);
		// Three tags are expected, and tapping 球类 narrows the sport list to its five sports.
		waitFor("tags", () -> tags.getChildCount() == 3);
		childWithText(tags, "球类").performClick();
		ListView sports = (ListView) picker.findViewById(R.id.sportListView);
		waitFor("ball sports", () -> sports.getChildCount() == 5);
		childWithText(sports, "足球").performClick();

		// search by name finds sports under every tag
		((EditText) picker.findViewById(R.id.search_editor)).setText("网球");
		((EditText) picker.findViewById(R.id.search_editor)).onEditorAction(3);
		// The search result is exactly one row, the sport whose name was typed.
		waitFor("search result", () -> sports.getChildCount() == 1);
		childWithText(sports, "网球").performClick();
		// Chosen names are joined with "、" in the order they were picked, with the preselected one
		// first.
		waitFor("chosen shown", () -> texts(picker).contains("游泳、足球、网球"));

		picker.rightAction();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(picker).getResultCode());
		// After rightAction the slot holds the whole selection: three sports, the searched one
		// last at index 2.
		List<SportInfo> got = (List<SportInfo>) IntentData.getDefault().dataObject;
		assertEquals(3, got.size());
		assertEquals("网球", got.get(2).sportName);
	}

	@Test
	public void placePickerListsVenuesThenPois() {
		// as NewEventActivity starts it
		Intent intent = new Intent(app(), SelectAddressActivity.class);
		intent.putExtra("title", "活动地点");
		SelectAddressActivity picker = launch(SelectAddressActivity.class, intent);
		// Venues must be loaded before the search, since the venue rows come from this fetched
		// list.
		waitFor("venues fetched", () -> { return cm.cheer.hula.server.HouseInterface.getDefault_2().allHouseAry.size() == 5; });
		((EditText) picker.findViewById(R.id.search_editor)).setText("体育");
		((EditText) picker.findViewById(R.id.search_editor)).onEditorAction(3);
		ListView list = (ListView) picker.findViewById(R.id.resultList);
		// Position 0 holding a HouseInfo and position 3 a PoiItem shows that venue matches come
		// before map results.
		waitFor("pois", () -> list.getAdapter().getCount() > 3 && list.getAdapter().getItem(3) instanceof PoiItem);
		assertTrue(list.getAdapter().getItem(0) instanceof HouseInfo);
		assertEquals("1.9km", texts(row(list, 0)).get(1));
		PoiItem poi = (PoiItem) list.getAdapter().getItem(3);
		// Tapping position 3 sets a result whose boolean extra "address" is true and stores the
		// tapped PoiItem in IntentData; the two are compared by title.
		list.performItemClick(null, 3, 3);
		assertTrue(Shadows.shadowOf(picker).getResultIntent().getBooleanExtra("address", false));
		assertEquals(poi.getTitle(), ((PoiItem) IntentData.getDefault().dataObject).getTitle());
	}
}
