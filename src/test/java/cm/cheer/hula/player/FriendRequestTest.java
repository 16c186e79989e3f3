package cm.cheer.hula.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import cm.cheer.hula.R;

import java.util.Arrays;

import org.junit.Test;

/** 请求 and 已发出 of FindPlayerActivity, and SendRequestActivity. */
public class FriendRequestTest extends PlayerTestBase {

	private PlayerListView requests(FindPlayerActivity find, String tab) {
		click(find.findViewById(R.id.player_tab), tab);
		waitFor(tab, () -> find.findViewById(R.id.contactListView) != null);
		return (PlayerListView) find.findViewById(R.id.contactListView);
	}

	@Test
	public void sendRecallAndAcceptRequests() {
		signUp(A, "张三");
		signUp(B, "李四");
		signUp(C, "王五");
		logIn(A);
		FindPlayerActivity find = launch(FindPlayerActivity.class, new Intent(app(), FindPlayerActivity.class));
		PlayerListView sent = requests(find, "已发出");
		waitFor("may know", () -> names(sent).containsAll(Arrays.asList("无发送请求", "你可能认识的玩家", "李四", "王五")));

		rowButton(sent, "李四");
		SendRequestActivity send = follow(find, SendRequestActivity.class);
		((EditText) send.findViewById(R.id.textEditor)).setText("一起打球");
		titleRight(send);
		waitFor("sent", send::isFinishing);
		waitFor("sent list", () -> names(sent).subList(0, 3).equals(Arrays.asList("发出的加玩伴请求", "李四", "你可能认识的玩家")));
		assertEquals(Arrays.asList("王五"), names(sent).subList(3, names(sent).size()));
		assertTrue(rows(sent).get(1).contains("撤回"));

		rowButton(sent, "撤回");
		waitFor("recalled", () -> names(sent).contains("无发送请求"));
		logIn(B);
		FindPlayerActivity findB = launch(FindPlayerActivity.class, new Intent(app(), FindPlayerActivity.class));
		PlayerListView received = requests(findB, "请求");
		waitFor("nothing received", () -> names(received).contains("无加玩伴请求"));

		logIn(C);
		FindPlayerActivity findC = launch(FindPlayerActivity.class, new Intent(app(), FindPlayerActivity.class));
		PlayerListView mayKnow = requests(findC, "请求");
		rowButton(mayKnow, "李四");
		SendRequestActivity sendC = follow(findC, SendRequestActivity.class);
		titleRight(sendC);
		waitFor("sent", sendC::isFinishing);

		logIn(B);
		FindPlayerActivity findB2 = launch(FindPlayerActivity.class, new Intent(app(), FindPlayerActivity.class));
		PlayerListView received2 = requests(findB2, "请求");
		waitFor("received", () -> names(received2).contains("王五"));
		assertTrue(rows(received2).get(1).contains("接受"));
		rowButton(received2, "接受");
		waitFor("accepted", () -> names(received2).contains("无加玩伴请求"));
		assertEquals(Arrays.asList("王五"), myFriends());
	}
}
