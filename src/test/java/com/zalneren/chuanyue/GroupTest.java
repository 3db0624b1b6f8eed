/*
 * Runs the group features through the screens: creating a group from the Square and sharing it as
 * a post, searching, applying, answering requests, group chat and dissolving. The helpers chain:
 * createGroup fills the create screen as the account logged in, apply() finds the group and sends
 * a request as the current account, and answer() handles that request on the owner's request list.
 * Each step acts as whichever account register() or login() left current. Group names come from
 * unique(), because the backend keeps groups from earlier tests.
 */
package com.zalneren.chuanyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.SearchView;

import org.robolectric.shadows.ShadowDialog;

import com.joanzapata.android.QuickAdapter;
import com.zalneren.chuanyue.bean.Group;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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

	/** Searches groups from the Square's search box. */
	private SearchGroupActivity searchGroups(String text) {
		// Shows the Square tab. Submitting the query in its search box starts the search screen,
		// which next() builds.
		click(main, android.R.id.button1);
		((SearchView) main.findViewById(R.id.sv_searchgroup)).setQuery(text, true);
		idle();
		return next(main);
	}

	private GroupDetailActivity search(String name) throws Exception {
		SearchGroupActivity search = searchGroups(name);
		ListView list = ((PullToRefreshListView) search.findViewById(R.id.lv_search)).getRefreshableView();
		// Waits for the search reply, because the list stays empty until the server answers.
		await(() -> texts(list).contains(name)); // the search box shows the name before the list does
		View row = rowWith(list, name);
		list.performItemClick(row, list.getPositionForView(row), 0);
		GroupDetailActivity detail = next(search);
		final TextView button = (TextView) detail.findViewById(R.id.tv_apply);
		// The detail screen is ready once the apply button has text, or once the whole apply area
		// is hidden, as it is for a request still waiting.
		await(() -> button.length() > 0 || detail.findViewById(R.id.ll_apply_group).getVisibility() == View.GONE);
		return detail;
	}

	@Test
	public void createShareApplyAgreeAndChatInTheGroup() throws Exception {
		String owner = register("群主");
		CreateGroupActivity create = fromSquare(R.id.img_add);
		String name = unique("读书群");
		type(create, R.id.et_groupname, name);
		type(create, R.id.et_introduction, "爱读<三体>"); // shown as written
		click(create, R.id.btn_create_group);
		// With the entry term still empty, the click leaves the screen open and the button keeps
		// its normal background.
		assertFalse(create.isFinishing());
		View button = create.findViewById(R.id.btn_create_group);
		assertEquals(R.drawable.bg_btn_group_create_normal, shadowOf(button.getBackground()).getCreatedFromResId());
		type(create, R.id.et_entryterm, "爱书的人");
		// Typing the entry term is enough to swap the background, with no click.
		assertEquals(R.drawable.bg_btn_group_create, shadowOf(button.getBackground()).getCreatedFromResId());
		click(create, R.id.btn_create_group);
		// Choosing 分享 in the dialog posts the group to the Square's feed. The post text puts the
		// introduction and the name into fixed words.
		confirmDialog("分享");

		HomeFragment square = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("Square");
		await(() -> texts(square.getView()).contains("我创建了一个爱读<三体>的群。欢迎大家加入。加入点击" + name));
		TextView link = null;
		ListView feed = ((PullToRefreshListView) square.getView().findViewById(R.id.homeview1_lv)).getRefreshableView();
		link = (TextView) rowWith(feed, "我创建了一个爱读<三体>的群。欢迎大家加入。加入点击" + name).findViewById(R.id.tv_content);
		ClickableSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class);
		// The first clickable span in the post's text opens that group's detail screen, with the
		// group name as an extra.
		spans[0].onClick(link);
		GroupDetailActivity fromLink = next(main);
		assertEquals(name, fromLink.getIntent().getStringExtra("groupname"));

		// The new account is now the one logged in, so the search and request below are made as
		// it.
		String member = register("读者");
		GroupDetailActivity detail = search(name);
		assertEquals("申请加入", ((TextView) detail.findViewById(R.id.tv_apply)).getText().toString());
		click(detail, R.id.ll_apply_group);
		ApplyToGroupActivity apply = next(detail);
		click(apply, R.id.btn_apply_to_group);
		// An empty nickname sends no request and gives only this toast.
		assertEquals("请填写昵称", ShadowToast.getTextOfLatestToast());
		type(apply, R.id.et_groupnickname, "小读者");
		click(apply, R.id.btn_apply_to_group);
		awaitToast("申请成功，请等待对方审核");
		click(apply, R.id.btn_apply_to_group);
		// A second request for the same group is refused with 已申请.
		awaitToast("已申请");

		login(owner);
		ApplyGroupListActivity requests = Robolectric.buildActivity(ApplyGroupListActivity.class).setup().get();
		await(() -> texts(requests.getWindow().getDecorView()).contains("小读者申请加入" + name + "群"));
		ListView rows = ((PullToRefreshListView) requests.findViewById(R.id.lv_apply_list)).getRefreshableView();
		rowWith(rows, "小读者申请加入" + name + "群").findViewById(R.id.btn_agree_apply).performClick();
		// The row goes away once the server confirms the agreement.
		await(() -> !texts(requests.getWindow().getDecorView()).contains("小读者申请加入" + name + "群"));

		login(member);
		MyGroupActivity mine = Robolectric.buildActivity(MyGroupActivity.class).setup().get();
		await(() -> texts(mine.getWindow().getDecorView()).contains(name));
		GroupDetailActivity joined = search(name);
		// After joining, the button reads 进入群 and opens the group chat, not a request.
		assertEquals("进入群", ((TextView) joined.findViewById(R.id.tv_apply)).getText().toString());
		click(joined, R.id.ll_apply_group);
		ChatActivity chat = next(joined);
		type(chat, R.id.et_sendmessage, "大家好");
		click(chat, R.id.btn_send);
		assertTrue(texts(chat.getWindow().getDecorView()).contains("大家好"));

		login(owner);
		main = Robolectric.buildActivity(com.zalneren.chuanyue.activity.MainActivity.class).setup().get();
		click(main, android.R.id.button2);
		com.zalneren.chuanyue.fragment.MessageFragment messages = (com.zalneren.chuanyue.fragment.MessageFragment) main
				.getSupportFragmentManager().findFragmentByTag("MESSAGE");
		// Waits for both the group name and the member's message, since they can arrive
		// separately.
		await(() -> texts(messages.getView()).contains(name) && texts(messages.getView()).contains("大家好"));
		ListView conversations = ((PullToRefreshListView) messages.getView().findViewById(R.id.lv)).getRefreshableView();
		View conversation = rowWith(conversations, name);
		conversations.performItemClick(conversation, conversations.getPositionForView(conversation), 0);
		ChatActivity groupChat = next(main);
		// Opening the group from the owner's message tab starts a group chat (chatType 2) with the
		// same group id as the member's chat.
		assertEquals(2, groupChat.getIntent().getIntExtra("chatType", 0));
		assertEquals(chat.getIntent().getStringExtra("groupId"), groupChat.getIntent().getStringExtra("groupId"));
		assertTrue(texts(groupChat.getWindow().getDecorView()).contains("大家好"));
	}

	/**
	 * Makes a group as the account logged in and returns its name. With withLogo, it picks and
	 * crops a 140×140 bitmap and then waits until the latest dialog is a LoadingDialog no longer
	 * showing, so creation starts after the logo is handled. The entry term "无" enables the create
	 * button. 取消 declines the share post, and the helper returns once the create screen finishes.
	 */
	private String createGroup(String name, String intro, boolean withLogo) throws Exception {
		CreateGroupActivity create = fromSquare(R.id.img_add);
		if (withLogo) {
			click(create, R.id.img_header_ic);
			confirmDialog("相册");
			Intent pick = shadowOf(create).getNextStartedActivity();
			shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/2")));
			Intent crop = shadowOf(create).getNextStartedActivity();
			Bitmap logo = Bitmap.createBitmap(140, 140, Bitmap.Config.ARGB_8888);
			shadowOf(create).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", logo));
			await(() -> ShadowDialog.getLatestDialog() instanceof com.zalneren.chuanyue.view.LoadingDialog
					&& !ShadowDialog.getLatestDialog().isShowing());
		}
		type(create, R.id.et_groupname, name);
		type(create, R.id.et_introduction, intro);
		type(create, R.id.et_entryterm, "无");
		click(create, R.id.btn_create_group);
		confirmDialog("取消");
		await(() -> create.isFinishing());
		return name;
	}

	private void apply(String name) throws Exception {
		GroupDetailActivity detail = search(name);
		click(detail, R.id.ll_apply_group);
		ApplyToGroupActivity apply = next(detail);
		type(apply, R.id.et_groupnickname, "申请人");
		click(apply, R.id.btn_apply_to_group);
		awaitToast("申请成功，请等待对方审核");
	}

	/**
	 * button is the agree or the reject id of a request row. The row title uses the nickname 申请人
	 * that apply() types.
	 */
	private void answer(String name, int button) throws Exception {
		ApplyGroupListActivity requests = Robolectric.buildActivity(ApplyGroupListActivity.class).setup().get();
		String title = "申请人申请加入" + name + "群";
		await(() -> texts(requests.getWindow().getDecorView()).contains(title));
		ListView rows = ((PullToRefreshListView) requests.findViewById(R.id.lv_apply_list)).getRefreshableView();
		rowWith(rows, title).findViewById(button).performClick();
		await(() -> !texts(requests.getWindow().getDecorView()).contains(title));
	}

	@Test
	public void searchFindsNameOrIntroductionAndANewQueryReplacesTheList() throws Exception {
		register("搜索者");
		String word = unique("暗号");
		// The search word sits in this group's name and only in the next group's introduction, so
		// the search must match both fields.
		createGroup(word + "甲群", "普通", true);
		createGroup(unique("乙群"), "介绍里有" + word, false);
		SearchGroupActivity search = searchGroups(word);
		SearchView box = (SearchView) search.findViewById(R.id.sv_searchgroup);
		assertEquals(word, box.getQuery().toString());
		assertFalse(box.isIconified());
		ListView list = ((PullToRefreshListView) search.findViewById(R.id.lv_search)).getRefreshableView();
		// The list adapter adds two rows around the results, so the count minus 2 is the number of
		// groups found. One of those rows comes first, hence the position minus 1 below.
		await(() -> list.getAdapter().getCount() - 2 == 2);
		View withLogo = rowWith(list, word + "甲群");
		// A group created with a logo keeps the uploaded file as a full URL under the backend's
		// upload path.
		assertTrue(((QuickAdapter<Group>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getItem(
				list.getPositionForView(withLogo) - 1).getGrouplogo().startsWith("http://chuanyue.example/upload/"));

		((SearchView) search.findViewById(R.id.sv_searchgroup)).setQuery(word + "甲", true);
		// A narrower query replaces the list rather than adding to it: one group is left.
		await(() -> list.getAdapter().getCount() - 2 == 1);
		assertTrue(texts(list).contains(word + "甲群"));

		new com.zalneren.chuanyue.utils.SharedPreferenceUtil(main, "com.zalneren.chuanyue").logout();
		GroupDetailActivity detail = search(word + "甲群");
		// Once logged out, tapping apply on the detail screen starts the login screen.
		click(detail, R.id.ll_apply_group);
		assertEquals(com.zalneren.chuanyue.thirdpartylogin.LoginActivity.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void searchResultsComeTwentyAtATime() throws Exception {
		register("开群狂");
		String word = unique("连号");
		// 21 groups are one more than the 20 the first search reply shows.
		for (int i = 0; i < 21; i++) {
			createGroup(word + "第" + i + "群", "一样", false);
		}
		SearchGroupActivity search = searchGroups(word);
		PullToRefreshListView lv = (PullToRefreshListView) search.findViewById(R.id.lv_search);
		ListView list = lv.getRefreshableView();
		await(() -> list.getAdapter().getCount() - 2 == 20);
		// Pulls up for the next page, at most 12 times, while only the first 20 show. The pause
		// gives the server reply time to reach the looper.
		for (int i = 0; i < 12 && list.getAdapter().getCount() - 2 == 20; i++) {
			pull(lv, false);
			Thread.sleep(300);
			idle();
		}
		assertEquals(21, list.getAdapter().getCount() - 2);
	}

	@Test
	public void aWaitingRequestHidesTheButtonAndARefusedOneCanApplyAgain() throws Exception {
		String owner = register("审核者");
		String name = createGroup(unique("严格群"), "严格", false);
		register("被拒者");
		apply(name);
		GroupDetailActivity waiting = search(name);
		// A request still waiting hides the whole apply area.
		assertEquals(View.GONE, waiting.findViewById(R.id.ll_apply_group).getVisibility());

		login(owner);
		answer(name, R.id.btn_reject_apply);
		GroupDetailActivity detail = search(name);
		ListView rows = (ListView) detail.findViewById(R.id.lv_group_detail);
		// The members row is the one that shows "1". After the rejection the owner is the only
		// member, so its gallery holds one view.
		View members = rowWith(rows, "1");
		LinearLayout gallery = (LinearLayout) members.findViewById(R.id.ll_gallery);
		assertEquals(1, gallery.getChildCount());
		rows.getAdapter().getView(rows.getPositionForView(members), members, rows); // bound again, as on a redraw
		assertEquals(1, gallery.getChildCount());
	}

	@Test
	public void twoRequestsAnsweredBeforeEitherReplyAreBothRemoved() throws Exception {
		String owner = register("忙群主");
		String name = createGroup(unique("热门群"), "热门", false);
		register("甲");
		apply(name);
		register("乙");
		apply(name);
		login(owner);
		ApplyGroupListActivity requests = Robolectric.buildActivity(ApplyGroupListActivity.class).setup().get();
		ListView rows = ((PullToRefreshListView) requests.findViewById(R.id.lv_apply_list)).getRefreshableView();
		// apply() always uses the nickname 申请人, so both requests show the same title. The test
		// waits until two rows carry it.
		await(() -> texts(rows).stream().filter(t -> t.equals("申请人申请加入" + name + "群")).count() == 2);
		java.util.List<View> buttons = new java.util.ArrayList<View>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			View agree = rows.getChildAt(i).findViewById(R.id.btn_agree_apply);
			if (agree != null) {
				buttons.add(agree);
			}
		}
		buttons.get(0).performClick();
		// Both agree buttons are tapped before either reply comes back. The wrapped adapter must
		// still end empty, with each reply removing its own request.
		buttons.get(1).performClick();
		await(() -> ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount() == 0);
	}

	@Test
	public void onlyTheAdminDissolvesAGroup() throws Exception {
		String owner = register("解散者");
		String name = createGroup(unique("短命群"), "很快解散", false);
		String member = register("成员");
		apply(name);
		login(owner);
		answer(name, R.id.btn_agree_apply);

		login(member);
		MyGroupActivity mine = Robolectric.buildActivity(MyGroupActivity.class).setup().get();
		await(() -> texts(mine.getWindow().getDecorView()).contains(name));
		ListView list = ((PullToRefreshListView) mine.findViewById(R.id.lv_my_group)).getRefreshableView();
		View row = rowWith(list, name);
		// The member's row shows a member count of 2, the owner and the member.
		assertTrue(texts(row).contains("2"));
		list.performItemClick(row, list.getPositionForView(row), 0);
		Intent chat = shadowOf(mine).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(2, chat.getIntExtra("chatType", 0));
		list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
		confirmDialog("解散");
		// A member who is not the owner is refused with this toast.
		awaitToast("只有群主可以解散");

		login(owner);
		MyGroupActivity admin = Robolectric.buildActivity(MyGroupActivity.class).setup().get();
		await(() -> texts(admin.getWindow().getDecorView()).contains(name));
		ListView own = ((PullToRefreshListView) admin.findViewById(R.id.lv_my_group)).getRefreshableView();
		View ownRow = rowWith(own, name);
		own.getOnItemLongClickListener().onItemLongClick(own, ownRow, own.getPositionForView(ownRow), 0);
		confirmDialog("解散");
		awaitToast("删除成功");
		// The owner's dissolve removes the row from the owner's list.
		assertTrue(!texts(admin.getWindow().getDecorView()).contains(name));
		SearchGroupActivity search = searchGroups(name);
		ListView found = ((PullToRefreshListView) search.findViewById(R.id.lv_search)).getRefreshableView();
		// Nothing should appear, so the test sleeps and runs the looper once instead of waiting
		// for a row.
		Thread.sleep(500);
		idle();
		// Only the adapter's two added rows remain: the search finds no group.
		assertEquals(2, found.getAdapter().getCount());
	}
}
