/*
 * Shows the signed-in user's own posts in a pull-up-to-load list and lets a long press delete one.
 * The session id is read from preferences in setContentLayout, and initView then either shows a
 * not-logged-in image or requests page 0 through initData. Each pull-up asks initData for the next
 * page of ten, appending to WeiboList and handing that list to the adapter. A confirmed long press
 * sends a delete request and removes the row from the adapter on success. Leaving the screen asks
 * the home fragment to refresh.
 */
package com.zalneren.chuanyue.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalneren.chuanyue.R;
import com.zalneren.chuanyue.adapter.HomeViewAdapter;
import com.zalneren.chuanyue.bean.CyResponse;
import com.zalneren.chuanyue.bean.Weibo;
import com.zalneren.chuanyue.bean.Weibos;
import com.zalneren.chuanyue.common.AsyncHttpHelper;
import com.zalneren.chuanyue.common.Consts;
import com.zalneren.chuanyue.common.LoadingAsyncHttpResponseHandler;
import com.zalneren.chuanyue.common.LogHelper;
import com.zalneren.chuanyue.common.ShowTipHelper;
import com.zalneren.chuanyue.common.URLConstants;
import com.zalneren.chuanyue.fragment.HomeFragment;
import com.zalneren.chuanyue.utils.ChuanYueUtil;
import com.zalneren.chuanyue.utils.JsonUtils;
import com.zalneren.chuanyue.view.CustomDialog;
import com.zalneren.chuanyue.view.LoadingDialog;
import com.loopj.android.http.AsyncHttpClient;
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

public class MyweiboActivity extends BaseActivity {

	private PullToRefreshListView lv;
	private HomeViewAdapter listviewadapter;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;
	/**
	 * Zero-based page index of the last page requested; initData is called with its string form
	 * and rolls it back when a later page fails.
	 */
	private int pageno;
	private CyResponse<Weibos[]> cyResponse;
	/**
	 * Every post loaded so far, in page order; it is cleared only when page "0" succeeds.
	 */
	private List<Weibo> WeiboList = new ArrayList<Weibo>();
	private SharedPreferences sp;
	private String session_id;
	private TextView back;
	private ImageView iv_nomessage;

	/**
	 * Set to the running instance in setContentLayout so other code can reach this screen
	 * statically.
	 */
	public static Activity myweiboActivity;
	
	private MainActivity parent;

	@Override
	public void setContentLayout() {
		myweiboActivity = this;
		listviewadapter = new HomeViewAdapter(this,"MycollectlistActivity");
		sp = getSharedPreferences(Consts.SPFILE, MODE_PRIVATE);
		// "未登录" is a marker default, so a missing session id can be told apart later by initView.
		session_id = sp.getString("session_id", "未登录");
		setContentView(R.layout.activity_weibolist);
	}

	@Override
	public void setListener() {

	}

	@Override
	public void onClick(View v) {

	}

	public void netChange(boolean isNetConnected) {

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
	public void initView() {
		lv = (PullToRefreshListView) findViewById(R.id.lv);
		TextView title = (TextView) findViewById(R.id.title);
		Button btn_right = (Button) findViewById(R.id.btn_right);
		iv_nomessage = (ImageView)findViewById(R.id.iv_nomessage);
		btn_right.setVisibility(View.INVISIBLE);
		 back = (TextView) findViewById(R.id.back);
		title.setText("我的帖子");
		lv.setAdapter(listviewadapter);
		listviewadapter.setListview(lv.getRefreshableView());
		listviewadapter.notifyDataSetChanged();
		lv.setMode(Mode.PULL_UP_TO_REFRESH);
		lv.setOnRefreshListener(new MyOnRefreshListener(lv));
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Without a stored session no request is made, and the empty-state image shows the
		// not-logged-in background instead.
		if (session_id.equals("未登录")){
			iv_nomessage.setVisibility(View.VISIBLE);
			iv_nomessage.setBackgroundResource(R.drawable.bg_no_login);
		}else{
			iv_nomessage.setVisibility(View.GONE);
			pageno = 0;
			initData(String.valueOf(pageno));
		}
		onItemLongClick();
	}

	/**
	 * Bridges the list's pull gestures to paging; only pull-up is enabled, as set by initView.
	 */
	class MyOnRefreshListener implements
			OnRefreshListener2<ListView> {

		private PullToRefreshListView mPtflv;

		public MyOnRefreshListener(PullToRefreshListView ptflv) {
			super();
			mPtflv = ptflv;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {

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
					// 满一页时才加载下一页
					if (WeiboList.size() % 10 == 0) {
						pageno = pageno + 1;
						initData(String.valueOf(pageno));
					} else {
						lv.onRefreshComplete();
					}

				}
			}.execute();
		}

	}

	/**
	 * Installed on the inner ListView, because that is where item positions (header row included)
	 * come from.
	 */
	private void onItemLongClick() {
		ListView listview = lv.getRefreshableView();
		
		listview.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
				builder.setTitle("温馨提示");
				builder.setMessage("是否删除该帖子");
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.setPositiveButton("删除",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// 列表头部占一个位置
								deleteWeibo(position-1);
							}
						});
				builder.create().show();
				// Returning true consumes the long press so a normal item click does not also
				// fire.
				return true;
			}
		});
	}
	
	/**
	 * position here is an adapter index, already shifted past the list header by the caller.
	 */
	private void deleteWeibo(final int position){
		final Weibo weibo =  listviewadapter.getItem(position);
		RequestParams params = new RequestParams();
		params.put("key", "YOUR_API_KEY");
		// The session id is fetched fresh through ChuanYueUtil rather than the value cached at
		// startup.
		params.put("session_id", ChuanYueUtil.getSessionId(mContext));
		params.put("weiboid", weibo.getWeiboid());
		params.put("action", "del");
		LogHelper.d("deleteweibo", "weiboid = "+weibo.getWeiboid());
		LogHelper.d("deleteweibo", "position = "+position);
		AsyncHttpHelper.httpPost(URLConstants.URL_DEL_WEIBO, params, new LoadingAsyncHttpResponseHandler(mContext,"正在处理...") {
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		    	try {
					JSONObject item = new JSONObject(new String(responseBody));
					int code = item.getInt("code");
					String detail = item.optString("detail");
					// Only a success code removes the row; any other code shows the server's
					// detail text, and a malformed body falls into the catch with a generic
					// failure tip.
					if (code == URLConstants.REQUEST_OK_CODE) {
						listviewadapter.removeItem(position);
						ShowTipHelper.show("删除成功");
					} else {
						ShowTipHelper.show(detail);
					}
				} catch (Exception e) {
					ShowTipHelper.show("删除失败");
					e.printStackTrace();
				}
		    	
		    	
		    }

		    @Override 
		    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
		        super.onFailure(statusCode, headers, responseBody, e);
		        ShowTipHelper.show("网络请求失败");
		    }
		});
	}

	/**
	 * Swaps in an updated copy of a post by matching weiboid with a linear search; if no loaded
	 * post matches, neither the list nor the adapter is touched.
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
			WeiboList.set(position, weibo);
			// The adapter is told the exact index, so WeiboList and the adapter must keep the same
			// order.
			listviewadapter.refreshCount(weibo, position);
		}
	}

	/**
	 * The parameter shadows the pageno field, so inside the handler pageno is this request's page
	 * string, and the field is reached as MyweiboActivity.this.pageno.
	 */
	private void initData(String pageno) {
		RequestParams params = new RequestParams();
		params.put("pagesize", "10");
		params.put("pageno", pageno);
		params.put("session_id", session_id);

		String url = URLConstants.URL_BASE + URLConstants.URL_MYWEIBO;
		AsyncHttpClient httpclient = AsyncHttpHelper.getAsyncHttpClient();
		httpclient.post(url, params, new AsyncHttpResponseHandler() {

			// One loading dialog per request; onStart shows it only for page "0", and it is
			// dismissed in onFinish or onFailure.
			LoadingDialog dialog = new LoadingDialog(mContext);

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				Type type = new TypeToken<CyResponse<Weibos[]>>() {
				}.getType();
				cyResponse = JsonUtils.json2bean(responseBody, type);

				if (cyResponse != null) {
					LogHelper.d("SquareFragment",
							String.valueOf(cyResponse.getCode()));
					if (cyResponse.getCode() == URLConstants.REQUEST_OK_CODE) {
						Weibos[] weibos = cyResponse.getData();
						// The posts are taken from the first element of the data array.
						Weibo[] weibo = weibos[0].getWeibo();
						// Page "0" replaces the whole list, which makes a first load or reload
						// start clean; later pages append.
						if (pageno.equals("0")) {
							WeiboList.clear();
							WeiboList.addAll(Arrays.asList(weibo));
							listviewadapter.setContent(WeiboList);
						} else {
							WeiboList.addAll(Arrays.asList(weibo));
							listviewadapter.setContent(WeiboList);
						}
						listviewadapter.notifyDataSetChanged();
					}
					// This runs even when the response code is not OK, so a failed first page
					// still shows the empty-state image.
					if (WeiboList.size() == 0) {
						iv_nomessage.setVisibility(View.VISIBLE);
						iv_nomessage.setBackgroundResource(R.drawable.bg_no_message);
					}else{
						iv_nomessage.setVisibility(View.GONE);
					}
				}
				// The refresh indicator is closed on every success path, including an unparsable
				// body, where cyResponse is null.
				lv.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Toast.makeText(MyweiboActivity.this, "网络请求失败",
						Toast.LENGTH_SHORT).show();
				// Undoing the increment from onPullUpToRefresh means the next pull-up asks for the
				// same page again; page 0 is left at 0.
				if (!pageno.equals("0")) {
					MyweiboActivity.this.pageno--;
				}
				lv.onRefreshComplete();
				if (dialog != null) {
					dialog.dismiss();
				}
			}

			public void onStart() {
				if (dialog != null && pageno.equals("0")) {
					dialog.show();
				}
				super.onStart();
			}

			public void onFinish() {
				if (dialog != null) {
					dialog.dismiss();
				}
				super.onFinish();
			}

		});
	}
	/**
	 * Fetches the home fragment tagged "Square" through MainActivity's static instance and
	 * refreshes it, so changes made here show there once this screen closes.
	 */
	protected void onDestroy() {
		// 刷新首页
		HomeFragment homefragment = (HomeFragment) ((MainActivity) MainActivity.mainActivity)
				.getSupportFragmentManager().findFragmentByTag("Square");
		homefragment.refresh();

		super.onDestroy();
	};
}
