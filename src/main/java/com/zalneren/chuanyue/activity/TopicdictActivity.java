/*
 * Shows a paged list of posts for the topic passed in the launching intent, loading ten at a time
 * from the server, and lets the user follow that topic or start a new post. setContentLayout reads
 * the session id and topic, and initView wires the pull-to-refresh list and asks for page 0. The
 * refresh listener resets or advances pageno and then calls initData, whose callback replaces or
 * extends WeiboList and stops the refresh spinner. A static reference to the current instance is
 * used by the click handlers and cleared in onDestroy.
 */
package com.zalneren.chuanyue.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalneren.chuanyue.R;
import com.zalneren.chuanyue.adapter.HomeViewAdapter;
import com.zalneren.chuanyue.application.AppApplication;
import com.zalneren.chuanyue.bean.CyResponse;
import com.zalneren.chuanyue.bean.Weibo;
import com.zalneren.chuanyue.bean.Weibos;
import com.zalneren.chuanyue.common.AsyncHttpHelper;
import com.zalneren.chuanyue.common.Consts;
import com.zalneren.chuanyue.common.LogHelper;
import com.zalneren.chuanyue.common.URLConstants;
import com.zalneren.chuanyue.fragment.HomeFragment;
import com.zalneren.chuanyue.thirdpartylogin.LoginActivity;
import com.zalneren.chuanyue.utils.JsonUtils;
import com.zalneren.chuanyue.utils.SharedPreferenceUtil;
import com.zalneren.chuanyue.view.CustomDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class TopicdictActivity extends BaseActivity {
	private PullToRefreshListView lv;
	private HomeViewAdapter listviewadapter;
	/**
	 * Backing list handed to the adapter through setContent after each load; its size also decides
	 * whether pulling up asks for another page.
	 */
	private List<Weibo> WeiboList = new ArrayList<Weibo>();
	private CyResponse<Weibos[]> cyResponse;
	private String session_id;
	private String topic;
	private SharedPreferences sp;
	/**
	 * Zero-based page index; the failure handler in initData steps it back so the next pull-up
	 * asks for the same page again.
	 */
	private int pageno = 0;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;
	/**
	 * Set in setContentLayout and used as the Context for the intents started from onClick and the
	 * dialog.
	 */
	public static Activity topicdictActivity;
	private Button btn_right;

	@Override
	public void setContentLayout() {
		topicdictActivity = this;
		setContentView(R.layout.activity_weibolist);

		listviewadapter = new HomeViewAdapter(this, "TopicdictActivity");
		sp = getSharedPreferences(Consts.SPFILE, MODE_PRIVATE);
		// The same placeholder string is checked in onClick to decide that the user has not logged
		// in.
		session_id = sp.getString("session_id", "未登录");
		topic = getIntent().getStringExtra("topic");
	}

	@Override
	public void initView() {
		lv = (PullToRefreshListView) findViewById(R.id.lv);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(topic);
		TextView back = (TextView) findViewById(R.id.back);
		btn_right = (Button) findViewById(R.id.btn_right);
		ImageView iv_add_weibo = (ImageView) findViewById(R.id.iv_add_weibo);
		listviewadapter.setListview(lv.getRefreshableView());
		lv.setAdapter(listviewadapter);
		listviewadapter.notifyDataSetChanged();
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		lv.setOnRefreshListener(new MyOnRefreshListener(lv));

		btn_right.setText("关注");
		btn_right.setVisibility(View.VISIBLE);

		back.setOnClickListener(this);
		iv_add_weibo.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		pageno = 0;
		initData(pageno);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Before teardown, asks the fragment tagged "Square" in the main activity to refresh, so
		// the square list is reloaded after leaving this screen.
		HomeFragment homefragment = (HomeFragment) ((MainActivity) MainActivity.mainActivity)
				.getSupportFragmentManager().findFragmentByTag("Square");
		homefragment.refresh();
		// Cleared only if it still points at this instance, so a newer instance that already
		// replaced it keeps its reference.
		if (topicdictActivity == this) {
			topicdictActivity = null;
		}
		super.onDestroy();
	}

	/**
	 * The parameter shadows the field: the success callback uses the captured value to choose
	 * between replacing and appending, while the failure callback changes the field.
	 */
	private void initData(final int pageno) {

		RequestParams params = new RequestParams();
		params.put("pageno", String.valueOf(pageno));
		// Page size 10 is the same number onPullUpToRefresh uses to detect that the last page was
		// full.
		params.put("pagesize", "10");
		params.put("session_id", session_id);
		params.put("topic", topic);
		String url = URLConstants.URL_BASE + URLConstants.URL_INDEX;
		AsyncHttpHelper.getAsyncHttpClient().post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				Type type = new TypeToken<CyResponse<Weibos[]>>() {
				}.getType();
				cyResponse = JsonUtils.json2bean(bytes, type);
				if (cyResponse != null) {
					LogHelper.d("SquareFragment", String.valueOf(cyResponse.getCode()));
					if (cyResponse.getCode() == URLConstants.REQUEST_OK_CODE) {
						LogHelper.d("SquareFragment", Arrays.toString(cyResponse.getData()[0].getWeibo()));
						// Only the first element of the data array is read.
						Weibo[] weibo = cyResponse.getData()[0].getWeibo();
						// Page 0 comes from the first load or a pull-down, so the old list is
						// dropped; later pages are appended to it.
						if (pageno == 0) {
							WeiboList.clear();
							WeiboList.addAll(Arrays.asList(weibo));
							listviewadapter.setContent(WeiboList);
							listviewadapter.notifyDataSetChanged();
						} else {
							WeiboList.addAll(Arrays.asList(weibo));
							listviewadapter.setContent(WeiboList);
							listviewadapter.notifyDataSetChanged();
						}

					} else {
						Toast.makeText(AppApplication.getApp().context, cyResponse.getDetail(), Toast.LENGTH_SHORT)
								.show();
					}
				}
				// Runs even when parsing gives null or the server code is not OK, so the spinner
				// always stops after a reply.
				lv.onRefreshComplete();
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				// Example: pageno was 1 and a pull-up raised it to 2; the request fails, the field
				// goes back to 1, and the next pull-up asks for page 2 again.
				if (pageno > 0) {
					TopicdictActivity.this.pageno--;
				}
				Toast.makeText(AppApplication.getApp().context, "网络请求失败", Toast.LENGTH_SHORT).show();
				lv.onRefreshComplete();
			}
		});
	}

	/**
	 * 热点关注
	 */
	private void topicCollect() {

		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		params.put("topic", topic);
		String url = URLConstants.URL_BASE + URLConstants.URL_TOPIC_COLLECT_ADD;
		AsyncHttpHelper.getAsyncHttpClient().post(url, params, new AsyncHttpResponseHandler() {
			// Defaults shown when the reply cannot be parsed; on success the server's detail text
			// is shown instead.
			int code = 0;
			String detail = "网络请求失败";

			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				try {
					JSONObject jsonObject = new JSONObject(new String(bytes));
					code = jsonObject.optInt("code");
					detail = jsonObject.optString("detail");
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(AppApplication.getApp().context, detail, Toast.LENGTH_SHORT).show();
				// Re-enables the follow button that onClick disabled, so only one follow request
				// is in flight at a time.
				btn_right.setClickable(true);
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				Toast.makeText(AppApplication.getApp().context, "网络请求失败", Toast.LENGTH_SHORT).show();
				btn_right.setClickable(true);
			}
		});
	}

	@Override
	public void setListener() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.iv_add_weibo:
			SharedPreferenceUtil sp = new SharedPreferenceUtil(topicdictActivity, Consts.SPFILE);
			// An empty session id or the placeholder string counts as logged out, so the login
			// screen opens, carrying the name of the screen to open afterwards.
			if (sp.getSession_id().isEmpty() || sp.getSession_id().equals("未登录")) {
				Intent intent = new Intent();
				intent.setClass(topicdictActivity, LoginActivity.class);
				intent.putExtra(Consts.CLS, "com.zalneren.chuanyue.activity.AddWeidoActivity");
				topicdictActivity.startActivity(intent);
			} else {
				// Logged in without a role: the user is offered role creation instead of the
				// new-post screen.
				if (sp.getRoleid().isEmpty()) {
					showDailog("您还没有创建角色，是否创建", "创建", 1);
				} else {
					Intent intent = new Intent();
					intent.setClass(topicdictActivity, AddWeidoActivity.class);
					topicdictActivity.startActivity(intent);
				}
			}
			break;
		case R.id.btn_right:
			btn_right.setClickable(false);
			topicCollect();
			break;
		default:
			break;
		}
	}

	/**
	 * Finds the first post with the same id and swaps the new object into that slot; when no id
	 * matches, nothing changes.
	 */
	public void replaceWeibo(Weibo weibo) {
		String weiboid = weibo.getWeiboid();
		int position = -1;
		for (int i = 0; i < WeiboList.size(); i++) {
			if (weiboid.equals(WeiboList.get(i).getWeiboid())) {
				position = i;
				break;
			} else {
				position = -1;
			}
		}
		if (position != -1) {
			WeiboList.remove(position);
			WeiboList.add(position, weibo);
			// Passes the index so the adapter can update that one row.
			listviewadapter.refreshCount(weibo, position);
		}

	}

	class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

		private PullToRefreshListView mPtflv;

		public MyOnRefreshListener(PullToRefreshListView ptflv) {
			this.mPtflv = ptflv;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The background step is empty; onPostExecute runs on the UI thread, so the reload
			// starts after this callback returns.
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					pageno = 0;
					initData(pageno);
				}
			}.execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// Example: with 20 posts, 20 % 10 == 0, so the next page is requested; with 23
					// posts, the last page was short, so only the spinner is stopped. An empty
					// list also gives 0 and requests page 1.
					if (WeiboList.size() % 10 == 0) {
						pageno++;
						initData(pageno);
					} else {
						lv.onRefreshComplete();
					}

				}
			}.execute();
		}
	}

	/**
	 * The positive button, labelled cancel, only dismisses the dialog; the negative button,
	 * labelled with the confirm text, acts when code is 1, the only code passed in this class.
	 */
	private void showDailog(String msg, String confirm, final int code) {

		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage(msg);
		builder.setPositiveButton("取消", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(confirm, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (code == 1) {
					Intent intent = new Intent(topicdictActivity, AddroleActivity.class);
					// Hands the role screen the same target class name used by the login path, the
					// new-post screen.
					intent.putExtra(Consts.CLS, "com.zalneren.chuanyue.activity.AddWeidoActivity");
					topicdictActivity.startActivity(intent);
				}
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
