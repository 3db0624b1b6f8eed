/*
 * Robolectric tests of the Square feed: pull down reloads and pull up pages, and face codes in a
 * post become image spans. A like needs login, and one made on the detail shows back on the
 * Square. An author's name opens a page with their counts and groups. feed() looks the list up on
 * each call; firstRow refreshes, waits for a post's text and returns its row.
 */
package com.zalneren.chuanyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalneren.chuanyue.activity.CreateGroupActivity;
import com.zalneren.chuanyue.adapter.HomeViewAdapter;
import com.zalneren.chuanyue.bean.Weibo;
import com.zalneren.chuanyue.activity.UserInfoActivity;
import com.zalneren.chuanyue.activity.WeiboActivity;
import com.zalneren.chuanyue.utils.SharedPreferenceUtil;

public class SquareTest extends AppTestBase {

	private PullToRefreshListView feed() {
		return (PullToRefreshListView) square().getView().findViewById(R.id.homeview1_lv);
	}

	private View firstRow(final String text) throws Exception {
		square().refresh();
		await(() -> texts(square().getView()).contains(text));
		return rowWith(feed().getRefreshableView(), text);
	}

	@Test
	public void pullDownReloadsAndPullUpLoadsTheNextPage() throws Exception {
		register("高产");
		String first = unique("最早");
		postText(first);
		for (int i = 0; i < 10; i++) {
			postText(unique("帖子"));
		}
		String newest = unique("最新");
		// This pull happens before newest is posted, so the reload that settles must not show it.
		pull(feed(), true);
		await(() -> !feed().isRefreshing()); // a pull while one is still running is not taken
		assertTrue(!texts(square().getView()).contains(newest));
		postText(newest);
		pull(feed(), true);
		await(() -> texts(square().getView()).contains(newest));
		ListView list = feed().getRefreshableView();
		// Twelve posts exist, but the first page holds ten once header and footer are taken away.
		assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

		// upward drags scroll to the end of the page, then one more pulls up the next page
		for (int i = 0; i < 8 && list.getAdapter().getCount() <= 12; i++) {
			pull(feed(), false);
			Thread.sleep(300);
			idle();
		}
		// More than ten posts plus header and footer means page two arrived.
		assertTrue(list.getAdapter().getCount() > 12);
		boolean found = false;
		// Searches the adapter's data, as the oldest post may lie off screen.
		for (Weibo w : ((HomeViewAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getDatas()) {
			found |= w.getWeibo().equals(first);
		}
		assertTrue("the 11th newest post comes with the second page", found);
	}

	@Test
	public void likeNeedsLoginAndFaceCodesShowAsPictures() throws Exception {
		register("表情");
		String text = unique("你好[微笑]");
		postText(text);
		View row = firstRow(text);
		CharSequence shown = ((TextView) row.findViewById(R.id.tv_content)).getText();
		ImageSpan[] faces = ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class);
		assertEquals(1, faces.length);
		// Exactly one ImageSpan, starting where [微笑] starts in the text, so the text before the
		// code is kept.
		assertEquals(text.indexOf("[微笑]"), ((Spanned) shown).getSpanStart(faces[0]));

		new SharedPreferenceUtil(main, "com.zalneren.chuanyue").logout();
		row.findViewById(R.id.tv_like).performClick();
		assertEquals("您还没有登陆", ShadowToast.getTextOfLatestToast());
		// The refused like leaves the label at " 赞".
		assertEquals(" 赞", ((TextView) row.findViewById(R.id.tv_like)).getText().toString());
	}

	@Test
	public void aLikeOnTheDetailShowsOnTheSquareAfterClosingIt() throws Exception {
		register("回看");
		String text = unique("回看的帖子");
		postText(text);
		firstRow(text).findViewById(R.id.ll_weibo).performClick();
		WeiboActivity detail = next(main);
		click(detail, R.id.tv_like);
		destroy(detail);
		// Closing the detail updates the Square's row before any refresh; the refresh below
		// confirms it.
		assertEquals(" 1", ((TextView) rowWith(feed().getRefreshableView(), text).findViewById(R.id.tv_like)).getText()
				.toString());
		square().refresh();
		await(() -> texts(square().getView()).contains(text));
		assertEquals(" 1", ((TextView) rowWith(feed().getRefreshableView(), text).findViewById(R.id.tv_like)).getText()
				.toString());
	}

	@Test
	public void theAuthorOpensTheirPageWithPostsAndGroups() throws Exception {
		register("有主页");
		CreateGroupActivity create = fromSquare(R.id.img_add);
		String group = unique("主页群");
		type(create, R.id.et_groupname, group);
		type(create, R.id.et_introduction, "介绍");
		type(create, R.id.et_entryterm, "条件");
		click(create, R.id.btn_create_group);
		// The dialog shown after creating the group is dismissed with 取消.
		confirmDialog("取消");
		String text = unique("主页帖");
		postText(text);
		register("访客");
		firstRow(text).findViewById(R.id.tv_name).performClick();
		UserInfoActivity page = next(main);
		await(() -> texts(page.getWindow().getDecorView()).contains("有主页")
				&& texts(page.getWindow().getDecorView()).contains(text));
		// The visited author has one post and belongs to one group.
		assertEquals("1", ((TextView) page.findViewById(R.id.tv_dongtai_count)).getText().toString());
		assertEquals("1", ((TextView) page.findViewById(R.id.tv_group_count)).getText().toString());
		assertEquals(View.VISIBLE, page.findViewById(R.id.img_gender).getVisibility());

		click(page, R.id.ll_group);
		await(() -> texts(page.getWindow().getDecorView()).contains(group));
		List<String> shown = texts(page.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("介绍"));
	}
}
