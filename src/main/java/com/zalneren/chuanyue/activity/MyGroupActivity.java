/*
 * Shows the user's groups in a pull-to-refresh list, paged 20 at a time. A tap opens the group
 * chat, and a long press dissolves the group after a confirm dialog. The pageno field is shared
 * between the refresh listener and the request callback: pulling down resets it to 0 so the next
 * response replaces the list, and each OK response advances it so the next pull-up appends the
 * following page. Deletion posts the group id and removes the same Group object from the adapter
 * only when the server answers with the OK code.
 */
package com.zalneren.chuanyue.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalneren.chuanyue.R;
import com.zalneren.chuanyue.bean.CyResponse;
import com.zalneren.chuanyue.bean.Group;
import com.zalneren.chuanyue.common.AsyncHttpHelper;
import com.zalneren.chuanyue.common.Consts;
import com.zalneren.chuanyue.common.LoadingAsyncHttpResponseHandler;
import com.zalneren.chuanyue.common.LogHelper;
import com.zalneren.chuanyue.common.ShowTipHelper;
import com.zalneren.chuanyue.common.URLConstants;
import com.zalneren.chuanyue.huanxin.activity.ChatActivity;
import com.zalneren.chuanyue.utils.ChuanYueUtil;
import com.zalneren.chuanyue.utils.JsonUtils;
import com.zalneren.chuanyue.view.CustomDialog;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyGroupActivity extends BaseActivity {

	/**
	 * Positions reported by its click handlers are one more than the adapter index, so both
	 * handlers below subtract one.
	 */
	private PullToRefreshListView lv_my_group;
	private QuickAdapter<Group> adapter;
	/**
	 * Next page number to request, starting at 0; the value 0 also makes the next OK response
	 * replace, rather than append to, the adapter's contents.
	 */
	private int pageno=0;
	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_my_group);
	}

	@Override
	public void initView() {
		super.initTitleBarWithTitle("我的群组");
		lv_my_group = (PullToRefreshListView) findViewById(R.id.lv_my_group);
		// Binds each Group row: name, member count, introduction text and logo URL go into the row
		// layout's views.
		adapter = new QuickAdapter<Group>(mContext, R.layout.item_group_listview) {

			@Override
			protected void convert(BaseAdapterHelper helper, Group item) {
				helper.setText(R.id.tv_groupname, item.getGroupname());
				helper.setText(R.id.tv_group_user_count, item.getMembercount());
				helper.setText(R.id.tv_group_introduction,
						item.getIntroduction());
				helper.setImageUrl(R.id.img_header_icon, item.getGrouplogo());
				LogHelper.d("mygrouplist", item.getGrouplogo());
			}
		};
		lv_my_group.setAdapter(adapter);
		// Loads the first page right away with pageno still 0, before the refresh listener is
		// attached.
		requestMyGroupList();
		lv_my_group.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Resetting to 0 makes the success callback call replaceAll, so a pull-down
				// discards earlier pages instead of appending duplicates.
				pageno=0;
				requestMyGroupList();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Requests whatever page pageno points at; e.g. after two OK loads pageno is 2, so
				// page 2 is fetched and appended.
				requestMyGroupList();
			}
		});
		lv_my_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(mContext,
						ChatActivity.class);
				// 传聊天类型和某个会话的id
				intent.putExtra("groupId", adapter.getItem(position-1).getGroupid());
				intent.putExtra("chatType", 2);
				intent.putExtra("nickname",
						adapter.getItem(position-1).getGroupname());
				startActivity(intent);
			}
		});
		// The long-click listener goes on the inner ListView directly, and its position is
		// likewise one more than the adapter index.
		final ListView listview = lv_my_group.getRefreshableView();
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
					long id) {
				CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
				builder.setTitle("温馨提示");
				builder.setMessage("是否解散该群组");
				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.setPositiveButton("解散", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The dialog is dismissed first, then the list position is converted to an
						// adapter index before deleting.
						deleteGroup(position-1);
					}
				});
				builder.create().show();
				// Returning true consumes the long press, so it does not also fire the item click
				// that opens the chat.
				return true;
			}
		});
	}

	/**
	 * Expects an adapter index, not a list position. The Group is read once into a final local, so
	 * the success callback removes that exact object even if the adapter changed while the request
	 * was pending.
	 */
	private void deleteGroup(final int position) {
		final Group group = adapter.getItem(position);
		RequestParams params = new RequestParams();
		params.put("key", Consts.HTTP_KEY);
		params.put("session_id", ChuanYueUtil.getSessionId(mContext));
		params.put("groupid", group.getGroupid());
		LogHelper.d("deleteweibo", params.toString());
		LogHelper.d("deleteweibo", "position = "+position);
		AsyncHttpHelper.httpPost(URLConstants.URL_GROUP_DEL, params,
				new LoadingAsyncHttpResponseHandler(mContext,"正在处理...") {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							// The body must be a JSON object with an integer code; an unparseable
							// body or a missing code throws into the catch, which shows the
							// delete-failed tip.
							JSONObject item = new JSONObject(new String(responseBody));
							int code = item.getInt("code");
							String detail = item.optString("detail");
							// Only the OK code removes the row; any other code leaves the list as
							// it is and shows the server's detail text.
							if (code == URLConstants.REQUEST_OK_CODE) {
								adapter.remove(group);
								ShowTipHelper.show("删除成功");
							}else {
								ShowTipHelper.show(detail);
							}
						} catch (Exception e) {
							ShowTipHelper.show("删除失败");
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable throwable) {
						super.onFailure(statusCode, headers, responseBody, throwable);
						ShowTipHelper.show("网络请求失败");
					}
				});
	}
	@Override
	public void setListener() {

	}

	@Override
	public void onClick(View view) {

	}

	/**
	 * Posts the session and paging parameters. On the OK code it either replaces the adapter's
	 * list (pageno 0) or appends to it, and advances pageno by one in both cases. A null or non-OK
	 * response leaves pageno unchanged, so the next pull-up asks for the same page again.
	 */
	private void requestMyGroupList() {
		RequestParams params = new RequestParams();
		params.put("key", Consts.HTTP_KEY);
		params.put("session_id", ChuanYueUtil.getSessionId(mContext));
		params.put("pageno", pageno+"");
		params.put("pagesize", "20");
		LogHelper.d("mygrouplist", params.toString());
		AsyncHttpHelper.httpPost(URLConstants.URL_MY_GROUP_LIST, params,
				new LoadingAsyncHttpResponseHandler(mContext) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Type type = new TypeToken<CyResponse<Group[]>>(){}.getType();
						// A null result is reported with the generic fetch-failed tip.
						CyResponse<Group[]> cyResponse = JsonUtils.json2bean(responseBody, type);
						if (cyResponse != null) {
							if (cyResponse.getCode() == URLConstants.REQUEST_OK_CODE) {
								if (pageno==0) {
									// Arrays.asList returns a fixed-size view, so it is copied
									// into an ArrayList before the adapter gets it.
									adapter.replaceAll(new ArrayList<Group>(Arrays.asList(cyResponse.getData())));
									pageno++;
								}else {
									adapter.addAll(new ArrayList<Group>(Arrays.asList(cyResponse.getData())));
									pageno++;
								}
							}else {
								ShowTipHelper.show(cyResponse.getDetail());
							}
						}else {
							ShowTipHelper.show("获取数据失败");
						}
					}
					@Override
					public void onFinish() {
						super.onFinish();
						// Stops the pull-to-refresh indicator after success or failure, so the
						// list can be pulled again.
						lv_my_group.onRefreshComplete();
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable throwable) {
						super.onFailure(statusCode, headers, responseBody, throwable);
						lv_my_group.onRefreshComplete();
						ShowTipHelper.show("网络请求失败");
					}
				});
	}
}
