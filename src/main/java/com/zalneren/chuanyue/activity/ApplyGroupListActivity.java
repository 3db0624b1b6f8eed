/*
 * Lists requests to join groups and lets the group owner agree to or reject each one. After
 * BaseActivity calls setContentLayout and then initView, one page is fetched by POST and appended
 * to groupAdapter. A row button sends the decision through doApplyAction. On success, a rejection
 * removes the row at once, while an agreement first accepts the applicant in the chat SDK through
 * doApplyHX and removes the row only if that succeeds.
 */
package com.zalneren.chuanyue.activity;

import android.view.View;

import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalneren.chuanyue.R;
import com.zalneren.chuanyue.bean.CyResponse;
import com.zalneren.chuanyue.common.AsyncHttpHelper;
import com.zalneren.chuanyue.common.Consts;
import com.zalneren.chuanyue.common.LoadingAsyncHttpResponseHandler;
import com.zalneren.chuanyue.common.LogHelper;
import com.zalneren.chuanyue.common.ShowTipHelper;
import com.zalneren.chuanyue.common.URLConstants;
import com.zalneren.chuanyue.huanxin.bean.ApplyGroup;
import com.zalneren.chuanyue.utils.ChuanYueUtil;
import com.zalneren.chuanyue.utils.JsonUtils;
import com.zalneren.chuanyue.utils.SharedPreferenceUtil;
import com.zalneren.chuanyue.utils.StringUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.Header;

public class ApplyGroupListActivity extends BaseActivity {
	private PullToRefreshListView lv_apply_list;
	private ImageLoader imageLoader;
	private QuickAdapter<ApplyGroup> groupAdapter;
	private int pageno = 0;
	private SharedPreferenceUtil sp;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_apply_group_list);
		// Runs in BaseActivity.onCreate before initView, so sp already exists when the list
		// response arrives.
		imageLoader = ImageLoader.getInstance();
		sp = new SharedPreferenceUtil(mContext, Consts.SPFILE);
	}

	@Override
	public void initView() throws Exception {
		super.initTitleBar();
		super.setTitle("申请与通知");
		lv_apply_list = (PullToRefreshListView) findViewById(R.id.lv_apply_list);
		groupAdapter = new QuickAdapter<ApplyGroup>(mContext,
				R.layout.item_apply_group_lv) {

			@Override
			protected void convert(final BaseAdapterHelper helper,
					final ApplyGroup item) {
				helper.setText(R.id.tv_title, item.getNickname() + "申请加入"
						+ item.getGroupname() + "群");
				// createdate must parse as a long, otherwise Long.parseLong throws while this row
				// is being drawn.
				helper.setText(R.id.tv_time, StringUtil 
						.longDate2String6(Long.parseLong(item.getCreatedate())));
				helper.setText(R.id.tv_remark, item.getRemark());
				helper.setImageUrl(R.id.img_header_ic, item.getUserlogo());

				helper.setOnClickListener(R.id.btn_reject_apply,
						new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// Reject is sent as result "2"; the captured item, not the
								// position, is what later gets removed.
								doApplyAction(item, "2", helper.getPosition());
							}
						});
				helper.setOnClickListener(R.id.btn_agree_apply,
						new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// Agree is sent as "1", the only value doApplyAction routes to the
								// chat SDK.
								doApplyAction(item, "1", helper.getPosition());
							}
						});
			}

		};
		lv_apply_list.setAdapter(groupAdapter);
		requestAplyList();
	}

	@Override
	public void setListener() {

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Requests page pageno of 20 for the current session. A non-OK code shows the server's detail
	 * text, a null parse result shows nothing, and any exception shows a generic tip.
	 */
	private void requestAplyList() {
		RequestParams params = new RequestParams();
		params.put("session_id", ChuanYueUtil.getSessionId(mContext));

		params.put("pageno", pageno);
		params.put("pagesize", "20");

		AsyncHttpHelper.httpPost(URLConstants.URL_APPLY_GROUP_LIST, params,
				new LoadingAsyncHttpResponseHandler(mContext) {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							Type typeOfT = new TypeToken<CyResponse<ApplyGroup[]>>() {
							}.getType();
							CyResponse<ApplyGroup[]> cyResponse = JsonUtils
									.json2bean(arg2, typeOfT);
							if (cyResponse != null) {
								if (cyResponse.getCode() == URLConstants.REQUEST_OK_CODE) {
									// A successful load counts as reading the requests, so the
									// unread counter drops to zero.
									sp.setApplyGroupUnReadCount(0);
									// addAll appends rather than replaces, so calling this again
									// duplicates rows. A null data array throws inside
									// Arrays.asList, the catch shows a tip, and the list stays
									// unchanged.
									groupAdapter.addAll(new ArrayList<ApplyGroup>(
											Arrays.asList(cyResponse.getData())));
								} else {
									ShowTipHelper.show(cyResponse.getDetail());
								}
							}
						} catch (Exception e) {
							ShowTipHelper.show("获取数据失败");
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						// Shows its own tip, then lets the base handler finish its failure
						// handling.
						ShowTipHelper.show("网络请求失败");
						super.onFailure(arg0, arg1, arg2, arg3);
					}
				});
	}

	/**
	 * Posts one decision for the request named by applyid. No onFailure is overridden here, so a
	 * network failure gets only the base handler's behaviour and the row stays in place.
	 */
	private void doApplyAction(final ApplyGroup group, final String result,
			final int position) {
		RequestParams params = new RequestParams();
		params.put("session_id", ChuanYueUtil.getSessionId(mContext));

		params.put("applyid", group.getApplyid());
		params.put("result", result);
		params.put("key", Consts.HTTP_KEY);
		LogHelper.d("HXSDKHelper", "applyid = " + group.getApplyid()
				+ ", result = " + result);
		AsyncHttpHelper.httpPost(URLConstants.URL_GROUP_APPLY_DO, params,
				new LoadingAsyncHttpResponseHandler(mContext) {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							Type typeOfT = new TypeToken<CyResponse<Object[]>>() {
							}.getType();
							CyResponse<Object[]> cyResponse = JsonUtils
									.json2bean(arg2, typeOfT);
							if (cyResponse != null) {
								if (cyResponse.getCode() == URLConstants.REQUEST_OK_CODE) {
									// Removes the answered request, wherever earlier answers have
									// moved it; an agreed applicant joins the chat group first.
									if (result.equals("1")) {
										doApplyHX(group, position);
									} else {
										groupAdapter.remove(group);
									}
								} else {
									ShowTipHelper.show(cyResponse.getDetail());
								}
							}
						} catch (Exception e) {
							ShowTipHelper.show("操作失败");
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * 通过环信同意该用户的入群申请
	 */
	private void doApplyHX(ApplyGroup group, int position) {
		// Chat SDK user ids are the server user id prefixed with "cy_", so userid 42 becomes
		// "cy_42". If the SDK throws, the row stays listed and the exception text is shown.
		try {
			EMGroupManager.getInstance()
					.acceptApplication(
							"cy_"
									+ group.getUserid(), group.getGroupid());
			LogHelper.d("HXSDKHelper", "success = ");
			groupAdapter.remove(group);
		} catch (EaseMobException e) {
			ShowTipHelper.show(e.toString());
			LogHelper.d("HXSDKHelper", "error = " + e.toString());
			e.printStackTrace();

		}
	}
}
