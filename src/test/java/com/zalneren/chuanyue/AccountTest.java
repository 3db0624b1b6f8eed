package com.zalneren.chuanyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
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
import com.zalneren.chuanyue.utils.SharedPreferenceUtil;

public class AccountTest extends AppTestBase {

	private SharedPreferenceUtil sp() {
		return new SharedPreferenceUtil(main, "com.zalneren.chuanyue");
	}

	private LoginActivity openLogin() {
		click(main, android.R.id.button3);
		main.findViewById(R.id.rl_my_info).performClick();
		return next(main);
	}

	@Test
	public void registerThenSetNicknameShowsItOnMyTab() throws Exception {
		String email = unique("reader") + "@example.com";
		RegisterActivity register = fillRegister(openLogin(), email, "secret12", "secret12");
		confirmDialog("确定");
		RegisterInfoActivity info = next(register);
		type(info, R.id.et_nickname, "小明");
		click(info, R.id.btn_submit);
		await(() -> info.isFinishing());
		MainActivity again = next(info);
		click(again, android.R.id.button3);
		assertEquals("小明", ((TextView) again.findViewById(R.id.tv_nickname)).getText().toString());
		assertEquals("cy_" + sp().getSession_id(), EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void registerRefusesBadInputAndTakenEmail() throws Exception {
		LoginActivity login = openLogin();
		fillRegister(login, "", "secret12", "secret12");
		assertEquals("账号/密码不能为空", ShadowToast.getTextOfLatestToast());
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
		assertEquals("未登录", sp().getSession_id());

		type(login, R.id.password, "secret12");
		click(login, R.id.loginBtn);
		await(() -> login.isFinishing());
		assertEquals(email, sp().getUseremail());
		assertEquals("cy_" + sp().getSession_id(), EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void qqLoginReachesTheSameAccountAfterLogout() throws Exception {
		LoginActivity login = openLogin();
		click(login, R.id.login_btn_qq);
		await(() -> login.isFinishing());
		String first = sp().getSession_id();
		assertNotEquals("未登录", first);

		SettingActivity settings = settings();
		click(settings, R.id.exit);
		confirmDialog("退出");
		assertEquals("未登录", sp().getSession_id());
		assertEquals(null, EMChatManager.getInstance().getCurrentUser());
		main = next(settings);

		LoginActivity again = openLogin();
		click(again, R.id.login_btn_qq);
		await(() -> again.isFinishing());
		assertEquals(first, sp().getSession_id());
	}

	private SettingActivity settings() {
		click(main, android.R.id.button3);
		main.findViewById(R.id.rl_setting).performClick();
		return next(main);
	}

	@Test
	public void settingsShowVersionAndAnswerTheUpdateCheck() throws Exception {
		SettingActivity settings = settings();
		assertTrue(((TextView) settings.findViewById(R.id.tv_version)).getText().toString().contains("1.0"));
		click(settings, R.id.setting_update);
		awaitToast("你当前已经是最新版本了。");
		click(settings, R.id.setting_pwd);
		Activity started = null;
		assertEquals(started, org.robolectric.Shadows.shadowOf(settings).getNextStartedActivity());
	}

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
		type(reset, R.id.et_oldpsw, "wrongold");
		type(reset, R.id.et_newpsw2, "newpass1");
		click(reset, R.id.tv_confirm);
		awaitToast("原密码错误");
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

	@Test
	public void editNicknameThroughSetInfoThenSave() throws Exception {
		register("旧名");
		click(main, android.R.id.button3);
		main.findViewById(R.id.rl_my_info).performClick();
		MineInfoActivity info = next(main);
		ListView rows = (ListView) info.findViewById(R.id.lv_mine);
		rows.performItemClick(rows.getChildAt(2), 2, 0);
		SetInfoActivity edit = next(info);
		assertEquals("旧名", ((TextView) edit.findViewById(R.id.et_text)).getText().toString());
		type(edit, R.id.et_text, " ");
		click(edit, R.id.btn_OK);
		assertTrue(ShadowToast.showedToast("您可能忘了写点什么了吗？"));
		type(edit, R.id.et_text, "新名");
		click(edit, R.id.btn_OK);
		org.robolectric.Shadows.shadowOf(info).receiveResult(edit.getIntent(), Activity.RESULT_OK,
				org.robolectric.Shadows.shadowOf(edit).getResultIntent());
		idle();
		click(info, R.id.btn_right);
		await(() -> info.isFinishing());

		sp().setUsername("");
		main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, android.R.id.button3);
		await(() -> "新名".equals(((TextView) main.findViewById(R.id.tv_nickname)).getText().toString()));
	}
}
