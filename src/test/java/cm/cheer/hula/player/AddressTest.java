/*
 * Walks the 常用地址 flow for a signed-in user: the list's title button opens the new-address form,
 * and a long press deletes a saved row. The first save is refused with a toast while the detail
 * address is empty. After the rows are filled and a city is picked, the save finishes the form and
 * the list shows one row with its geocoded coordinates.
 */
package cm.cheer.hula.player;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cm.cheer.hula.R;
import cm.cheer.hula.server.LocationInfo;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** 我的 → 常用地址: AddressListActivity and NewAddressActivity. */
public class AddressTest extends PlayerTestBase {

	@Test
	public void addListAndDeleteAddresses() {
		signUp(A, "张三");
		logIn(A);
		AddressListActivity addresses = launch(AddressListActivity.class, new Intent(app(), AddressListActivity.class));
		ListView list = (ListView) addresses.findViewById(R.id.listView);
		titleRight(addresses);
		NewAddressActivity add = follow(addresses, NewAddressActivity.class);
		ListView form = (ListView) add.findViewById(R.id.listView);
		titleRight(add);
		// Saving an empty form is refused before any field is filled, so the form stays open.
		assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
		type(form, 0, "张三");
		type(form, 2, "西湖区文三路90号");
		type(form, 3, "310012");
		row(form, "所在地区");
		pick(city("浙江", "杭州"));
		titleRight(add);
		waitFor("saved", add::isFinishing);

		// The list refills only after the form finishes, so it is awaited rather than read at
		// once.
		waitFor("listed", () -> list.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList(Arrays.asList("浙江省杭州市西湖区文三路90号", "310012 张三")), rows(list));
		LocationInfo saved = (LocationInfo) list.getAdapter().getItem(0);
		assertEquals("120.1302 30.2595", saved.longitude + " " + saved.latitude); // 西湖区's, from the geocode

		View first = list.getAdapter().getView(0, null, list);
		// The long press goes through the list's listener directly; the action sheet it opens then
		// offers 删除.
		list.getOnItemLongClickListener().onItemLongClick(list, first, 0, 0);
		sheet("删除");
		waitFor("deleted", () -> list.getAdapter().getCount() == 0);
		assertEquals(Collections.emptyList(), rows(list));
	}
}
