package com.zalneren.chuanyue.fragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalneren.chuanyue.R;
import com.zalneren.chuanyue.activity.CreateGroupActivity;
import com.zalneren.chuanyue.activity.MyRolesActivity;
import com.zalneren.chuanyue.activity.MycollectlistActivity;
import com.zalneren.chuanyue.activity.SearchGroupActivity;
import com.zalneren.chuanyue.activity.TopicdictActivity;
import com.zalneren.chuanyue.adapter.HomeViewAdapter;
import com.zalneren.chuanyue.adapter.TopicListViewAdapter;
import com.zalneren.chuanyue.bean.CyResponse;
import com.zalneren.chuanyue.bean.Topic;
import com.zalneren.chuanyue.bean.Topics;
import com.zalneren.chuanyue.bean.Weibo;
import com.zalneren.chuanyue.bean.Weibos;
import com.zalneren.chuanyue.common.AsyncHttpHelper;
import com.zalneren.chuanyue.common.Consts;
import com.zalneren.chuanyue.common.URLConstants;
import com.zalneren.chuanyue.utils.ChuanYueUtil;
import com.zalneren.chuanyue.utils.JsonUtils;
import com.zalneren.chuanyue.utils.LoginUtil;
import com.zalneren.chuanyue.utils.SharedPreferenceUtil;

/**
 * 广场: every post, newest first (动态), and the topics (话题); the current role, group search and 建群.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {
	private PullToRefreshListView lv, topic_lv;
	private TextView tv_notdata, tv_nowrole, tv_homeview1, tv_homeview2;
	private View home_view1, home_view2;
	private HomeViewAdapter listviewadapter;
	private TopicListViewAdapter topicadapter;
	private List<Weibo> weiboList = new ArrayList<Weibo>();
	private List<Topic> topicList = new ArrayList<Topic>();
	private String session_id;
	private int pageno = 0;
	private int topicpageno = 0;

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
		initTopicView();
		getUserData();
	}

	private void initTopicView() {
		View view = getView();
		tv_nowrole = (TextView) view.findViewById(R.id.tv_nowrole);
		tv_homeview1 = (TextView) view.findViewById(R.id.tv_homeview1);
		tv_homeview2 = (TextView) view.findViewById(R.id.tv_homeview2);
		home_view1 = view.findViewById(R.id.home_view1);
		home_view2 = view.findViewById(R.id.home_view2);
		topic_lv = (PullToRefreshListView) view.findViewById(R.id.homeview2_lv);
		topicadapter = new TopicListViewAdapter(getActivity());
		topicadapter.setContent(topicList);
		topic_lv.setAdapter(topicadapter);
		topic_lv.setMode(PullToRefreshBase.Mode.BOTH);
		topic_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				topicpageno = 0;
				initTopics(topicpageno);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!topicList.isEmpty() && topicList.size() % 10 == 0) {
					topicpageno++;
					initTopics(topicpageno);
				} else {
					topic_lv.onRefreshComplete();
				}
			}
		});
		topic_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), TopicdictActivity.class);
				intent.putExtra("topic", topicList.get(position - 1).getTopic());
				startActivity(intent);
			}
		});
		((SearchView) view.findViewById(R.id.sv_searchgroup)).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				Intent intent = new Intent(getActivity(), SearchGroupActivity.class);
				intent.putExtra("searchtext", query);
				startActivity(intent);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
		tv_nowrole.setOnClickListener(this);
		tv_homeview1.setOnClickListener(this);
		tv_homeview2.setOnClickListener(this);
		view.findViewById(R.id.tv_seemore).setOnClickListener(this);
		view.findViewById(R.id.img_add).setOnClickListener(this);
		showView(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_homeview1:// 动态
			showView(true);
			break;
		case R.id.tv_homeview2:// 话题
			showView(false);
			break;
		case R.id.tv_nowrole:// 当前角色
			startActivity(new Intent(getActivity(), MyRolesActivity.class));
			break;
		case R.id.tv_seemore:// 我的关注
			startActivity(new Intent(getActivity(), MycollectlistActivity.class));
			break;
		case R.id.img_add:// 建群
			if (LoginUtil.checkLoginAndIntent(getActivity())) {
				startActivity(new Intent(getActivity(), CreateGroupActivity.class));
			}
			break;
		default:
			break;
		}
	}

	private void showView(boolean weibo) {
		home_view1.setVisibility(weibo ? View.VISIBLE : View.GONE);
		home_view2.setVisibility(weibo ? View.GONE : View.VISIBLE);
		tv_homeview1.setTextColor(getResources().getColor(weibo ? R.color.title_bar_default_bg : android.R.color.darker_gray));
		tv_homeview2.setTextColor(getResources().getColor(weibo ? android.R.color.darker_gray : R.color.title_bar_default_bg));
	}

	/**
	 * Reads the logged-in user and the current role again, whose likes the posts show, and reloads the first pages.
	 */
	public void getUserData() {
		session_id = ChuanYueUtil.getSessionId(getActivity());
		String rolename = new SharedPreferenceUtil(getActivity(), Consts.SPFILE).getRolename();
		tv_nowrole.setText(rolename.isEmpty() ? "选择角色" : rolename);
		refresh();
	}

	public void refresh() {
		pageno = 0;
		initData(pageno);
		topicpageno = 0;
		initTopics(topicpageno);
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
		AsyncHttpHelper.getAsyncHttpClient().post(URLConstants.URL_BASE + URLConstants.URL_INDEX, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						Type type = new TypeToken<CyResponse<Weibos[]>>() {
						}.getType();
						CyResponse<Weibos[]> cyResponse = JsonUtils.json2bean(responseBody, type);
						if (cyResponse != null && cyResponse.getCode() == URLConstants.REQUEST_OK_CODE) {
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

	private void initTopics(final int page) {
		RequestParams params = new RequestParams();
		params.put("pageno", String.valueOf(page));
		params.put("pagesize", "10");
		params.put("session_id", session_id);
		AsyncHttpHelper.httpPost(URLConstants.URL_TOPIC_LIST, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Type type = new TypeToken<CyResponse<Topics[]>>() {
				}.getType();
				CyResponse<Topics[]> cyResponse = JsonUtils.json2bean(responseBody, type);
				if (cyResponse != null && cyResponse.getCode() == URLConstants.REQUEST_OK_CODE) {
					if (page == 0) {
						topicList.clear();
					}
					topicList.addAll(Arrays.asList(cyResponse.getData()[0].getTopic()));
				} else if (page == 0) {
					topicList.clear();
				} else {
					topicpageno = page - 1;
				}
				topicadapter.notifyDataSetChanged();
				topic_lv.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				topic_lv.onRefreshComplete();
			}
		});
	}

	private void show() {
		listviewadapter.notifyDataSetChanged();
		tv_notdata.setVisibility(weiboList.isEmpty() ? View.VISIBLE : View.GONE);
		lv.onRefreshComplete();
	}
}
