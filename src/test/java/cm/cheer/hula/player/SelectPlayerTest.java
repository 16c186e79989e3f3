package cm.cheer.hula.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cm.cheer.hula.R;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.server.PlayerInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** SelectPlayerActivity as NewDongtaiActivity starts it ("一起的玩伴"). */
public class SelectPlayerTest extends PlayerTestBase {

	@Test
	public void searchByNameOrPinyinAndPickSeveral() {
		signUp(A, "张三");
		signUp(B, "李四");
		signUp(C, "王五");
		befriend(A, B);
		befriend(A, C);
		logIn(A);
		myFriends();
		IntentData.getDefault().dataObject = null; // a new post has no companions yet
		Intent intent = new Intent(app(), SelectPlayerActivity.class);
		intent.putExtra("title", "一起的玩伴");
		SelectPlayerActivity select = launch(SelectPlayerActivity.class, intent);
		PlayerListView list = (PlayerListView) select.findViewById(R.id.playerListView);
		assertEquals(Arrays.asList("李四", "王五"), names(list));
		titleRight(select);
		assertEquals("请至少选择一位玩家", ShadowToast.getTextOfLatestToast());

		EditText search = (EditText) select.findViewById(R.id.search_editor);
		search.setText("LiSi");
		waitFor("pinyin match", () -> names(list).equals(Arrays.asList("李四")));
		row(list.getListView(), "李四");
		search.setText("王");
		waitFor("name match", () -> names(list).equals(Arrays.asList("王五")));
		row(list.getListView(), "王五");
		titleRight(select);

		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(select).getResultCode());
		assertTrue(Shadows.shadowOf(select).getResultIntent().getBooleanExtra("player", false));
		List<String> picked = new ArrayList<String>();
		for (PlayerInfo p : (ArrayList<PlayerInfo>) IntentData.getDefault().dataObject) {
			picked.add(p.propName());
		}
		assertEquals(Arrays.asList("李四", "王五"), picked);
	}
}
