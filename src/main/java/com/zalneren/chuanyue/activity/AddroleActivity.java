package com.zalneren.chuanyue.activity;

import org.apache.http.Header;
import org.json.JSONObject;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.zalneren.chuanyue.R;
import com.zalneren.chuanyue.bean.Role;
import com.zalneren.chuanyue.common.AsyncHttpHelper;
import com.zalneren.chuanyue.common.Consts;
import com.zalneren.chuanyue.common.LoadingAsyncHttpResponseHandler;
import com.zalneren.chuanyue.common.ShowTipHelper;
import com.zalneren.chuanyue.common.URLConstants;
import com.zalneren.chuanyue.utils.ChuanYueUtil;
import com.zalneren.chuanyue.utils.SharedPreferenceUtil;
import com.zalneren.chuanyue.utils.StringUtil;

/**
 * Creates a role (name, topic, sign). The new role becomes the current one; it goes back to the
 * caller as the result, or the class named by the "cls" extra is opened.
 */
public class AddroleActivity extends BaseActivity {
	private static final String[] FIELDS = { "roleid", "rolename", "rolelogo", "createdate", "iscurrent", "topic", "sign" };
	private EditText et_rolename, et_topic, et_sign;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_addrole);
	}

	@Override
	public void initView() throws Exception {
		initTitleBarWithTitle("创建角色");
		et_rolename = (EditText) findViewById(R.id.person);
		et_topic = (EditText) findViewById(R.id.times);
		et_sign = (EditText) findViewById(R.id.sign);
	}

	@Override
	public void setListener() throws Exception {
		findViewById(R.id.role_change).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.role_change) {
			return;
		}
		String rolename = et_rolename.getText().toString().trim();
		String topic = et_topic.getText().toString().trim();
		if (StringUtil.isEmptyOrNull(rolename) || StringUtil.isEmptyOrNull(topic)) {
			ShowTipHelper.show("请填写角色名和话题");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("session_id", ChuanYueUtil.getSessionId(this));
		params.put("rolename", rolename);
		params.put("topic", topic);
		params.put("sign", et_sign.getText().toString().trim());
		AsyncHttpHelper.getAsyncHttpClient().post(URLConstants.URL_BASE + URLConstants.URL_ROLE_ADD, params,
				new LoadingAsyncHttpResponseHandler(this) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							JSONObject item = new JSONObject(new String(responseBody, "UTF-8"));
							if (item.optInt("code") == URLConstants.REQUEST_OK_CODE) {
								roleAdded(item.getJSONObject("data"));
							} else {
								ShowTipHelper.show(item.optString("detail"));
							}
						} catch (Exception e) {
							ShowTipHelper.show("创建失败");
						}
					}
				});
	}

	private void roleAdded(JSONObject data) throws Exception {
		Intent result = new Intent();
		for (String field : FIELDS) {
			result.putExtra(field, data.optString(field));
		}
		new SharedPreferenceUtil(this, Consts.SPFILE).setRole(new Gson().fromJson(data.toString(), Role.class));
		String cls = getIntent().getStringExtra(Consts.CLS);
		if (cls != null && !cls.isEmpty()) {
			startActivity(new Intent(this, Class.forName(cls)));
		} else {
			setResult(1, result);
		}
		finish();
	}
}
