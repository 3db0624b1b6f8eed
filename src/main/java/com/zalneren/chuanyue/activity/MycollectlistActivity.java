/*
 * Shows the logged-in user's collected weibo entries, 10 per page, loading further pages only by
 * pulling up. WeiboList is the one list behind the adapter: a request for page 0 clears and
 * refills it, later pages append, and replaceWeibo swaps one entry in place by id. The pull-up
 * handler asks for the next page only while the list length is a multiple of 10, so a short page
 * ends loading. The instance is held in a static field while alive, and closing it tells the home
 * fragment tagged Square to refresh.
 */
package com.zalneren.chuanyue.activity;

import android.app.Activity;
import android.content.Context;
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
import com.zalneren.chuanyue.bean.CyResponse;
import com.zalneren.chuanyue.bean.Weibo;
import com.zalneren.chuanyue.bean.Weibos;
import com.zalneren.chuanyue.common.AsyncHttpHelper;
import com.zalneren.chuanyue.common.Consts;
import com.zalneren.chuanyue.common.LogHelper;
import com.zalneren.chuanyue.common.URLConstants;
import com.zalneren.chuanyue.fragment.HomeFragment;
import com.zalneren.chuanyue.utils.JsonUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;

public class MycollectlistActivity extends BaseActivity {
	private TextView back;
	/**
	 * Holds the most recently created instance. onDestroy clears it only if it still points at the
	 * instance being destroyed, so a newer instance's reference is left alone.
	 */
	public static Activity mycollectlistActivity;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private PullToRefreshListView lv;
	private HomeViewAdapter listviewadapter;
	private CyResponse<Weibos[]> cyResponse;
	private SharedPreferences sp;
	private String session_id;
	protected DisplayImageOptions options;
	/**
	 * Handed to the adapter through setContent after each load; its size also drives the empty
	 * placeholder and the next-page check.
	 */
	private List<Weibo> WeiboList = new ArrayList<Weibo>();
	/**
	 * Last page number requested; it is incremented before each next-page request rather than on
	 * success.
	 */
	private int pageno;
	private ImageView iv_nomessage;
	@Override
	public void setContentLayout() {
		mycollectlistActivity = this;
		listviewadapter = new HomeViewAdapter(MycollectlistActivity.this, "MycollectlistActivity");
		sp = getSharedPreferences(Consts.SPFILE, Context.MODE_PRIVATE);
		// Read once at creation; the 未登录 default marks a missing session and is checked in
		// initView.
		session_id = sp.getString("session_id", "未登录");

		setContentView(R.layout.activity_weibolist);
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
		iv_nomessage = (ImageView) findViewById(R.id.iv_nomessage);
		btn_right.setVisibility(View.INVISIBLE);
		back = (TextView) findViewById(R.id.back);
		title.setText("我的关注");
		lv.setAdapter(listviewadapter);
		listviewadapter.setListview(lv.getRefreshableView());
		listviewadapter.notifyDataSetChanged();
		// 设置上拉加载
		lv.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		// Pull-down cannot start in this mode, and its handler loads nothing anyway; pull-up
		// drives paging.
		lv.setOnRefreshListener(new MyOnRefreshListener(lv));

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (session_id.equals("未登录")) {//未登录
			iv_nomessage.setVisibility(View.VISIBLE);
			iv_nomessage.setBackgroundResource(R.drawable.bg_no_login);
		}else {//已登录
			iv_nomessage.setVisibility(View.GONE);
			//初始化数据
			pageno = 0;
			// Page 0 makes the success callback clear WeiboList before filling it.
			initData(String.valueOf(pageno));
		}
	}

	/**
	 * The String parameter shadows the pageno field; the callback compares it with "0" to choose
	 * between replacing and appending.
	 */
	private void initData(final String pageno) {
		RequestParams params = new RequestParams();
		params.put("pagesize", "10");
		params.put("pageno", pageno);
		params.put("session_id", session_id);
		
		String url = URLConstants.URL_BASE + URLConstants.URL_COLLECTLIST;
		AsyncHttpHelper.getAsyncHttpClient().post(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Type type = new TypeToken<CyResponse<Weibos[]>>() {
				}.getType();
				cyResponse = JsonUtils.json2bean(responseBody, type);
				if (cyResponse != null) {
					LogHelper.d("SquareFragment", String.valueOf(cyResponse.getCode()));
					if (cyResponse.getCode() == URLConstants.REQUEST_OK_CODE) {
						
						LogHelper.d("SquareFragment", Arrays.toString((cyResponse.getData())[0].getWeibo()));
						// Only the first Weibos element of the data array is read.
						Weibo[] actualdata = cyResponse.getData()[0].getWeibo();
						if (pageno.equals("0")) {
							WeiboList.clear();
							WeiboList.addAll(Arrays.asList(actualdata));
							listviewadapter.setContent(WeiboList);					
						}else{
							WeiboList.addAll(Arrays.asList(actualdata));
							listviewadapter.setContent(WeiboList);
						}
						listviewadapter.notifyDataSetChanged();
					}
					// Runs for any non-null response, including a non-OK code, so a first load
					// rejected by the server shows the no-message image.
					if (WeiboList.size()==0) {
						iv_nomessage.setVisibility(View.VISIBLE);
						iv_nomessage.setBackgroundResource(R.drawable.bg_no_message);
					}else{
						iv_nomessage.setVisibility(View.GONE);
					}
					}
					// Also reached for a null parse result, so the indicator stops after every
					// successful HTTP reply.
					lv.onRefreshComplete();
			
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
				Toast.makeText(MycollectlistActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
				 lv.onRefreshComplete();
			}
		});
	}

	/*
	 * 
	 * 刷新一个微博
	 */
	public void replaceWeibo(Weibo weibo) {
		// Linear search for the first entry with the same weiboid; if none matches, position stays
		// -1 and nothing changes. E.g. with ids [a, b, c] and an updated b, position is 1: b is
		// removed, the new object is inserted at index 1, and both are passed to the adapter's
		// refreshCount.
		String weiboid = weibo.getWeiboid();
		int position = -1;
		for (int i = 0; i < WeiboList.size(); i++) {
			if (!weiboid.equals(WeiboList.get(i).getWeiboid())) {
				position =-1;
			}else {
				position = i;
				break;
			}
		}
		if (position!=-1) {
			WeiboList.remove(position);
			WeiboList.add(position, weibo);
			listviewadapter.refreshCount(weibo,position);
		}
	}
	
	class MyOnRefreshListener implements
			PullToRefreshBase.OnRefreshListener2<ListView> {
		private PullToRefreshListView mPtflv;

		public MyOnRefreshListener(PullToRefreshListView ptflv) {
			mPtflv = ptflv;
		}

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Runs an empty background task; nothing is loaded and the indicator is not stopped
			// here.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
				}
			}.execute();// 执行异步任务
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {

			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// 列表条数为10的整数倍时才加载下一页
					if (WeiboList.size() % 10 == 0) {
						// E.g. 10 loaded items give 10 % 10 == 0, so pageno goes from 0 to 1 and
						// page "1" is requested. With 13 items the last page was short, so only
						// the indicator stops. An empty list also passes, since 0 % 10 is 0.
						pageno=pageno+1;
							initData(String.valueOf(pageno));
					}
					else {
						mPtflv.onRefreshComplete();
					}
				}
			}.execute();
		}
	}
	@Override
	public void onClick(View view) {

	}

	@Override
	public void setListener() {
		
	}
	@Override
	protected void onDestroy() {
		// Before the activity is torn down, the fragment tagged Square is found through
		// MainActivity's static reference and told to refresh.
		HomeFragment homefragment = (HomeFragment) ((MainActivity)(MainActivity.mainActivity)).getSupportFragmentManager().findFragmentByTag("Square");
		homefragment.refresh();
		if (mycollectlistActivity == this) {
			mycollectlistActivity = null;
		}
		super.onDestroy();
	
	}
}
