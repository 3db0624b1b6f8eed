/*
 * Robolectric tests of posts and comments: topics and roles, likes, and the rules for sending a
 * comment (text, avatar, login, blank text refused by the server). They also cover paging of a
 * user's posts and of a post's comments, deleting a post or a comment, following a topic, and
 * logging in from the new-post button. Results show up later than the action that causes them.
 * Each step therefore acts and then polls with await, or sleeps and idles between pulls, before it
 * asserts.
 */
package com.zalneren.chuanyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalneren.chuanyue.activity.AddWeidoActivity;
import com.zalneren.chuanyue.activity.MycollectlistActivity;
import com.zalneren.chuanyue.activity.MyweiboActivity;
import com.zalneren.chuanyue.thirdpartylogin.LoginActivity;
import com.zalneren.chuanyue.activity.TopicdictActivity;
import com.zalneren.chuanyue.activity.WeiboActivity;
import com.zalneren.chuanyue.adapter.HomeViewAdapter;
import com.zalneren.chuanyue.utils.SharedPreferenceUtil;

@Config(qualifiers = "h1200dp") // room for a post and its comments on one screen
public class PostTest extends AppTestBase {

	private ListView squareList() {
		return ((PullToRefreshListView) square().getView().findViewById(R.id.homeview1_lv)).getRefreshableView();
	}

	/**
	 * Reads square() anew on each poll and returns only once the text is on screen.
	 */
	private void refreshSquare(final String text) throws Exception {
		square().refresh();
		await(() -> texts(square().getView()).contains(text));
	}

	@Test
	public void aTopicRowOpensItsPostsAndANewRolePostsIntoIt() throws Exception {
		register("出题人");
		String topic = unique("话题");
		String empty = unique("别的话题");
		newRole("先生", topic);
		newRole("学生", empty);
		// Of the two roles, the one made last is shown as current.
		assertEquals("学生", ((TextView) main.findViewById(R.id.tv_nowrole)).getText().toString());
		register("小明");
		post(topic, "第一条");
		post(topic, "第二条");
		assertEquals(topic, sp().getTopic());

		refreshSquare("第二条");
		List<String> shown = texts(square().getView());
		// The newer post is listed above the older one.
		assertTrue(shown.indexOf("第二条") < shown.indexOf("第一条"));
		assertTrue(shown.contains("小明"));
		// The topic's row in the topic list reads the topic and then two counts, both 2 after the
		// two posts of this test.
		assertEquals(java.util.Arrays.asList(topic, "2", "2"), texts(rowWith(topics(topic), topic)));

		// The other topic has no posts, so its screen ends with the 没有更多了 toast and shows none of
		// this topic's posts.
		TopicdictActivity other = openTopic(empty);
		awaitToast("没有更多了");
		assertTrue(!texts(other.getWindow().getDecorView()).contains("第一条"));
		TopicdictActivity same = openTopic(topic);
		await(() -> texts(same.getWindow().getDecorView()).contains("第一条"));
	}

	@Test
	public void likeFromTheSquareThenCommentOnTheDetail() throws Exception {
		register("评论者");
		String text = unique("可评论的帖子");
		postText(text);
		refreshSquare(text);

		View row = rowWith(squareList(), text);
		TextView like = (TextView) row.findViewById(R.id.tv_like);
		like.performClick();
		// The row updates at once and the count carries a leading space; the refresh below must
		// keep the same value.
		assertEquals(" 1", like.getText().toString());
		refreshSquare(text);
		assertEquals(" 1", ((TextView) rowWith(squareList(), text).findViewById(R.id.tv_like)).getText().toString());

		rowWith(squareList(), text).findViewById(R.id.ll_weibo).performClick();
		WeiboActivity detail = next(main);
		// An empty input is refused with a toast at once, with no waiting.
		click(detail, R.id.btn_send);
		assertEquals("您是不是忘了写点什么...", ShadowToast.getTextOfLatestToast());
		type(detail, R.id.et_sendmessage, "写得好");
		click(detail, R.id.btn_send);
		confirmDialog("取消"); // commenting needs an avatar first
		giveAvatar();
		type(detail, R.id.et_sendmessage, "  ");
		click(detail, R.id.btn_send);
		awaitToast("评论不能为空"); // the server's refusal counts nothing and keeps the input
		assertEquals("  ", ((TextView) detail.findViewById(R.id.et_sendmessage)).getText().toString());
		assertFalse(texts(detail.getWindow().getDecorView()).contains("1评论"));
		type(detail, R.id.et_sendmessage, "写得好");
		click(detail, R.id.btn_send);
		// Success shows the comment text and the count 1评论 together.
		await(() -> texts(detail.getWindow().getDecorView()).contains("1评论")
				&& texts(detail.getWindow().getDecorView()).contains("写得好"));
	}

	@Test
	public void myPostsComePageByPageAndOneIsDeleted() throws Exception {
		register("作者");
		postText("留下的");
		// With 留下的 first and 要删的 last there are eleven posts, one more than a page holds, so the
		// oldest, 留下的, falls to page two.
		for (int i = 0; i < 9; i++) {
			postText(unique("中间"));
		}
		postText("要删的");
		// button3 is the My tab, as StartTest checks.
		click(main, android.R.id.button3);
		main.findViewById(R.id.rl_mydt).performClick();
		MyweiboActivity mine = next(main);
		await(() -> texts(mine.getWindow().getDecorView()).contains("要删的"));
		ListView list = ((PullToRefreshListView) mine.findViewById(R.id.lv)).getRefreshableView();
		assertEquals(12, list.getAdapter().getCount()); // ten posts, the pull header and footer
		// Each upward pull scrolls the list, and at its end one more loads the next page. The loop
		// stops as soon as the count changes, or after eight tries.
		for (int i = 0; i < 8 && list.getAdapter().getCount() == 12; i++) {
			pull((PullToRefreshListView) mine.findViewById(R.id.lv), false);
			Thread.sleep(300);
			idle();
		}
		assertEquals(13, list.getAdapter().getCount());
		// Index 10 of the adapter's data is the eleventh post, the oldest.
		assertEquals("留下的", ((HomeViewAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter())
				.getItem(10).getWeibo());

		// Back to the top so that the newest post's row is laid out and can be found.
		list.setSelection(0);
		idle();
		View row = rowWith(list, "要删的");
		// Calls the long-click listener with the row's position, as a long press would.
		list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
		confirmDialog("删除");
		awaitToast("删除成功");
		assertTrue(!texts(mine.getWindow().getDecorView()).contains("要删的"));
		assertEquals(12, list.getAdapter().getCount());
	}

	private WeiboActivity openPost(String text) throws Exception {
		refreshSquare(text);
		rowWith(squareList(), text).findViewById(R.id.ll_weibo).performClick();
		WeiboActivity detail = next(main);
		// pb going to GONE marks the detail and its comments as loaded.
		await(() -> detail.findViewById(R.id.pb).getVisibility() == View.GONE);
		return detail;
	}

	private static void comment(WeiboActivity detail, String text) throws Exception {
		type(detail, R.id.et_sendmessage, text);
		click(detail, R.id.btn_send);
		final TextView input = (TextView) detail.findViewById(R.id.et_sendmessage);
		// An emptied input together with the shown text marks the comment as accepted.
		await(() -> input.length() == 0 && texts(detail.getWindow().getDecorView()).contains(text));
	}

	/**
	 * Counts comments only, leaving out the list's header and footer.
	 */
	private static int shownComments(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void aNewCommentStartsThePagesOfCommentsAgain() throws Exception {
		register("话痨");
		giveAvatar();
		String text = unique("长楼");
		postText(text);
		WeiboActivity detail = openPost(text);
		// Twenty comments fill two pages of ten. Each round sees page one, pulls up page two, then
		// comments. The new comment must restart paging, so the next round again starts at ten.
		for (int i = 0; i < 20; i++) {
			comment(detail, "第" + i + "楼");
		}
		PullToRefreshListView lv = (PullToRefreshListView) detail.findViewById(R.id.lv);
		ListView list = lv.getRefreshableView();
		for (int round = 0; round < 2; round++) {
			assertEquals(10, shownComments(list));
			for (int i = 0; i < 8 && shownComments(list) == 10; i++) {
				pull(lv, false);
				Thread.sleep(300);
				idle();
			}
			assertEquals(20, shownComments(list)); // the second page, not the one after it
			comment(detail, "又一楼" + round);
		}
	}

	@Test
	public void leavingTheNewPostScreenBeforeTheAnswerIsSafe() throws Exception {
		register("急性子");
		newRole("急", unique("话题"));
		Activity add = newPost(sp().getTopic());
		String text = unique("发了就走");
		type(add, R.id.et_content, text);
		click(add, R.id.btn_right);
		// The screen is destroyed right after sending; the test passes if the late reply does no
		// harm and the post still reaches the Square.
		destroy(add);
		for (int i = 0; i < 10; i++) { // the answer comes to a closed screen
			Thread.sleep(100);
			idle();
		}
		refreshSquare(text);
	}

	@Test
	public void onlyTheAuthorOfACommentDeletesItAndATapQuotesIt() throws Exception {
		register("楼主");
		giveAvatar();
		String text = unique("讨论帖");
		postText(text);
		comment(openPost(text), "楼主的评论");
		register("路人");
		giveAvatar();
		WeiboActivity detail = openPost(text);
		comment(detail, "路人的评论");
		assertTrue(texts(detail.getWindow().getDecorView()).contains("2评论"));
		ListView list = ((PullToRefreshListView) detail.findViewById(R.id.lv)).getRefreshableView();

		View others = rowWith(list, "楼主的评论");
		// A tap on another user's comment fills the input with an @ quote of its author.
		list.performItemClick(others, list.getPositionForView(others), 0);
		assertEquals("@楼主:", ((TextView) detail.findViewById(R.id.et_sendmessage)).getText().toString());
		// Clears the recorded dialogs, so null below means the long press opened none.
		ShadowDialog.reset();
		list.getOnItemLongClickListener().onItemLongClick(list, others, list.getPositionForView(others), 0);
		assertEquals(null, ShadowDialog.getLatestDialog());

		View mine = rowWith(list, "路人的评论");
		// Only on one's own comment does a long press offer deletion.
		list.getOnItemLongClickListener().onItemLongClick(list, mine, list.getPositionForView(mine), 0);
		confirmDialog("确定");
		awaitToast("删除成功！");
		assertTrue(!texts(detail.getWindow().getDecorView()).contains("路人的评论"));
		destroy(detail);
		// Reopening reads the count back: one comment is left.
		WeiboActivity again = openPost(text);
		await(() -> texts(again.getWindow().getDecorView()).contains("1评论"));
	}

	@Test
	public void aLoggedOutCommentOffersLogin() throws Exception {
		register("被看");
		String text = unique("公开帖");
		postText(text);
		new SharedPreferenceUtil(main, "com.zalneren.chuanyue").logout();
		WeiboActivity detail = openPost(text);
		type(detail, R.id.et_sendmessage, "想评论");
		click(detail, R.id.btn_send);
		confirmDialog("登录");
		assertEquals(LoginActivity.class.getName(),
				org.robolectric.Shadows.shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void followATopicAndFindItsPostsInMyFollows() throws Exception {
		register("关注者");
		String topic = unique("追的话题");
		newRole("追星", topic);
		TopicdictActivity screen = openTopic(topic);
		// The first tap follows; a second one reports that the topic is already followed.
		click(screen, R.id.btn_right);
		awaitToast("关注成功");
		click(screen, R.id.btn_right);
		awaitToast("已关注");

		click(main, R.id.tv_homeview2);
		MycollectlistActivity follows = fromSquare(R.id.tv_seemore);
		// With no post in the topic yet, the follows list shows its empty image.
		await(() -> follows.findViewById(R.id.iv_nomessage).getVisibility() == View.VISIBLE);
		post(topic, "话题里的帖");
		click(main, R.id.tv_homeview2);
		MycollectlistActivity again = fromSquare(R.id.tv_seemore);
		await(() -> texts(again.getWindow().getDecorView()).contains("话题里的帖"));
		assertEquals(View.GONE, again.findViewById(R.id.iv_nomessage).getVisibility());

		sp().logout();
		// Logged out, following asks for login instead.
		TopicdictActivity loggedOut = openTopic(topic);
		click(loggedOut, R.id.btn_right);
		awaitToast("请先登录");
	}

	@Test
	public void aLoggedOutPostAsksForLoginThenNeedsText() throws Exception {
		String session = register("写手");
		String email = sp().getUseremail();
		String topic = unique("话题");
		newRole("笔者", topic);
		sp().logout();
		TopicdictActivity screen = openTopic(topic);
		click(screen, R.id.iv_add_weibo);
		LoginActivity login = next(screen);
		// cls names the activity to open after login, here the new-post screen.
		assertEquals("com.zalneren.chuanyue.activity.AddWeidoActivity", login.getIntent().getStringExtra("cls"));
		type(login, R.id.username, email);
		type(login, R.id.password, "secret12");
		click(login, R.id.loginBtn);
		// The login finishes its screen, restores the same session, and starts the new-post screen
		// from it.
		await(() -> login.isFinishing());
		assertEquals(session, sp().getSession_id());
		Activity add = next(login);
		// With no text, sending is refused with a toast at once.
		click(add, R.id.btn_right);
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
	}
}
