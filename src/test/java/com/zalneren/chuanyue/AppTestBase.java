package com.zalneren.chuanyue;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalneren.chuanyue.activity.AddWeidoActivity;
import com.zalneren.chuanyue.activity.AddroleActivity;
import com.zalneren.chuanyue.activity.MainActivity;
import com.zalneren.chuanyue.activity.MyRolesActivity;
import com.zalneren.chuanyue.activity.TopicdictActivity;
import com.zalneren.chuanyue.fragment.HomeFragment;
import com.zalneren.chuanyue.activity.RegisterActivity;
import com.zalneren.chuanyue.activity.RegisterInfoActivity;
import com.zalneren.chuanyue.thirdpartylogin.LoginActivity;
import com.zalneren.chuanyue.utils.SharedPreferenceUtil;
import org.robolectric.shadows.ShadowDialog;
import android.app.Dialog;

import backend.BackendServer;

/**
 * Runs the app as a user does: MainActivity first, then the screens its clicks start, against the
 * backend replacement in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	private static int serial;
	private static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<?>> controllers = new java.util.HashMap<Activity, org.robolectric.android.controller.ActivityController<?>>();
	private static final java.util.Map<String, String> emails = new java.util.HashMap<String, String>();
	protected MainActivity main;

	@Before
	public void startApp() throws Exception {
		BackendServer.start("stubs/net/server.p12");
		// one card for the whole run, as on a device: Consts keeps the path it first saw
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
				new java.io.File("target/sdcard").getAbsoluteFile().toPath());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
	}

	/** A name no other test has used in this JVM (the backend keeps its data). */
	protected static synchronized String unique(String prefix) {
		return prefix + System.nanoTime() % 100000 + "x" + (serial++);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (server replies arrive on it). */
	protected static void await(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(30);
			idle();
		}
	}

	protected static void awaitToast(final String text) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Builds the activity the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(cls, intent)
					.setup();
			controllers.put(controller.get(), controller);
			idle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected static void confirmDialog(String button) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.tv_leftbutton) != null;
			}
		});
		Dialog d = ShadowDialog.getLatestDialog();
		TextView left = (TextView) d.findViewById(R.id.tv_leftbutton);
		(button.equals(left.getText().toString()) ? left : d.findViewById(R.id.tv_rightbutton)).performClick();
		idle();
	}

	/** Registers through the screens and returns the register screen, still open. */
	protected static RegisterActivity fillRegister(LoginActivity login, String email, String pwd, String confirm) {
		click(login, R.id.btn_right);
		RegisterActivity register = next(login);
		type(register, R.id.username, email);
		type(register, R.id.password, pwd);
		type(register, R.id.confirm_password, confirm);
		click(register, R.id.submit);
		return register;
	}

	/** A new account made through the login and register screens; returns its session id. */
	protected String register(String nickname) throws Exception {
		sp().logout(); // as in Settings: the login screen is for a logged-out user
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String email = unique("user") + "@example.com";
		RegisterActivity register = fillRegister(login, email, "secret12", "secret12");
		confirmDialog("确定");
		final RegisterInfoActivity info = next(register);
		type(info, R.id.et_nickname, nickname);
		click(info, R.id.btn_submit);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return info.isFinishing();
			}
		});
		shadowOf(info).getNextStartedActivity();
		String session = new SharedPreferenceUtil(main, "com.zalneren.chuanyue").getSession_id();
		emails.put(session, email);
		return session;
	}

	/** Logs in again, through the login screen, as a user that register() made. */
	protected void login(String session) throws Exception {
		new SharedPreferenceUtil(main, "com.zalneren.chuanyue").logout();
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.username, emails.get(session));
		type(login, R.id.password, "secret12");
		click(login, R.id.loginBtn);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
	}

	/** Gives the logged-in user an avatar through my info: pick, crop, upload. */
	protected void giveAvatar() throws Exception {
		final com.zalneren.chuanyue.activity.MineInfoActivity info = Robolectric
				.buildActivity(com.zalneren.chuanyue.activity.MineInfoActivity.class).setup().get();
		idle();
		android.widget.ListView rows = (android.widget.ListView) info.findViewById(R.id.lv_mine);
		rows.getChildAt(0).findViewById(R.id.img_header_ic).performClick();
		confirmDialog("相册");
		Intent pick = shadowOf(info).getNextStartedActivity();
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.parse("content://media/1")));
		Intent crop = shadowOf(info).getNextStartedActivity();
		android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(140, 140, android.graphics.Bitmap.Config.ARGB_8888);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		final SharedPreferenceUtil sp = new SharedPreferenceUtil(main, "com.zalneren.chuanyue");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return sp.getUserlogo().startsWith("/upload/");
			}
		});
	}

	protected static SharedPreferenceUtil sp() {
		return new SharedPreferenceUtil(RuntimeEnvironment.getApplication(), "com.zalneren.chuanyue");
	}

	protected HomeFragment square() {
		return (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("Square");
	}

	/** Shows the Square tab, taps one of its views and builds the screen it starts. */
	protected <T extends Activity> T fromSquare(int id) {
		click(main, android.R.id.button1);
		click(main, id);
		return next(main);
	}

	/** Makes a role, and with it its topic, through the Square's role entry, then goes back to the Square. */
	protected void newRole(String name, String topic) throws Exception {
		MyRolesActivity roles = fromSquare(R.id.tv_nowrole);
		click(roles, R.id.btn_right);
		AddroleActivity add = next(roles);
		type(add, R.id.person, name);
		type(add, R.id.times, topic);
		click(add, R.id.role_change);
		await(() -> add.isFinishing());
		destroy(roles);
	}

	/** The Square's 话题 list, pulled down to reload it, once it shows the topic. */
	protected ListView topics(String topic) throws Exception {
		click(main, android.R.id.button1);
		click(main, R.id.tv_homeview2);
		PullToRefreshListView topics = (PullToRefreshListView) main.findViewById(R.id.homeview2_lv);
		pull(topics, true);
		await(() -> texts(topics).contains(topic));
		return topics.getRefreshableView();
	}

	/** Opens a topic from the Square's 话题 list, and shows 动态 again. */
	protected TopicdictActivity openTopic(String topic) throws Exception {
		ListView list = topics(topic);
		View row = rowWith(list, topic);
		list.performItemClick(row, list.getPositionForView(row), 0);
		click(main, R.id.tv_homeview1);
		return next(main);
	}

	/** Opens the new-post screen from a topic's +; a user without a role creates one on the way. */
	protected AddWeidoActivity newPost(String topic) throws Exception {
		TopicdictActivity topicScreen = openTopic(topic);
		click(topicScreen, R.id.iv_add_weibo);
		AddWeidoActivity add;
		if (sp().getRoleid().isEmpty()) {
			confirmDialog("创建");
			AddroleActivity role = next(topicScreen);
			type(role, R.id.person, "书生");
			type(role, R.id.times, topic);
			click(role, R.id.role_change);
			await(() -> role.isFinishing());
			add = next(role);
		} else {
			add = next(topicScreen);
		}
		return add;
	}

	protected void post(String topic, String text) throws Exception {
		publish(newPost(topic), text);
	}

	/** Posts a text into the current role's topic, making a role with a new topic first when there is none. */
	protected void postText(String text) throws Exception {
		if (sp().getRoleid().isEmpty()) {
			newRole("书生", unique("话题"));
		}
		post(sp().getTopic(), text);
	}

	/** Types the text on a new-post screen, sends it and closes the server's answer. */
	protected static void publish(Activity add, String text) throws Exception {
		type(add, R.id.et_content, text);
		click(add, R.id.btn_right);
		await(new Callable<Boolean>() {
			public Boolean call() {
				android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
				return d != null && "发布成功".equals(shadowOf(d).getMessage());
			}
		});
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE)
				.performClick();
		idle(); // the dialog runs its button's listener from the looper
		org.robolectric.shadows.ShadowAlertDialog.reset();
	}

	/** The shown row of a list that holds the text. */
	protected static View rowWith(android.widget.ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** Closes an activity that next() built, as the back key would. */
	protected static void destroy(Activity activity) {
		controllers.remove(activity).pause().stop().destroy();
		idle();
	}

	/** Pulls a list down (refresh) or up (next page) with a finger. */
	protected static void pull(com.handmark.pulltorefresh.library.PullToRefreshListView list, boolean down) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		float from = down ? 20 : list.getHeight() - 20, to = down ? from + 400 : from - 400;
		long t0 = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t0, t0, android.view.MotionEvent.ACTION_DOWN, 50, from, 0));
		for (int i = 1; i <= 20; i++) {
			list.dispatchTouchEvent(android.view.MotionEvent.obtain(t0, t0 + 10 * i,
					android.view.MotionEvent.ACTION_MOVE, 50, from + (to - from) * i / 20, 0));
		}
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t0, t0 + 220, android.view.MotionEvent.ACTION_UP, 50, to, 0));
		idle();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** Every text on screen, in layout order. */
	protected static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
