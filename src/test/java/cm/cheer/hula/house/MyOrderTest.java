package cm.cheer.hula.house;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Test;

import cm.cheer.hula.R;
import cm.cheer.hula.order.MyOrderActivity;
import cm.cheer.hula.server.DongtaiContent;
import cm.cheer.hula.server.DongtaiInfo;
import cm.cheer.hula.server.DongtaiInterface;
import cm.cheer.hula.server.PhotoInfo;

/**
 * MyOrderActivity (a screen of another version: 我的 has no row that opens it, so it is launched as
 * MineFragment's dead 我的订单 branch would): its list is filled by MyOrderInterface.GetNewes
 * (first-commit code), which asks for the newest posts; the list shows what it gets.
 */
public class MyOrderTest extends HouseTestBase {
	@Test
	public void myOrdersRowListsWhatMyOrderInterfaceGets() {
		signUp("13800000007", "阿芳");
		logIn("13800000007");
		DongtaiInfo post = new DongtaiInfo();
		DongtaiContent content = new DongtaiContent();
		content.textContent = "今天打了两小时球";
		content.pictureAry = new ArrayList<PhotoInfo>();
		post.content = content;
		DongtaiInterface.getDefault_2().PostDongtai(post, false);

		MyOrderActivity orders = launch(MyOrderActivity.class, new Intent(app(), MyOrderActivity.class));
		waitForText(orders, "今天打了两小时球");
		ListView list = (ListView) orders.findViewById(R.id.orderList);
		assertTrue(texts(list.getChildAt(0)).contains("阿芳"));

		orders.findViewById(R.id.orderTitle).findViewById(R.id.title_back).performClick();
		assertTrue(orders.isFinishing());
	}
}
