/*
 * Runs the sign-in screen. Email login posts the address and an MD5 of the password. The QQ button
 * goes through LoginApi, whose onLogin callback posts an MD5 of the platform user id plus the
 * platform name to a single-sign-on endpoint. Both replies are parsed as CyResponse<User[]>. On
 * success the first user is stored in shared preferences and a chat login runs with "cy_" plus its
 * session id. loginIntent then opens the class named by the launching intent's CLS extra, or
 * simply finishes. SMSSDK events are relayed through a Handler into handleMessage.
 */
package com.zalneren.chuanyue.thirdpartylogin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.google.gson.reflect.TypeToken;
import com.zalneren.chuanyue.R;
import com.zalneren.chuanyue.activity.AddroleActivity;
import com.zalneren.chuanyue.activity.BaseActivity;
import com.zalneren.chuanyue.activity.MainActivity;
import com.zalneren.chuanyue.activity.MyRolesActivity;
import com.zalneren.chuanyue.activity.RegisterActivity;
import com.zalneren.chuanyue.activity.WeiboActivity;
import com.zalneren.chuanyue.bean.CyResponse;
import com.zalneren.chuanyue.bean.Role;
import com.zalneren.chuanyue.bean.Roles;
import com.zalneren.chuanyue.bean.User;
import com.zalneren.chuanyue.bean.Weibo;
import com.zalneren.chuanyue.common.AsyncHttpHelper;
import com.zalneren.chuanyue.common.Consts;
import com.zalneren.chuanyue.common.LogHelper;
import com.zalneren.chuanyue.common.ShowTipHelper;
import com.zalneren.chuanyue.common.URLConstants;
import com.zalneren.chuanyue.fragment.HomeFragment;
import com.zalneren.chuanyue.utils.JsonUtils;
import com.zalneren.chuanyue.utils.LoginUtil;
import com.zalneren.chuanyue.utils.MD5Kit;
import com.zalneren.chuanyue.utils.SharedPreferenceUtil;
import com.zalneren.chuanyue.utils.StringUtil;
import com.zalneren.chuanyue.utils.Utils;
import com.zalneren.chuanyue.view.LoadingDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
		Handler.Callback {
	/**
	 * Message codes for the handler field; only MSG_SMSSDK_CALLBACK has a case in handleMessage.
	 */
	private static final int MSG_SMSSDK_CALLBACK = 1;
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR = 3;
	private static final int MSG_AUTH_COMPLETE = 4;
	private EditText username;
	private EditText password;
	private TextView title;
	private TextView back;
	private Button btn_right;
	private Activity activity;
	/**
	 * Fully qualified class name from the launching intent; loginIntent loads it with
	 * Class.forName, and null or empty means just finish.
	 */
	private String cls;
	/**
	 * Snapshot of the input boxes; login() reads these fields, not the EditTexts, so they must be
	 * set before validate runs.
	 */
	private String usernamestr, passwordstr;
	/**
	 * Created once and reused, so repeated validation errors replace the text of one toast instead
	 * of queuing new ones.
	 */
	private Toast toast = null;
	private LoadingDialog pd = null;
	/**
	 * Last parsed login reply from either login path; showOKDialog builds its message from its
	 * detail.
	 */
	private CyResponse<User[]> cyResponse;
	private CyResponse<Roles[]> rolesResponse;
	/**
	 * Static handle to the current instance, assigned in setContentLayout.
	 */
	public static Activity loginInstance;
	protected static HttpClient httpClient = new DefaultHttpClient();
	/**
	 * Platform from the most recent third-party onLogin callback.
	 */
	private Platform pf;
	private Handler handler;
	private String smssdkAppSecret;
	private String smssdkAppkey;
	private Dialog msgLoginDlg;

	@Override
	public void setContentLayout() {
		// initSDK registers an SMSSDK event handler that forwards into the handler field;
		// onDestroy unregisters it.
		initSDK(LoginActivity.this);
		activity = this;
		loginInstance = this;
		cls = getIntent().getStringExtra(Consts.CLS);
		handler = new Handler(this);
		setContentView(R.layout.activity_login);
	}

	@Override
	public void initView() {

		this.title = (TextView) findViewById(R.id.title);
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);

		title.setText("登录");
		username = (EditText) activity.findViewById(R.id.username);
		password = (EditText) activity.findViewById(R.id.password);
		username.setOnClickListener(this);
		password.setOnClickListener(this);
		// Pre-fills the account box with the email saved in the preferences file by an earlier
		// login.
		SharedPreferenceUtil sp = new SharedPreferenceUtil(activity,
				Consts.SPFILE);
		username.setText(sp.getUseremail());
		btn_right = (Button) activity.findViewById(R.id.btn_right);
		btn_right.setText("注册");
		btn_right.setOnClickListener(this);
		activity.findViewById(R.id.findTextView).setOnClickListener(this);
		activity.findViewById(R.id.loginBtn).setOnClickListener(this);
		activity.findViewById(R.id.login_btn_qq).setOnClickListener(this);
		activity.findViewById(R.id.login_btn_weixin).setOnClickListener(this);
		// One loading dialog shared by every request path; each success, failure or cancel branch
		// dismisses it.
		pd = new LoadingDialog(activity);

	}

	@Override
	public void setListener() {
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Casts MainActivity's static instance to FragmentActivity and asks the fragment tagged
		// "Square" to reload its user data when this screen closes.
		HomeFragment homefragment = (HomeFragment) ((FragmentActivity) MainActivity.mainActivity)
				.getSupportFragmentManager().findFragmentByTag("Square");
		if (homefragment != null) {
			homefragment.getUserData();
		}

		SMSSDK.unregisterAllEventHandler();

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginBtn:
			usernamestr = username.getText().toString();
			passwordstr = password.getText().toString();

			// Offline taps only show a toast; no request is started.
			if (Utils.isNetConnected(activity)) {
				validate(usernamestr, passwordstr);
			} else {
				Toast.makeText(activity, "网络连接失败", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.login_btn_qq:
			// The QQ path skips validate; its result arrives through the OnLoginListener set up in
			// login(String).
			login(QQ.NAME);
			break;
		case R.id.back:
			finish();

			break;

		case R.id.btn_right:
			Intent intent = new Intent(activity, RegisterActivity.class);
			// Registration returns through onActivityResult, where result code 1 logs in with the
			// returned credentials.
			startActivityForResult(intent, 0);
			break;

		default:
			break;
		}
	}

	/**
	 * 登陆验证
	 * */
	public boolean validate(String username, String password) {
		// Returns true only when both fields are non-empty and the account passes isEmail, and
		// only then starts the request, so true means the login was sent, not that it succeeded.
		// Example: "" shows the empty-field toast and "abc" shows the email toast.
		boolean falg = false;
		if (StringUtil.isEmptyOrNull(username)
				|| StringUtil.isEmptyOrNull(password)) {
			if (toast == null) {

				toast = Toast.makeText(activity, "账号/密码为空",
						Toast.LENGTH_SHORT);
			}

			toast.setText("账号/密码为空");
			toast.show();
		} else if (!StringUtil.isEmail(username)) {

			if (toast == null) {
				toast = Toast.makeText(activity, "请输入正确的邮箱",
						Toast.LENGTH_SHORT);
			}
			toast.setText("请输入正确的邮箱");
			toast.show();
		} else {
			login();
			falg = true;
		}
		return falg;
	}

	/**
	 * Shows the shared dialog, then runs LoginApi for the given platform. The dialog stays up
	 * after onLogin and is dismissed by login_SSO's response handler.
	 */
	private void login(String platformName) {
		pd.setMessage("登录中...");
		pd.setCancelable(true);
		pd.show();
		LoginApi api = new LoginApi();
		api.setPlatform(platformName);
		api.setOnLoginListener(new OnLoginListener() {

			@Override
			public boolean onLogin(String platform, HashMap<String, Object> res) {
				LogHelper.d("login_SSO", "----onLogin---");
				// The profile is read from ShareSDK's stored platform data rather than from the
				// res map passed in.
				pf = ShareSDK.getPlatform(platform);
				String source = pf.getName();
				String gender = pf.getDb().getUserGender();
				String userIcon = pf.getDb().getUserIcon();
				String username = pf.getDb().getUserName();
				String usesrId = pf.getDb().getUserId();
				// 输出所有授权信息

				LogHelper.d("login_SSO", "source =" + source);
				LogHelper.d("login_SSO", "gender =" + gender);
				LogHelper.d("login_SSO", "userIcon =" + userIcon);
				LogHelper.d("login_SSO", "username =" + username);
				LogHelper.d("login_SSO", "usesrId =" + usesrId);

				login_SSO(usesrId, source);
				// LoginApi.handleMessage ignores this return value.
				return false;
			}

			@Override
			public boolean onRegister(UserInfo info) {
				LogHelper.d("login_SSO", "----onRegister---");
				// LoginApi never calls onRegister, so this only matters for other callers.
				return true;
			}

			@Override
			public void onCancel() {
				pd.dismiss();
				ShowTipHelper.show("用户取消登陆");
			}

			@Override
			public void onError(String error) {
				pd.dismiss();
				ShowTipHelper.show(error);
			}
		});
		api.login(this);
	}

	private void initSDK(Context context) {

		ShareSDK.initSDK(context);
		// Passes the smssdkAppkey and smssdkAppSecret fields as they stand at this point in
		// setContentLayout.
		SMSSDK.initSDK(context, smssdkAppkey, smssdkAppSecret);
		EventHandler eh = new EventHandler() {

			@Override
			public void afterEvent(int event, int result, Object data) {
				// Packs the event into arg1 and the result into arg2 so handleMessage can show
				// toasts and dialogs on the looper the handler was created on.
				Message msg = new Message();
				msg.what = MSG_SMSSDK_CALLBACK;
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}

		};
		SMSSDK.registerEventHandler(eh);
	}

	@Override
	public boolean handleMessage(Message msg) {

		// A result of 0 is treated as failure regardless of event. Event 3 closes msgLoginDlg if
		// it is showing. Event 2 only confirms that the code was sent.
		int event = msg.arg1;
		int result = msg.arg2;
		Object data = msg.obj;

		switch (msg.what) {
		case MSG_SMSSDK_CALLBACK:
			if (result == 0) {// 操作失败
				pd.dismiss();
				Toast.makeText(activity, "操作失败", Toast.LENGTH_SHORT).show();
			} else if (event == 3) {// 提交验证码成功,验证通过
				if (null != msgLoginDlg && msgLoginDlg.isShowing()) {
					msgLoginDlg.dismiss();
				}
				Toast.makeText(activity, "提交验证码成功", Toast.LENGTH_SHORT)
						.show();

				// Posts a follow-up to the same handler, carrying "SMSSDK" and the event data cast
				// to HashMap in an Object[2].
				Message m = new Message();
				m.what = MSG_AUTH_COMPLETE;
				Object[] objs = new Object[2];
				objs[0] = "SMSSDK";
				objs[1] = (HashMap) data;
				m.obj = objs;
				handler.sendMessage(m);

			} else if (event == 2) {// 获取验证码成功
				Toast.makeText(activity, "验证码已经发送", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
		return false;
	}

	/**
	 * 登陆接口
	 */
	private void login() {
		// Posts the typed email and the MD5 of the password. onStart shows the dialog, and each
		// outcome in onSuccess or onFailure dismisses it.
		RequestParams params = new RequestParams();
		params.put("email", usernamestr);
		params.put("pwd", MD5Kit.md5(passwordstr));
		String url = URLConstants.URL_BASE + URLConstants.URL_LOGIN;
		AsyncHttpHelper.getAsyncHttpClient().post(url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						pd.setMessage("登录中...");
						pd.setCancelable(true);
						pd.show();
						super.onStart();
					}

					@Override
					public void onSuccess(int status, Header[] headers,
							byte[] obj) {
						Type type = new TypeToken<CyResponse<User[]>>() {
						}.getType();
						// A null parse result falls to the generic failure toast; a non-OK code
						// shows the server's detail text.
						cyResponse = JsonUtils.json2bean(obj, type);
						if (cyResponse != null) {
							if (cyResponse.getCode() == URLConstants.REQUEST_OK_CODE) {
								SharedPreferenceUtil sp = new SharedPreferenceUtil(
										activity,
										Consts.SPFILE);
								if (cyResponse.getData() != null
										&& cyResponse.getData().length > 0) {
									String usernamestr = cyResponse.getData()[0]
											.getNickname();
									if (usernamestr == null || usernamestr.isEmpty()) {
										usernamestr = cyResponse.getData()[0]
												.getEmail();
									}
									User user = cyResponse.getData()[0];
									user.setUserToSp(activity);
									// Stores the same MD5 hash that was sent to the server, not
									// the typed password.
									sp.setPassward(MD5Kit.md5(passwordstr));
									LoginUtil.loginHX("cy_"
											+ cyResponse.getData()[0]
													.getSession_id());
									LogHelper
											.d("LoginActivity",
													"登录成功     session_id login = "
															+ cyResponse.getData()[0]
																	.toString());
								}

								// Runs even when the data array is empty or null, in which case
								// the screen closes without any user being stored.
								loginIntent();
								pd.dismiss();
							} else {
								pd.dismiss();
								Toast.makeText(activity,
										cyResponse.getDetail(),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							pd.dismiss();
							Toast.makeText(activity, "登录失败", Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(int status, Header[] headers,
							byte[] obj, Throwable arg3) {
						pd.dismiss();
						Toast.makeText(activity, "网络请求失败",
								Toast.LENGTH_SHORT).show();

					}
				});
	}

	/**
	 * 登陆接口
	 */
	private void login_SSO(String usesrId, String source) {
		LogHelper.d("login_SSO", "xxxxxxxxxxxxxxxx");
		RequestParams params = new RequestParams();
		String url = URLConstants.URL_BASE + URLConstants.URL_SAVEUSER_SSO;
		// Sends the MD5 of the platform user id, with the platform name as source, to the
		// single-sign-on save endpoint.
		params.put("uid", MD5Kit.md5(usesrId));
		params.put("source", source);
		AsyncHttpHelper.getAsyncHttpClient().post(url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int status, Header[] headers,
							byte[] obj, Throwable arg3) {
						pd.dismiss();
						Toast.makeText(activity, "网络请求失败",
								Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onSuccess(int status, Header[] headers,
							byte[] obj) {
						Type type = new TypeToken<CyResponse<User[]>>() {
						}.getType();
						cyResponse = JsonUtils.json2bean(obj, type);
						if (cyResponse != null) {
							if (cyResponse.getCode() == URLConstants.REQUEST_OK_CODE) {
								SharedPreferenceUtil sp = new SharedPreferenceUtil(
										activity,
										Consts.SPFILE);
								if (cyResponse.getData() != null
										&& cyResponse.getData().length > 0) {
									String usernamestr = cyResponse.getData()[0]
											.getNickname();
									if (usernamestr == null || usernamestr.isEmpty()) {
										usernamestr = cyResponse.getData()[0]
												.getEmail();
									}
									User user = cyResponse.getData()[0];
									user.setUserToSp(activity);
									LogHelper
											.d("LoginActivity",
													"登录成功");
									// Third-party accounts have no typed password, so a fixed
									// marker string is stored in its place.
									sp.setPassward("SSO_DEFAULT_PASSWORD");
									LoginUtil.loginHX("cy_"
											+ cyResponse.getData()[0]
													.getSession_id());
								}
								pd.dismiss();
								// Unlike the email path, the dialog is dismissed before
								// loginIntent runs.
								loginIntent();
							} else {
								pd.dismiss();
								Toast.makeText(activity,
										cyResponse.getDetail(),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							pd.dismiss();
							Toast.makeText(activity, "登录失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 获取角色列表
	 * 
	 * @param session_id
	 */
	private void roleList(String session_id) {
		// Posts the session id and parses CyResponse<Roles[]>, reading the role array of the first
		// Roles entry.
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		String url = URLConstants.URL_BASE + URLConstants.URL_ROLELIST;
		AsyncHttpHelper.getAsyncHttpClient().post(url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int status, Header[] headers,
							byte[] obj) {
						pd.dismiss();
						Type type = new TypeToken<CyResponse<Roles[]>>() {
						}.getType();
						rolesResponse = JsonUtils.json2bean(obj, type);
						SharedPreferenceUtil sp = new SharedPreferenceUtil(
								LoginActivity.this,
								Consts.SPFILE);
						if (rolesResponse != null) {
							if (rolesResponse.getCode() == URLConstants.REQUEST_OK_CODE) {
								Role[] roles = rolesResponse.getData()[0]
										.getRole();
								LogHelper.d("LoginActivity",
										"rolelist = " + roles.length
												+ roles.toString());
								LogHelper.d("LoginActivity", "rolelist = "
										+ roles[0].getRolename()
										+ roles[0].getTopic());
								// A non-empty list stores its first role and leaves through
								// loginIntent; an empty list stores a blank Role and keeps the
								// screen open.
								if (roles.length > 0) {
									sp.setRole(roles[0]);
									loginIntent();
								} else {
									sp.setRole(new Role());
								}

							}
							// Checked separately from the OK branch, so a code of 5 closes the
							// screen whatever happened above.
							if (rolesResponse.getCode() == 5) {
								finish();
							}

						} else {
							sp.setRole(new Role());
							Toast.makeText(activity, rolesResponse.getDetail(),
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(int status, Header[] headers,
							byte[] obj, Throwable arg3) {
						pd.dismiss();
						Toast.makeText(activity, "网络请求失败",
								Toast.LENGTH_SHORT).show();
					}

				});
	}

	/**
	 * A roleState of 0 asks the user to create a role, opening AddroleActivity with request code
	 * 111111. Any other value opens MyRolesActivity with 222222. The message prepends cyResponse's
	 * detail, so a login reply must already be parsed.
	 */
	private void showOKDialog(final int roleState) {

		AlertDialog.Builder buider = new AlertDialog.Builder(activity);
		buider.setIcon(android.R.drawable.ic_dialog_info);

		buider.setTitle("提示");
		if (roleState == 0) {
			buider.setMessage(cyResponse.getDetail() + "请创建角色！");
		} else {
			buider.setMessage(cyResponse.getDetail() + "请选择角色！");
		}
		// Not cancelable, so the only way out is the confirm button, which always opens one of the
		// two role screens.
		buider.setCancelable(false);
		buider.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				if (roleState == 0) {
					Intent intent = new Intent(LoginActivity.this,
							AddroleActivity.class);
					intent.putExtra("startActivity", "LoginActivity");
					startActivityForResult(intent, 111111);
				} else {
					Intent intent = new Intent(LoginActivity.this,
							MyRolesActivity.class);
					startActivityForResult(intent, 222222);
				}

			}
		});
		buider.create().show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from the role picker (request code 222222) always finishes, and the
		// result-code switch below still runs afterwards.
		if (requestCode == 222222) {
			finish();
		}
		switch (resultCode) {

		// Result code 1 carries struser and strpassword extras. These are put into the boxes and
		// validated exactly as a login-button tap would be.
		case 1:
			// 注册成功后用返回的账号密码直接登录
			Bundle bundle = data.getExtras();
			String struser = bundle.getString("struser");
			String strpassword = bundle.getString("strpassword");
			username.setText(struser);
			password.setText(strpassword);

			usernamestr = username.getText().toString();
			passwordstr = password.getText().toString();

			if (Utils.isNetConnected(activity)) {
				validate(usernamestr, passwordstr);
			} else {
				Toast.makeText(activity, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
			break;
		// Result code 2 closes the login screen.
		case 2:
			finish();
			break;

		}

	}

	/**
	 * 登陆后跳转
	 */
	private void loginIntent() {
		// Every path that returns normally ends in finish(). Example: if cls names WeiboActivity,
		// the "weibo" Serializable from the launching intent is copied to the new intent. A name
		// that cannot be loaded just finishes.
		if (cls != null && !cls.isEmpty()) {
			try {
				Class targetClass = Class.forName(cls);
				Intent intent = new Intent(activity, targetClass);
				// 跳转微博详情携带，weibo对象。
				if (targetClass == WeiboActivity.class) {
					Weibo weibo = (Weibo) getIntent().getSerializableExtra(
							"weibo");
					intent.putExtra("weibo", weibo);
				}
				startActivity(intent);
				finish();
			} catch (ClassNotFoundException e) {
				finish();
				e.printStackTrace();
			}
		} else {
			finish();
		}

	}
}
