package com.zalneren.chuanyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
		register("乙");
		Intent page = new Intent(main, UserInfoActivity.class).putExtra("userid", reader);
		UserInfoActivity user = Robolectric.buildActivity(UserInfoActivity.class, page).setup().get();
		await(() -> texts(user.getWindow().getDecorView()).contains("甲"));
		click(user, R.id.ll_chat);
		ChatActivity chat = next(user);
		assertEquals("甲", ((TextView) chat.findViewById(R.id.name)).getText().toString());
		click(chat, R.id.btn_send);
		assertEquals(0, ((ListView) chat.findViewById(R.id.list)).getAdapter().getCount());
		type(chat, R.id.et_sendmessage, "你好");
		click(chat, R.id.btn_send);
		assertEquals(1, ((ListView) chat.findViewById(R.id.list)).getAdapter().getCount());

		login(reader);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, android.R.id.button2);
		MessageFragment messages = (MessageFragment) main.getSupportFragmentManager().findFragmentByTag("MESSAGE");
		await(() -> texts(messages.getView()).contains("乙"));
		assertTrue(texts(messages.getView()).contains("你好"));
		assertEquals("1", ((TextView) main.findViewById(R.id.tv_cart_count)).getText().toString());

		ListView list = ((PullToRefreshListView) messages.getView().findViewById(R.id.lv)).getRefreshableView();
		View row = rowWith(list, "乙");
		list.performItemClick(row, list.getPositionForView(row), 0);
		ChatActivity reply = next(main);
		assertEquals("乙", ((TextView) reply.findViewById(R.id.name)).getText().toString());
		assertTrue(texts(reply.getWindow().getDecorView()).contains("你好"));
	}

	@Test
	public void aNewRoleComesFirstAndTappingOneMakesItCurrent() throws Exception {
		register("角色控");
		MyRolesActivity roles = Robolectric.buildActivity(MyRolesActivity.class).setup().get();
		idle();
		for (String name : new String[] { "剑客", "书生" }) {
			click(roles, R.id.btn_right);
			AddroleActivity add = next(roles);
			type(add, R.id.person, name);
			type(add, R.id.times, name + "的话题");
			click(add, R.id.role_change);
			await(() -> add.isFinishing());
			org.robolectric.Shadows.shadowOf(roles).receiveResult(add.getIntent().setClass(roles, AddroleActivity.class), 1,
					org.robolectric.Shadows.shadowOf(add).getResultIntent());
			idle();
		}
		ListView list = (ListView) roles.findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.tv_rolename)).getText().toString().startsWith("书生"));
		list.performItemClick(list.getChildAt(1), 1, 0);
		SharedPreferenceUtil sp = new SharedPreferenceUtil(main, "com.zalneren.chuanyue");
		assertEquals("剑客的话题", sp.getTopic());
		assertEquals("剑客", sp.getRolename());
	}
}
