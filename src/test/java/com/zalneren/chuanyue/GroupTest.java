package com.zalneren.chuanyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalneren.chuanyue.activity.ApplyGroupListActivity;
import com.zalneren.chuanyue.activity.ApplyToGroupActivity;
import com.zalneren.chuanyue.activity.CreateGroupActivity;
import com.zalneren.chuanyue.activity.GroupDetailActivity;
import com.zalneren.chuanyue.activity.MyGroupActivity;
import com.zalneren.chuanyue.activity.SearchGroupActivity;
import com.zalneren.chuanyue.fragment.HomeFragment;
import com.zalneren.chuanyue.huanxin.activity.ChatActivity;

public class GroupTest extends AppTestBase {

	private GroupDetailActivity search(String name) throws Exception {
		Intent intent = new Intent(main, SearchGroupActivity.class).putExtra("searchtext", name);
		SearchGroupActivity search = Robolectric.buildActivity(SearchGroupActivity.class, intent).setup().get();
		await(() -> texts(search.getWindow().getDecorView()).contains(name));
		ListView list = ((PullToRefreshListView) search.findViewById(R.id.lv_search)).getRefreshableView();
		View row = rowWith(list, name);
		list.performItemClick(row, list.getPositionForView(row), 0);
		GroupDetailActivity detail = next(search);
		await(() -> texts(detail.getWindow().getDecorView()).contains(name));
		return detail;
	}

	@Test
	public void createShareApplyAgreeAndChatInTheGroup() throws Exception {
		String owner = register("群主");
		CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
		String name = unique("读书群");
		type(create, R.id.et_groupname, name);
		type(create, R.id.et_introduction, "爱读书");
		click(create, R.id.btn_create_group);
		assertFalse(create.isFinishing());
		type(create, R.id.et_entryterm, "爱书的人");
		click(create, R.id.btn_create_group);
		confirmDialog("分享");

		HomeFragment square = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("Square");
		await(() -> texts(square.getView()).contains("我创建了一个爱读书的群。欢迎大家加入。加入点击" + name));
		TextView link = null;
		ListView feed = ((PullToRefreshListView) square.getView().findViewById(R.id.homeview1_lv)).getRefreshableView();
		link = (TextView) rowWith(feed, "我创建了一个爱读书的群。欢迎大家加入。加入点击" + name).findViewById(R.id.tv_content);
		ClickableSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class);
		spans[0].onClick(link);
		GroupDetailActivity fromLink = next(main);
		assertEquals(name, fromLink.getIntent().getStringExtra("groupname"));

		String member = register("读者");
		GroupDetailActivity detail = search(name);
		assertEquals("申请加入", ((TextView) detail.findViewById(R.id.tv_apply)).getText().toString());
		click(detail, R.id.ll_apply_group);
		ApplyToGroupActivity apply = next(detail);
		click(apply, R.id.btn_apply_to_group);
		assertEquals("请填写昵称", ShadowToast.getTextOfLatestToast());
		type(apply, R.id.et_groupnickname, "小读者");
		click(apply, R.id.btn_apply_to_group);
		awaitToast("申请成功，请等待对方审核");
		click(apply, R.id.btn_apply_to_group);
		awaitToast("已申请");

		login(owner);
		ApplyGroupListActivity requests = Robolectric.buildActivity(ApplyGroupListActivity.class).setup().get();
		await(() -> texts(requests.getWindow().getDecorView()).contains("小读者申请加入" + name + "群"));
		ListView rows = ((PullToRefreshListView) requests.findViewById(R.id.lv_apply_list)).getRefreshableView();
		rowWith(rows, "小读者申请加入" + name + "群").findViewById(R.id.btn_agree_apply).performClick();
		await(() -> !texts(requests.getWindow().getDecorView()).contains("小读者申请加入" + name + "群"));

		login(member);
		MyGroupActivity mine = Robolectric.buildActivity(MyGroupActivity.class).setup().get();
		await(() -> texts(mine.getWindow().getDecorView()).contains(name));
		GroupDetailActivity joined = search(name);
		assertEquals("进入群", ((TextView) joined.findViewById(R.id.tv_apply)).getText().toString());
		click(joined, R.id.ll_apply_group);
		ChatActivity chat = next(joined);
		type(chat, R.id.et_sendmessage, "大家好");
		click(chat, R.id.btn_send);
		assertTrue(texts(chat.getWindow().getDecorView()).contains("大家好"));

		login(owner);
		String groupid = chat.getIntent().getStringExtra("groupId");
		EMMessage last = EMChatManager.getInstance().getAllConversations().get(groupid).getLastMessage();
		assertEquals("大家好", last.getText());
		assertEquals("cy_" + member, last.getFrom());
	}
}
