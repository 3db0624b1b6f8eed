/*
 * Sends a request to join the group named by the "groupid" intent extra, with a nickname and an
 * optional remark. The click handler requires a non-blank nickname. applyToGroup then records the
 * request on the server. Only an OK reply triggers applyToGroupHX, which files the same request
 * with the chat SDK on a worker thread and closes the screen when it succeeds.
 */
package com.zalneren.chuanyue.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.reflect.TypeToken;
import com.zalneren.chuanyue.R;
import com.zalneren.chuanyue.bean.CyResponse;
import com.zalneren.chuanyue.common.AsyncHttpHelper;
import com.zalneren.chuanyue.common.Consts;
import com.zalneren.chuanyue.common.LoadingAsyncHttpResponseHandler;
import com.zalneren.chuanyue.common.LogHelper;
import com.zalneren.chuanyue.common.ShowTipHelper;
import com.zalneren.chuanyue.common.URLConstants;
import com.zalneren.chuanyue.utils.ChuanYueUtil;
import com.zalneren.chuanyue.utils.JsonUtils;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.apache.http.Header;

public class ApplyToGroupActivity extends BaseActivity {

	private String groupid;

	private Button btn_apply_to_group;
	private EditText et_group_remark;
	private EditText et_groupnickname;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_apply_to_group);
		// Read here because setContentLayout runs first in BaseActivity.onCreate; a missing extra
		// leaves groupid null.
		groupid = getIntent().getStringExtra("groupid");
	}

	@Override
	public void initView() {
		super.initTitleBar();
		super.setTitle("申请加入群组");
		btn_apply_to_group = (Button) findViewById(R.id.btn_apply_to_group);
		et_group_remark = (EditText) findViewById(R.id.et_group_remark);
		et_groupnickname = (EditText) findViewById(R.id.et_groupnickname);
	}

	@Override
	public void setListener() {
		btn_apply_to_group.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_apply_to_group:
			// Whitespace-only nicknames count as empty after trim; the remark may be blank.
			if (et_groupnickname.getText().toString().trim().length() > 0) {
				applyToGroup();
			} else {
				ShowTipHelper.show("请填写昵称");
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 向环信申请加入群组
	 */
	private void applyToGroupHX() {
		// 需异步处理
		new Thread(new Runnable() {
			// applyJoinToGroup blocks, so it runs off the UI thread; the success tip and finish
			// are posted back with runOnUiThread.
			public void run() {
				try {
					EMGroupManager.getInstance().applyJoinToGroup(groupid,
							et_group_remark.getText().toString().trim());
					LogHelper.d("MainActivity",
							"applyJoinToGroup groupid = " + groupid);
					runOnUiThread(new Runnable() {
						public void run() {
							ShowTipHelper.show("申请成功，请等待对方审核");
							finish();
						}
					});

				} catch (final EaseMobException e) {
					LogHelper.d("MainActivity", "EaseMobException"
							+ e.toString());
					ShowTipHelper.show("申请失败");
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Server first, SDK second: if the reply is null or not OK, the chat SDK is never contacted. A
	 * non-OK reply shows its detail text, while a null one shows nothing.
	 */
	private void applyToGroup() {

		RequestParams params = new RequestParams();
		params.put("session_id", ChuanYueUtil.getSessionId(mContext));
		params.put("key", Consts.HTTP_KEY);
		params.put("nickname", et_groupnickname.getText().toString().trim());
		params.put("remark", et_group_remark.getText().toString().trim());
		params.put("groupid", groupid);
		LogHelper.d("applygroup", "groupid = " + groupid);
		AsyncHttpHelper.httpPost(URLConstants.URL_APPLY_GROUP, params,
				new LoadingAsyncHttpResponseHandler(mContext) {
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {

						// No tip of its own; failure handling is left entirely to the base
						// handler.
						super.onFailure(arg0, arg1, arg2, arg3);
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

						Type typeOfT = new TypeToken<CyResponse<Object[]>>() {
						}.getType();
						CyResponse<Object[]> cyResponse = JsonUtils.json2bean(
								arg2, typeOfT);
						if (cyResponse != null && cyResponse.getCode() == URLConstants.REQUEST_OK_CODE) {
							applyToGroupHX();
						} else {
							if (cyResponse != null) {
								ShowTipHelper.show(cyResponse.getDetail());
							}
						}
					}
				});
	}

}
