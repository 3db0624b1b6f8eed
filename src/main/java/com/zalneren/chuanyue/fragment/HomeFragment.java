package com.zalneren.chuanyue.fragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalneren.chuanyue.R;
import com.zalneren.chuanyue.adapter.HomeViewAdapter;
import com.zalneren.chuanyue.bean.CyResponse;
import com.zalneren.chuanyue.bean.Weibo;
import com.zalneren.chuanyue.bean.Weibos;
import com.zalneren.chuanyue.common.AsyncHttpHelper;
import com.zalneren.chuanyue.utils.ChuanYueUtil;
import com.zalneren.chuanyue.utils.JsonUtils;

/**
 * 广场: every post, newest first.
 */
public class HomeFragment extends BaseFragment {
	private PullToRefreshListView lv;
	private TextView tv_notdata;
	private HomeViewAdapter listviewadapter;
	private List<Weibo> weiboList = new ArrayList<Weibo>();
	private String session_id;
	private int pageno = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lv = (PullToRefreshListView) getView().findViewById(R.id.homeview1_lv);
		tv_notdata = (TextView) getView().findViewById(R.id.tv_notdata);
		listviewadapter = new HomeViewAdapter(getActivity(), "HomeFragment");
		listviewadapter.setListview(lv.getRefreshableView());
		listviewadapter.setContent(weiboList);
		lv.setAdapter(listviewadapter);
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!weiboList.isEmpty() && weiboList.size() % 10 == 0) {
					pageno++;
					initData(pageno);
				} else {
					lv.onRefreshComplete();
				}
			}
		});
		getUserData();
	}

	/**
	 * Reads the logged-in user again, whose likes the posts show, and reloads the first page.
	 */
	public void getUserData() {
		session_id = ChuanYueUtil.getSessionId(getActivity());
		refresh();
	}

	public void refresh() {
		pageno = 0;
		initData(pageno);
	}

	/**
	 * Puts a post changed on its detail screen in place of the listed one.
	 */
	public void replaceWeibo(Weibo weibo) {
		for (int i = 0; i < weiboList.size(); i++) {
			if (weibo.getWeiboid().equals(weiboList.get(i).getWeiboid())) {
				weiboList.set(i, weibo);
				listviewadapter.notifyDataSetChanged();
				return;
			}
		}
	}

	private void initData(final int page) {
		RequestParams params = new RequestParams();
		params.put("pageno", String.valueOf(page));
		params.put("pagesize", "10");
		params.put("session_id", session_id);
		AsyncHttpHelper.getAsyncHttpClient().post("http://api.example/i/indexpage.php", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						Type type = new TypeToken<CyResponse<Weibos[]>>() {
						}.getType();
						CyResponse<Weibos[]> cyResponse = JsonUtils.json2bean(responseBody, type);
						if (cyResponse != null && cyResponse.getCode() == 1) {
							if (page == 0) {
								weiboList.clear();
							}
							weiboList.addAll(Arrays.asList(cyResponse.getData()[0].getWeibo()));
						} else if (page == 0) {
							weiboList.clear();
						} else {
							pageno = page - 1;
						}
						show();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
						}
						show();
					}
				});
	}

	private void show() {
		listviewadapter.notifyDataSetChanged();
		tv_notdata.setVisibility(weiboList.isEmpty() ? View.VISIBLE : View.GONE);
		lv.onRefreshComplete();
	}
}
