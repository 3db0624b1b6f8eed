/*
 * Robolectric tests of the flows that pick a picture, drawn with native graphics so bitmaps hold
 * real pixels. One test checks that an avatar's stored logo reaches the chat screen. The others
 * take a post picture from camera or gallery and check its size in the Square, that it does not
 * ride on later posts, that a failed upload closes its progress dialog, and that tapping it opens
 * the viewer. newPostScreen gives a fresh user with a topic, pick answers the picker and feeds
 * back a result, and shownPicture or sentPicture refresh the Square and read the outcome from its
 * views or its adapter's data.
 */
package com.zalneren.chuanyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalneren.chuanyue.activity.MineInfoActivity;
import com.zalneren.chuanyue.activity.SpaceImageDetailActivity;
import com.zalneren.chuanyue.adapter.HomeViewAdapter;
import com.zalneren.chuanyue.fragment.HomeFragment;
import com.zalneren.chuanyue.utils.SharedPreferenceUtil;

/** The jobs that pick a picture: the avatar, and a post with a picture and its full-screen view. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureTest extends AppTestBase {

	/**
	 * Only the size of this bitmap matters; the camera test checks that its 400 x 300 reaches the
	 * post.
	 */
	private static Bitmap picture(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(200, 80, 40));
		return b;
	}

	/**
	 * The logo kept in the app's preferences after giveAvatar must be the otherheader extra that
	 * the user's own page passes on when ll_chat is tapped.
	 */
	@Test
	public void avatarPickedAndCroppedIsUploadedAndStored() throws Exception {
		String session = register("有头像");
		giveAvatar();
		click(main, android.R.id.button3);
		String logo = new SharedPreferenceUtil(main, "com.zalneren.chuanyue").getUserlogo();
		Intent page = new Intent(main, com.zalneren.chuanyue.activity.UserInfoActivity.class).putExtra("userid", session);
		com.zalneren.chuanyue.activity.UserInfoActivity user = Robolectric
				.buildActivity(com.zalneren.chuanyue.activity.UserInfoActivity.class, page).setup().get();
		// Waits for the nickname so the chat tap acts on a filled-in page.
		await(() -> texts(user.getWindow().getDecorView()).contains("有头像"));
		click(user, R.id.ll_chat);
		assertEquals(logo, shadowOf(user).getNextStartedActivity().getStringExtra("otherheader"));
	}

	/** Picks a picture on the new-post screen from the picker's item (0 camera, 1 gallery). */
	private static void pick(Activity add, int item, Intent result) {
		click(add, R.id.iv_1);
		// The index serves as both position and id, selecting camera (0) or gallery (1) without
		// touching a drawn row.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, item);
		Intent pick = shadowOf(add).getNextStartedActivity();
		// Answers the activity the picker started with RESULT_OK and the given data.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, result);
		idle();
	}

	private static final Intent GALLERY = new Intent().setData(Uri.parse("content://media/external/images/media/7"));

	/** The picture of a post as the Square shows it. */
	private View shownPicture(String text) throws Exception {
		HomeFragment square = square();
		square.refresh();
		await(() -> texts(square.getView()).contains(text));
		ListView feed = ((PullToRefreshListView) square.getView().findViewById(R.id.homeview1_lv)).getRefreshableView();
		return rowWith(feed, text).findViewById(R.id.iv_1);
	}

	/** The picture the server keeps for a post of the Square ("" for none). */
	private String sentPicture(String text) throws Exception {
		square().refresh();
		ListView feed = ((PullToRefreshListView) square().getView().findViewById(R.id.homeview1_lv)).getRefreshableView();
		// The pull header and footer wrap the adapter in a HeaderViewListAdapter; unwrapping it
		// reaches the HomeViewAdapter and its parsed posts.
		HomeViewAdapter posts = (HomeViewAdapter) ((HeaderViewListAdapter) feed.getAdapter()).getWrappedAdapter();
		await(() -> posts.getDatas().stream().anyMatch(w -> w.getWeibo().equals(text)));
		return posts.getDatas().stream().filter(w -> w.getWeibo().equals(text)).findFirst().get().getImg1();
	}

	private Activity newPostScreen() throws Exception {
		register("摄影");
		newRole("摄影师", unique("话题"));
		return newPost(sp().getTopic());
	}

	/** Posts with a picture from the picker's item; returns it as the Square shows it. */
	private View postWithPicture(int item, Intent result) throws Exception {
		Activity add = newPostScreen();
		pick(add, item, result);
		String text = unique("有图");
		publish(add, text);
		View image = shownPicture(text);
		assertEquals(View.VISIBLE, image.getVisibility());
		return image;
	}

	@Test
	public void aCancelledOrAlreadySentPictureGoesWithNoLaterPost() throws Exception {
		// One screen sends three posts: after a pick undone with back, with a fresh pick, and with
		// no new pick. The first and last must both reach the server without a picture.
		Activity add = newPostScreen();
		pick(add, 1, GALLERY);
		click(add, R.id.back); // 取消
		String cancelled = unique("取消了图");
		publish(add, cancelled);
		pick(add, 1, GALLERY);
		publish(add, unique("有图"));
		String after = unique("图已发过");
		publish(add, after);
		assertEquals("", sentPicture(cancelled));
		assertEquals("", sentPicture(after));
	}

	@Test
	public void aRefusedUploadClosesTheProgressAndSaysWhy() throws Exception {
		Activity add = newPostScreen();
		pick(add, 1, GALLERY);
		// Deleting the cached copy, named from the session id and slot 1, sends the upload without
		// its file; assertTrue also proves the pick wrote it there.
		assertTrue(new File(com.zalneren.chuanyue.common.Consts.LOCATIONCACHEBASEPATH, sp().getSession_id() + "_1.jpg").delete());
		type(add, R.id.et_content, unique("图没了"));
		click(add, R.id.btn_right);
		awaitToast("请先登录"); // the upload went without its picture
		assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aCameraPictureReachesTheServerAtItsSize() throws Exception {
		// The camera choice below gets an empty result intent, so the 400 x 300 size can only come
		// from this image.jpg in external storage.
		try (FileOutputStream shot = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "image.jpg"))) {
			picture(400, 300).compress(Bitmap.CompressFormat.JPEG, 90, shot);
		}
		View image = postWithPicture(0, new Intent());
		assertEquals(400, image.getLayoutParams().width);
		assertEquals(300, image.getLayoutParams().height);
	}

	@Test
	public void postWithAPictureShowsItAndOpensTheViewer() throws Exception {
		View image = postWithPicture(1, GALLERY);
		// the picker's picture (Robolectric's MediaStore gives a 100 x 100 one), measured by the server
		assertEquals(100, image.getLayoutParams().width);
		assertEquals(100, image.getLayoutParams().height);
		image.performClick();
		SpaceImageDetailActivity viewer = next(main);
		@SuppressWarnings("unchecked")
		ArrayList<String> images = (ArrayList<String>) viewer.getIntent().getSerializableExtra("images");
		// The URL is also the assertion message, so a failing prefix check shows it.
		assertTrue(images.get(0), images.get(0).startsWith("http://media.example/upload/"));
		// pb_load_local turning GONE marks loading as done; only then is the drawable checked.
		await(() -> viewer.findViewById(R.id.pb_load_local).getVisibility() == View.GONE);
		assertNotEquals(null, ((android.widget.ImageView) viewer.findViewById(R.id.image)).getDrawable());
	}
}
