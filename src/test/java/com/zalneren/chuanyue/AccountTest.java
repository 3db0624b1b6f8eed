/*
 * Robolectric tests of the account flows reached from the My tab of the main activity. They cover
 * registration, email and QQ login, logout, settings, password change, profile editing, the
 * no-network banner and the My tab's rows and counts. Each test drives real activities through
 * helpers and the main field inherited from AppTestBase. Outcomes are checked through toasts,
 * shown texts, the stored profile returned by sp() and the chat SDK's current user, which is
 * expected to be "cy_" plus the session id after a login.
 */
package com.zalneren.chuanyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.zalneren.chuanyue.activity.MainActivity;
import com.zalneren.chuanyue.activity.RegisterActivity;
import com.zalneren.chuanyue.activity.RegisterInfoActivity;
import com.zalneren.chuanyue.activity.MineInfoActivity;
import com.zalneren.chuanyue.activity.ResetpwdActivity;
import com.zalneren.chuanyue.activity.SetInfoActivity;
import com.zalneren.chuanyue.activity.SettingActivity;
import com.zalneren.chuanyue.thirdpartylogin.LoginActivity;

public class AccountTest extends AppTestBase {

	/** Taps a row of the My tab and opens the screen it starts. */
	private <T extends Activity> T fromMyTab(int row) {
		// The button3 click comes first so that the My tab rows are on screen before one is
		// tapped.
		click(main, android.R.id.button3);
		main.findViewById(row).performClick();
		// The return type is inferred from the caller's variable, so a row that opens a different
		// screen fails at the call site with a ClassCastException.
		return next(main);
	}

	private LoginActivity openLogin() {
		// rl_my_info opens the login screen only while nobody is signed in; after a login,
		// openMineInfo taps the same row to reach my info.
		return fromMyTab(R.id.rl_my_info);
	}

	/**
	 * Registers a new account, then picks a gallery image whose crop result carries no picture,
	 * which must leave the stored logo empty. The nickname typed here must then show on the My tab
	 * of the MainActivity that follows.
	 */
	@Test
	public void registerThenSetNicknameShowsItOnMyTab() throws Exception {
		String email = unique("reader") + "@example.com";
		RegisterActivity register = fillRegister(openLogin(), email, "secret12", "secret12");
		confirmDialog("确定");
		RegisterInfoActivity info = next(register);
		click(info, R.id.img_header_ic);
		confirmDialog("相册");
		Intent pick = shadowOf(info).getNextStartedActivity();
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/3")));
		Intent crop = shadowOf(info).getNextStartedActivity();
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("outputX", 140)); // no picture came
		assertEquals("", sp().getUserlogo());
		type(info, R.id.et_nickname, "小明");
		click(info, R.id.btn_submit);
		await(() -> info.isFinishing());
		MainActivity again = next(info);
		click(again, android.R.id.button3);
		assertEquals("小明", ((TextView) again.findViewById(R.id.tv_nickname)).getText().toString());
		assertEquals("cy_" + sp().getSession_id(), EMChatManager.getInstance().getCurrentUser());
	}

	/**
	 * The register form rejects an empty email, text that is not an email, a 5-character password
	 * (under 6) and a mismatched confirmation, each with its own toast read right after the click.
	 * An email registered once is refused the second time, and that toast is awaited rather than
	 * read at once.
	 */
	@Test
	public void registerRefusesBadInputAndTakenEmail() throws Exception {
		LoginActivity login = openLogin();
		RegisterActivity register = fillRegister(login, "", "secret12", "secret12");
		assertEquals("账号/密码不能为空", ShadowToast.getTextOfLatestToast());
		click(register, R.id.register_accede); // the agreement toggle only toggles
		assertFalse(register.isFinishing());
		// The same LoginActivity is reused for every attempt.
		fillRegister(login, "abc", "secret12", "secret12");
		assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast());
		fillRegister(login, "a@example.com", "12345", "12345");
		assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
		fillRegister(login, "a@example.com", "secret12", "secret13");
		assertEquals("密码输入不正确", ShadowToast.getTextOfLatestToast());

		String email = unique("taken") + "@example.com";
		fillRegister(login, email, "secret12", "secret12");
		confirmDialog("确定");
		fillRegister(login, email, "secret12", "secret12");
		awaitToast("该邮箱已注册");
	}

	@Test
	public void emailLoginChecksFieldsAndPassword() throws Exception {
		String email = unique("login") + "@example.com";
		fillRegister(openLogin(), email, "secret12", "secret12");
		confirmDialog("确定");
		// Logging out makes the next openLogin land on the login screen instead of my info.
		sp().logout();

		LoginActivity login = openLogin();
		click(login, R.id.loginBtn);
		assertEquals("账号/密码为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.username, "abc");
		type(login, R.id.password, "secret12");
		click(login, R.id.loginBtn);
		assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast());
		type(login, R.id.username, email);
		type(login, R.id.password, "wrong99");
		click(login, R.id.loginBtn);
		awaitToast("邮箱或密码错误");
		// A wrong password leaves the logged-out session value untouched.
		assertEquals("未登录", sp().getSession_id());

		type(login, R.id.password, "secret12");
		click(login, R.id.loginBtn);
		await(() -> login.isFinishing());
		assertEquals(email, sp().getUseremail());
		assertEquals("cy_" + sp().getSession_id(), EMChatManager.getInstance().getCurrentUser());
	}

	private void qqLogin(LoginActivity login) throws Exception {
		click(login, R.id.login_btn_qq);
		await(() -> login.isFinishing());
	}

	/**
	 * QQ login must return the same session id after a plain logout and again after exiting
	 * through settings. The exit clears both the session and the chat user.
	 */
	@Test
	public void qqLoginReachesTheSameAccountAfterLogout() throws Exception {
		qqLogin(openLogin());
		String first = sp().getSession_id();
		assertNotEquals("未登录", first);
		sp().logout(); // QQ still holds the sign-in: one tap signs in again
		qqLogin(openLogin());
		assertEquals(first, sp().getSession_id());

		SettingActivity settings = settings();
		click(settings, R.id.exit);
		// The exit confirmation must have no platform title view before it is confirmed.
		assertEquals(null, org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.title));
		confirmDialog("退出");
		assertEquals("未登录", sp().getSession_id());
		assertEquals(null, EMChatManager.getInstance().getCurrentUser());
		// main is replaced by the activity that settings starts, so later fromMyTab calls tap rows
		// on that new screen.
		main = next(settings);

		LoginActivity again = openLogin();
		click(again, R.id.login_btn_qq);
		await(() -> again.isFinishing());
		assertEquals(first, sp().getSession_id());
	}

	private SettingActivity settings() {
		return fromMyTab(R.id.rl_setting);
	}

	@Test
	public void settingsShowVersionAndAnswerTheUpdateCheck() throws Exception {
		SettingActivity settings = settings();
		assertTrue(((TextView) settings.findViewById(R.id.tv_version)).getText().toString().contains("1.0"));
		click(settings, R.id.setting_update);
		awaitToast("你当前已经是最新版本了。");
		// While logged out, the password row starts no activity; after registering, the
		// password-change test reaches ResetpwdActivity from the same row.
		click(settings, R.id.setting_pwd);
		Activity started = null;
		// Compared against null: no intent is queued.
		assertEquals(started, org.robolectric.Shadows.shadowOf(settings).getNextStartedActivity());
		click(settings, R.id.setting_suggestion);
		SetInfoActivity feedback = next(settings);
		assertTrue(texts(feedback.getWindow().getDecorView()).contains("设置意见"));
	}

	/**
	 * A mismatched new password and then a wrong old one are refused before a valid change
	 * succeeds. Afterwards the old password no longer logs in, and the new one logs into the same
	 * session.
	 */
	@Test
	public void changePasswordIsCheckedThenOnlyTheNewOneLogsIn() throws Exception {
		String session = register("改密码");
		SettingActivity settings = settings();
		click(settings, R.id.setting_pwd);
		ResetpwdActivity reset = next(settings);
		type(reset, R.id.et_oldpsw, "secret12");
		type(reset, R.id.et_newpsw, "newpass1");
		type(reset, R.id.et_newpsw2, "newpass2");
		click(reset, R.id.tv_confirm);
		awaitToast("输入密码不一致");
		// Only the old password is now wrong and the two new ones match, so this toast comes from
		// the old-password check alone.
		type(reset, R.id.et_oldpsw, "wrongold");
		type(reset, R.id.et_newpsw2, "newpass1");
		click(reset, R.id.tv_confirm);
		awaitToast("原密码错误");
		// Restoring the old password, with matching new ones still in place, makes the third
		// attempt valid.
		type(reset, R.id.et_oldpsw, "secret12");
		click(reset, R.id.tv_confirm);
		awaitToast("修改成功");

		String email = sp().getUseremail();
		sp().logout();
		LoginActivity login = openLogin();
		type(login, R.id.username, email);
		type(login, R.id.password, "secret12");
		click(login, R.id.loginBtn);
		awaitToast("邮箱或密码错误");
		type(login, R.id.password, "newpass1");
		click(login, R.id.loginBtn);
		await(() -> login.isFinishing());
		assertEquals(session, sp().getSession_id());
	}

	private MineInfoActivity openMineInfo() {
		return fromMyTab(R.id.rl_my_info);
	}

	/** Taps a row of my info (1 nickname, 2 birthday, 3 gender, 4 sign; the header is 0). */
	private static void tapRow(MineInfoActivity info, int row) {
		ListView rows = (ListView) info.findViewById(R.id.lv_mine);
		// getChildAt sees only rows that are currently laid out, so the tapped row must be on
		// screen. Both the child index and the item position are the row number plus one.
		rows.performItemClick(rows.getChildAt(row + 1), row + 1, 0);
		idle();
	}

	private static void setText(MineInfoActivity info, int row, String text) {
		tapRow(info, row);
		SetInfoActivity edit = next(info);
		type(edit, R.id.et_text, text);
		click(edit, R.id.btn_OK);
		// The edit screen's result is handed back to info by hand, with the edit screen's starting
		// intent as the request, so info processes it as its activity result.
		org.robolectric.Shadows.shadowOf(info).receiveResult(edit.getIntent(), Activity.RESULT_OK,
				org.robolectric.Shadows.shadowOf(edit).getResultIntent());
		idle();
	}

	@Test
	public void editProfileRowsThenSaveShowsOnMyTab() throws Exception {
		register("旧名");
		MineInfoActivity info = openMineInfo();
		tapRow(info, 1);
		SetInfoActivity edit = next(info);
		assertEquals("旧名", ((TextView) edit.findViewById(R.id.et_text)).getText().toString());
		// A single space is refused: a toast appears and the edit screen stays open.
		type(edit, R.id.et_text, " ");
		click(edit, R.id.btn_OK);
		assertTrue(ShadowToast.showedToast("您可能忘了写点什么了吗？"));
		assertFalse(edit.isFinishing());

		setText(info, 1, "新名");
		setText(info, 4, "爱读书");
		tapRow(info, 2);
		android.app.DatePickerDialog date = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 2 is March and the row shows 1990-3-5, the same
		// value later read from sp().getBirthday().
		date.updateDate(1990, 2, 5);
		date.getButton(android.app.DatePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
		tapRow(info, 3);
		// Choosing the item at index 1 is expected to store gender "2", as the final assertions
		// check.
		org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertTrue(texts(info.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("新名", "1990-3-5", "女", "爱读书")));
		click(info, R.id.btn_right);
		await(() -> info.isFinishing());

		// With the local nickname and sign cleared, the new MainActivity can show them only by
		// loading the profile again, which the await below waits for.
		sp().setUsername("");
		sp().setSign("");
		main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, android.R.id.button3);
		await(() -> "新名".equals(((TextView) main.findViewById(R.id.tv_nickname)).getText().toString()));
		assertEquals("爱读书", ((TextView) main.findViewById(R.id.tv_homecity)).getText().toString());
		assertEquals("2", sp().getUsergender());
		assertEquals("1990-3-5", sp().getBirthday());
	}

	/**
	 * A fresh QQ account has an empty nickname, and saving my info without one is refused while
	 * the screen stays open.
	 */
	@Test
	public void anEmptyNicknameIsNotSaved() throws Exception {
		qqLogin(openLogin());
		assertEquals("", sp().getUsername());
		MineInfoActivity info = openMineInfo();
		click(info, R.id.btn_right);
		awaitToast("昵称不能为空");
		assertFalse(info.isFinishing());
	}

	@Test
	public void theMyTabSaysSoWhenNoNetworkIsLeftOnADeviceWithoutMobileData() throws Exception {
		click(main, android.R.id.button3);
		ConnectivityManager net = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile info is removed entirely, as on a device without mobile data, and Wi-Fi is
		// reported as disconnected.
		shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// The broadcast makes main re-check connectivity, after which tv_noNet must be visible.
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_noNet).getVisibility());
	}

	@Test
	public void myTabRowsAndCountsFollowTheServer() throws Exception {
		click(main, android.R.id.button3);
		// While logged out, the my-posts row opens the login screen.
		main.findViewById(R.id.rl_mydt).performClick();
		assertEquals(LoginActivity.class.getName(), org.robolectric.Shadows.shadowOf(main).getNextStartedActivity()
				.getComponent().getClassName());

		register("数数");
		// A fresh MainActivity is built after each change so the post count is loaded anew. It
		// goes from "0" to "1" after one post, and the second read is awaited.
		main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, android.R.id.button3);
		assertEquals("0", ((TextView) main.findViewById(R.id.tv_dongtai_count)).getText().toString());
		postText(unique("算一条"));
		main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, android.R.id.button3);
		await(() -> "1".equals(((TextView) main.findViewById(R.id.tv_dongtai_count)).getText().toString()));

		// rows and screens are parallel arrays: tapping rows[i] must start the activity named
		// screens[i] in the activity package.
		int[] rows = { R.id.rl_my_info, R.id.rl_mydt, R.id.rl_groupdt, R.id.rl_setting };
		String[] screens = { "MineInfoActivity", "MyweiboActivity", "MyGroupActivity", "SettingActivity" };
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			assertEquals("com.zalneren.chuanyue.activity." + screens[i], org.robolectric.Shadows.shadowOf(main)
					.getNextStartedActivity().getComponent().getClassName());
		}
	}
}
