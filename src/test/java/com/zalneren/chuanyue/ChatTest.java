/*
 * Drives the chat, message-tab and role screens end to end through AppTestBase. Each test makes
 * accounts with register(), which leaves the newest account logged in, and switches between
 * accounts with login(). The backend keeps its data between tests, so two accounts' messages can
 * meet in one conversation. After a switch, a new MainActivity is built so that its message tab
 * loads for the account now logged in, and not for the one that was current when the activity was
 * first set up.
 */
package com.zalneren.chuanyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalneren.chuanyue.activity.ApplyGroupListActivity;
import com.zalneren.chuanyue.activity.AddroleActivity;
import com.zalneren.chuanyue.activity.MainActivity;
import com.zalneren.chuanyue.activity.MyRolesActivity;
import com.zalneren.chuanyue.activity.UserInfoActivity;
import com.zalneren.chuanyue.fragment.MessageFragment;
import com.zalneren.chuanyue.huanxin.activity.ChatActivity;
import com.zalneren.chuanyue.utils.SharedPreferenceUtil;

public class ChatTest extends AppTestBase {

	@Test
	public void messageFromAUsersPageReachesTheirMessagesTab() throws Exception {
		String reader = register("甲");
		// Registered second, this account is the one logged in while the first message is sent.
		String writer = register("乙");
		// The session id that register() returned is passed as the user id, here and in the "cy_"
		// chat ids further down.
		Intent page = new Intent(main, UserInfoActivity.class).putExtra("userid", reader);
		UserInfoActivity user = Robolectric.buildActivity(UserInfoActivity.class, page).setup().get();
		await(() -> texts(user.getWindow().getDecorView()).contains("甲"));
		click(user, R.id.ll_chat);
		ChatActivity chat = next(user);
		assertEquals("甲", ((TextView) chat.findViewById(R.id.name)).getText().toString());
		click(chat, R.id.btn_send);
		// Sending with an empty input adds nothing to the list; the typed message below makes it
		// one row.
		assertEquals(0, ((ListView) chat.findViewById(R.id.list)).getAdapter().getCount());
		type(chat, R.id.et_sendmessage, "你好");
		click(chat, R.id.btn_send);
		assertEquals(1, ((ListView) chat.findViewById(R.id.list)).getAdapter().getCount());

		login(reader);
		// A new MainActivity is built so that the message tab reads the reader's conversations.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, android.R.id.button2);
		MessageFragment messages = (MessageFragment) main.getSupportFragmentManager().findFragmentByTag("MESSAGE");
		await(() -> texts(messages.getView()).contains("乙"));
		assertTrue(texts(messages.getView()).contains("你好"));
		// The tab badge counts the one unread message.
		assertEquals("1", ((TextView) main.findViewById(R.id.tv_cart_count)).getText().toString());

		ListView list = ((PullToRefreshListView) messages.getView().findViewById(R.id.lv)).getRefreshableView();
		View row = rowWith(list, "乙");
		list.performItemClick(row, list.getPositionForView(row), 0);
		ChatActivity reply = next(main);
		assertEquals("乙", ((TextView) reply.findViewById(R.id.name)).getText().toString());
		assertTrue(texts(reply.getWindow().getDecorView()).contains("你好"));
		type(reply, R.id.et_sendmessage, "你也好");
		click(reply, R.id.btn_send);

		login(writer);
		// Opens the writer's single chat with the reader straight from an intent (chatType 1,
		// "cy_" plus the id). Both lines must then be there: the one the writer sent and the
		// reply.
		Intent back = new Intent(main, ChatActivity.class).putExtra("chatType", 1).putExtra("userId", "cy_" + reader);
		ChatActivity writerChat = Robolectric.buildActivity(ChatActivity.class, back).setup().get();
		assertTrue(texts(writerChat.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("你好", "你也好")));
	}

	@Test
	public void aNewRoleComesFirstAndTappingOneMakesItCurrent() throws Exception {
		register("角色控");
		MyRolesActivity roles = fromSquare(R.id.tv_nowrole);
		for (String name : new String[] { "剑客", "书生" }) {
			click(roles, R.id.btn_right);
			AddroleActivity add = next(roles);
			type(add, R.id.person, name);
			type(add, R.id.times, name + "的话题");
			click(add, R.id.role_change);
			await(() -> add.isFinishing());
			// next() built AddroleActivity outside the system, so its result is handed back to the
			// role list by hand. The started intent is matched by its class, the result code is 1,
			// and the data is the finished screen's result intent.
			org.robolectric.Shadows.shadowOf(roles).receiveResult(add.getIntent().setClass(roles, AddroleActivity.class), 1,
					org.robolectric.Shadows.shadowOf(add).getResultIntent());
			idle();
		}
		ListView list = (ListView) roles.findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		// 书生 was added last but shows in the first row.
		assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.tv_rolename)).getText().toString().startsWith("书生"));
		// Tapping row 1 (剑客) makes that role current. Its name and topic land in shared
		// preferences, where the asserts below read them.
		list.performItemClick(list.getChildAt(1), 1, 0);
		SharedPreferenceUtil sp = new SharedPreferenceUtil(main, "com.zalneren.chuanyue");
		assertEquals("剑客的话题", sp.getTopic());
		assertEquals("剑客", sp.getRolename());
		destroy(roles);
		// Once the role list is closed, the Square's current-role label shows the chosen role.
		assertEquals("剑客", ((TextView) main.findViewById(R.id.tv_nowrole)).getText().toString());
	}

	/**
	 * Builds a new MainActivity each time and opens its message tab (button2), so the tab loads
	 * for whoever is logged in now.
	 */
	private MessageFragment messagesTab() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, android.R.id.button2);
		return (MessageFragment) main.getSupportFragmentManager().findFragmentByTag("MESSAGE");
	}

	/**
	 * Sends as the logged-in account by opening the chat straight from an intent. It waits for
	 * nothing after the click.
	 */
	private void say(String toUser, String text) throws Exception {
		Intent intent = new Intent(main, ChatActivity.class).putExtra("chatType", 1).putExtra("userId", "cy_" + toUser);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		type(chat, R.id.et_sendmessage, text);
		click(chat, R.id.btn_send);
	}

	@Test
	public void messagesTabReloadsDeletesAndOpensTheJoinRequests() throws Exception {
		MessageFragment loggedOut = messagesTab();
		// No one has logged in during this test yet, so the tab shows its empty-state image.
		assertEquals(View.VISIBLE, loggedOut.getView().findViewById(R.id.iv_nomessage).getVisibility());

		String reader = register("收信人");
		String writer = register("写信人");
		say(reader, "第一封");
		login(reader);
		MessageFragment messages = messagesTab();
		await(() -> texts(messages.getView()).contains("写信人"));
		assertEquals(View.GONE, messages.getView().findViewById(R.id.iv_nomessage).getVisibility());
		PullToRefreshListView lv = (PullToRefreshListView) messages.getView().findViewById(R.id.lv);

		login(writer);
		say(reader, "第二封");
		login(reader);
		// lv still belongs to the reader's fragment built earlier. Pulling it down reloads it and
		// brings in the message sent since.
		pull(lv, true);
		await(() -> texts(messages.getView()).contains("第二封"));

		ListView list = lv.getRefreshableView();
		View row = rowWith(list, "写信人");
		list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(!texts(messages.getView()).contains("写信人"));
		assertEquals(null, EMChatManager.getInstance().getAllConversations().get("cy_" + writer));

		// The join-requests row shows in the list even after the conversation is gone. Its click
		// target is checked by class name only, without building the screen.
		rowWith(list, "入群申请").performClick();
		assertEquals(ApplyGroupListActivity.class.getName(),
				org.robolectric.Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rolesAskForLoginFirst() throws Exception {
		MyRolesActivity roles = fromSquare(R.id.tv_nowrole);
		// With no one logged in, the role list shows its empty image, and its + button starts no
		// screen.
		assertEquals(View.VISIBLE, roles.findViewById(R.id.iv_nomessage).getVisibility());
		click(roles, R.id.btn_right);
		assertEquals(null, org.robolectric.Shadows.shadowOf(roles).getNextStartedActivity());
	}
}
