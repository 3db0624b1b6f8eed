/*
 * Takes an email and password, checks them on the device, and posts a registration request. A
 * successful reply logs the new user in and leads to the profile screen. Control runs from onClick
 * through validate to dealJSON, whose response handler calls showOKDialog. onClick copies the text
 * fields into struser and strpassword, and dealJSON and its success handler read them later.
 * cyResponse, written in onSuccess, is read by the dialog. Listeners are wired in initView, so
 * setListener is left empty.
 */
package com.zalneren.chuanyue.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.reflect.TypeToken;
import com.zalneren.chuanyue.R;
import com.zalneren.chuanyue.bean.CyResponse;
import com.zalneren.chuanyue.bean.User;
import com.zalneren.chuanyue.common.AsyncHttpHelper;
import com.zalneren.chuanyue.common.Consts;
import com.zalneren.chuanyue.common.LogHelper;
import com.zalneren.chuanyue.common.ShowTipHelper;
import com.zalneren.chuanyue.common.URLConstants;
import com.zalneren.chuanyue.thirdpartylogin.LoginActivity;
import com.zalneren.chuanyue.utils.JsonUtils;
import com.zalneren.chuanyue.utils.LoginUtil;
import com.zalneren.chuanyue.utils.MD5Kit;
import com.zalneren.chuanyue.utils.SharedPreferenceUtil;
import com.zalneren.chuanyue.utils.StringUtil;
import com.zalneren.chuanyue.utils.Utils;
import com.zalneren.chuanyue.view.CustomDialog;
import com.zalneren.chuanyue.view.LoadingDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * @Description 注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener{

	protected static HttpClient httpClient = new DefaultHttpClient();
	private TextView title, back;
	private EditText username,password,confirm_password;
	private ToggleButton register_accede;
	private Button submit;
	private String struser, strpassword, strconfirmpwd;
	/**
	 * One toast shared by the empty-field and email checks; after it is first created only its
	 * text changes, so repeated taps replace the message instead of queueing new toasts.
	 */
	private Toast toast = null;
	/**
	 * Reply of the latest registration request, set in onSuccess and read by showOKDialog and its
	 * confirm handler.
	 */
	private CyResponse<User[]> cyResponse;
	private LoadingDialog progressDialog = null;
	
	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_register);
	}

	@Override
	public void initView() {
		progressDialog = new LoadingDialog(this);
		title = (TextView) findViewById(R.id.title);
		back = (TextView) findViewById(R.id.back);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		confirm_password = (EditText) findViewById(R.id.confirm_password);
		register_accede = (ToggleButton) findViewById(R.id.register_accede);
		submit = (Button) findViewById(R.id.submit);
		
		title.setText("注册");
		register_accede.setOnClickListener(this);
		submit.setOnClickListener(this);
		back.setOnClickListener(this);
		findViewById(R.id.btn_right).setVisibility(View.GONE);
	}

	@Override
	public void setListener() {
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the agreement toggle only flips its own checked state; the submit branch reads
		// that state.
		case R.id.register_accede://注册协议
			break;
		case R.id.back://返回
			finish();
			break;
		case R.id.submit://注册
			LogHelper.d("RegisterActivity","注册按钮");
			struser = username.getText().toString();
			strpassword = password.getText().toString();
			strconfirmpwd = confirm_password.getText().toString();
			// Checks run in a fixed order: the terms toggle must be on, then the network must be
			// connected, and only then are the fields validated.
			if (!register_accede.isChecked()) {
				Toast.makeText(this, "请先同意条款", Toast.LENGTH_SHORT).show();
			} else if (Utils.isNetConnected(this)) {
				validate(struser, strpassword, strconfirmpwd);
			} else {
				Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * @function 验证输入框中的数据是否符合规范
	 * @param struser
	 * @param strpassword
	 * @param strconfirmpwd
	 * @return boolean
	 */
	public boolean validate(String struser, String strpassword,
			String strconfirmpwd) {
		// Each check stops at the first failure, shows a toast and returns false; only when all
		// pass is the request sent and true returned.
		if (StringUtil.isEmptyOrNull(struser)
				|| StringUtil.isEmptyOrNull(strpassword)
				|| StringUtil.isEmptyOrNull(strconfirmpwd)) {
			if (toast == null) {
				toast = Toast.makeText(this, "账号/密码不能为空", Toast.LENGTH_SHORT);
			}
			toast.setText("账号/密码不能为空");
			toast.show();
			return false;
		}
		if (!StringUtil.isEmail(struser)) {
			if (toast == null) {
				toast = Toast.makeText(this, "请输入正确的邮箱", Toast.LENGTH_SHORT);
			}
			toast.setText("请输入正确的邮箱");
			toast.show();
			return false;
		}
		// A five-character password such as "abc12" fails here and both password fields are
		// cleared; six or more characters pass on.
		if (strpassword.length() < 6) {
			confirm_password.setText("");
			password.setText("");
			Toast.makeText(this, "密码不能少于6位", Toast.LENGTH_SHORT).show();
			return false;
		}
		// On a mismatch only the confirmation field is cleared, so the first password stays for a
		// retry.
		if (!strpassword.equals(strconfirmpwd)) {
			confirm_password.setText("");
			Toast.makeText(this, "密码输入不正确", Toast.LENGTH_SHORT).show();
			return false;
		}
		dealJSON();
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * @function 注册
	 */
	private void dealJSON(){
		RequestParams params = new RequestParams();
		params.put("email", struser);
		// The password goes out as its MD5 digest rather than the typed text, and the same digest
		// is stored locally after success.
		params.put("pwd", MD5Kit.md5(strpassword));
		String url = URLConstants.URL_BASE + URLConstants.URL_REGISTE;
		AsyncHttpHelper.getAsyncHttpClient().post(url,params, new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				progressDialog.setMessage("注册中...");
				progressDialog.setCancelable(true);
				progressDialog.show();
				super.onStart();
			}
			
			@Override
			public void onFinish() {
				progressDialog.dismiss();
				super.onFinish();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				progressDialog.dismiss();
				// The TypeToken keeps the generic type CyResponse<User[]> at runtime so the parser
				// can build the nested User array.
				Type type = new TypeToken<CyResponse<User[]>>() {}.getType();
				cyResponse = JsonUtils.json2bean(responseBody, type);
				if(cyResponse != null){
					// Success needs both the OK code and at least one user; an OK reply with an
					// empty array falls to the else branch and shows the server's detail text.
					if (cyResponse.getCode() == URLConstants.REQUEST_OK_CODE && cyResponse.getData().length > 0) {
						// Only the first user is used: its session id, prefixed with "cy_", goes
						// to LoginUtil.loginHX, the user is written to preferences and the hashed
						// password stored with it.
						final User user = cyResponse.getData()[0];
						LoginUtil.loginHX("cy_"+user.getSession_id());
						user.setUserToSp(mContext);
						SharedPreferenceUtil sp = new SharedPreferenceUtil(mContext,Consts.SPFILE);
						sp.setPassward(MD5Kit.md5(strpassword));
						showOKDialog();
					} else {
						ShowTipHelper.show(cyResponse.getDetail());
					}
				}else{
					ShowTipHelper.show("注册失败!");
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				progressDialog.dismiss();
				Toast.makeText(RegisterActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
				
			}
		});
	}
	
	private void showOKDialog(){
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		// The message is the server's detail text from the stored reply.
		builder.setMessage(cyResponse.getDetail());
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// This dialog is only shown after an OK code, so confirm opens
				// RegisterInfoActivity and finishes both the login screen held in
				// LoginActivity.loginInstance and this screen, leaving neither on the back stack.
				if(cyResponse.getCode() == URLConstants.REQUEST_OK_CODE){
					Intent intent = new Intent(mContext, RegisterInfoActivity.class);
					RegisterActivity.this.startActivity(intent);
					LoginActivity.loginInstance.finish();// 关闭登录页
					RegisterActivity.this.finish();
				}
			}
		});
		builder.create().show();
	}

}
