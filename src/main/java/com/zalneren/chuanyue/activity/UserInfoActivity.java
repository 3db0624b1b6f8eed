/*
 * Shows another user's profile, identified by the "userid" intent extra, on a screen that pages
 * between that user's weibo posts and their groups. A ViewPager holds two inflated pages, each
 * with a pull-to-refresh list. The profile request and the first weibo page are fetched during
 * view setup. The group list is fetched the first time the second page is selected. An underline
 * image slides under the tab headers as pages change. The weibo list and the group list each keep
 * their own page counter, which the pull gestures and the HTTP callbacks both update.
 */
package com.zalneren.chuanyue.activity;

import android.content.Intent;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalneren.chuanyue.R;
import com.zalneren.chuanyue.adapter.HomeViewAdapter;
import com.zalneren.chuanyue.adapter.ViewPagerAdapter;
import com.zalneren.chuanyue.bean.CyResponse;
import com.zalneren.chuanyue.bean.Group;
import com.zalneren.chuanyue.bean.User;
import com.zalneren.chuanyue.bean.Weibo;
import com.zalneren.chuanyue.bean.Weibos;
import com.zalneren.chuanyue.common.AsyncHttpHelper;
import com.zalneren.chuanyue.common.Consts;
import com.zalneren.chuanyue.common.LoadingAsyncHttpResponseHandler;
import com.zalneren.chuanyue.common.LogHelper;
import com.zalneren.chuanyue.common.ShowTipHelper;
import com.zalneren.chuanyue.common.URLConstants;
import com.zalneren.chuanyue.huanxin.activity.ChatActivity;
import com.zalneren.chuanyue.utils.ImageTools;
import com.zalneren.chuanyue.utils.JsonUtils;
import com.zalneren.chuanyue.utils.SharedPreferenceUtil;
import com.zalneren.chuanyue.view.LoadingDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;

public class UserInfoActivity extends BaseActivity {

	private TextView tv_nickname;
	private TextView tv_sign;
	private TextView tv_dongtai_count;
	private TextView tv_group_count;
	private ImageView img_line;
	private ImageView img_header_ic;

	private LinearLayout ll_chat;

	/**
	 * Index of the page selected last; onPageSelected uses it as the start point of the underline
	 * animation and then overwrites it.
	 */
	int currentIndex = 0;

	/**
	 * Screen width in pixels, the underline width (half the screen) and the underline's starting
	 * offset, all set in initLinePosition.
	 */
	private int width = 0;
	private int line_width = 0;
	private int offset = 0;

	private List<View> pagers;

	private ViewPager mVp;

	private View groupView;

	private View weiboView;

	private PullToRefreshListView lv_weibo;

	private PullToRefreshListView lv_group;

	/**
	 * Backing list for the weibo adapter; item clicks read from it, so it must stay in step with
	 * what the adapter shows.
	 */
	private List<Weibo> WeiboList = new ArrayList<Weibo>();
	/**
	 * Zero-based page numbers sent to the server; weiboPageno moves before a request, groupPageno
	 * moves after a successful one.
	 */
	private int weiboPageno = 0;
	private int groupPageno = 0;

	/**
	 * Id of the profile owner; all three requests send it as session_id.
	 */
	private String userid;

	private LinearLayout ll_dt;

	private LinearLayout ll_group;

	private QuickAdapter<Group> groupAdapter;

	private HomeViewAdapter weiboAdapter;

	private ImageView img_gender;

	/**
	 * Small logo URL from the profile response, passed to the chat screen as the other party's
	 * header image.
	 */
	private String logo_uri;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_userinfo);
		// Read here so that it is set before initView starts requests that send it.
		userid = getIntent().getStringExtra("userid");
		LogHelper.d("userinfoactivity", "userid = " + userid);
	}

	@Override
	public void initView() throws Exception {
		super.initTitleBarWithTitle("个人资料");
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_sign = (TextView) findViewById(R.id.tv_sign);
		tv_dongtai_count = (TextView) findViewById(R.id.tv_dongtai_count);
		tv_group_count = (TextView) findViewById(R.id.tv_group_count);
		img_line = (ImageView) findViewById(R.id.img_line);
		img_header_ic = (ImageView) findViewById(R.id.img_header_ic);
		img_gender = (ImageView) findViewById(R.id.img_gender);
		ll_dt = (LinearLayout) findViewById(R.id.ll_dt);
		ll_group = (LinearLayout) findViewById(R.id.ll_group);
		ll_chat = (LinearLayout) findViewById(R.id.ll_chat);
		mVp = (ViewPager) findViewById(R.id.ViewPager);
		// Order matters: initListView looks up the lists inside the views that initViewpager
		// inflates, and initLinePosition resizes img_line, which must already be found.
		initViewpager();
		initLinePosition();
		initListView();
		requestMineInfo();
		// Only the weibo list loads at once; the group list waits until its page is shown.
		requestWeiboList(weiboPageno + "");
	}

	@Override
	public void setListener() throws Exception {
		// LLonClick subtracts one, so these headers open pages 0 (weibo) and 1 (groups).
		ll_dt.setOnClickListener(new LLonClick(1));
		ll_group.setOnClickListener(new LLonClick(2));
		ll_chat.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_chat:
			// Reads the logged-in user's own logo from shared preferences to pass as "myheader".
			SharedPreferenceUtil sp = new SharedPreferenceUtil(mContext,
					Consts.SPFILE);
			Intent intent = new Intent(mContext, ChatActivity.class);
			intent.putExtra("chatType", 1);
			// The chat target id is the profile's userid with the "cy_" prefix added.
			intent.putExtra("userId", "cy_" + userid);
			intent.putExtra("nickname", tv_nickname.getText().toString().trim());
			intent.putExtra("myheader", sp.getUserlogo());
			intent.putExtra("otherheader", logo_uri);
			startActivity(intent);
			// Closes this screen, so leaving the chat does not come back to the profile.
			finish();
			break;
		}
	}

	private void initViewpager() {
		mVp = (ViewPager) findViewById(R.id.ViewPager);
		mVp.setCurrentItem(0);
		mVp.setOnPageChangeListener(new MyOnClickPagerChange());
		LayoutInflater inflater = getLayoutInflater();
		pagers = new ArrayList<View>();
		weiboView = inflater.inflate(R.layout.userinfo_weibo_list_part,
				null);
		groupView = inflater.inflate(R.layout.userinfo_group_list_part,
				null);
		// Adding order fixes page indexes: 0 is the weibo list, 1 is the group list.
		pagers.add(weiboView);
		pagers.add(groupView);

		mVp.setAdapter(new ViewPagerAdapter(pagers));

	}

	private void initListView() {
		lv_group = (PullToRefreshListView) groupView.findViewById(R.id.lv_group);
		lv_weibo = (PullToRefreshListView) weiboView
				.findViewById(R.id.lv_weibo);
		// Both pull directions start enabled; the response handlers switch to pull-down only when
		// a short page shows there is no more data.
		lv_weibo.setMode(Mode.BOTH);
		lv_group.setMode(Mode.BOTH);
		
		weiboAdapter = new HomeViewAdapter(this, "UserInfoActivity");
		lv_weibo.setAdapter(weiboAdapter);

		groupAdapter = new QuickAdapter<Group>(mContext,
				R.layout.item_group_listview) {

			@Override
			protected void convert(BaseAdapterHelper helper, Group item) {// 重写
				helper.setText(R.id.tv_groupname, item.getGroupname());

				helper.setText(R.id.tv_group_user_count, item.getMembercount());

				helper.setText(R.id.tv_group_introduction,
						item.getIntroduction());

				helper.setImageUrl(R.id.img_header_icon, item.getGrouplogo());
				LogHelper.d("mygrouplist", item.getGrouplogo());
			}

		};
		lv_group.setAdapter(groupAdapter);
		lv_weibo.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down resets to page 0, which makes the success handler replace the list
				// instead of appending.
				weiboPageno = 0;
				requestWeiboList(weiboPageno + "");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is advanced before the request; onFailure undoes this for non-zero
				// pages.
				weiboPageno++;
				requestWeiboList(weiboPageno + "");
				
			}
		});
		lv_group.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting to 0 makes the next success replace all rows.
				groupPageno = 0;
				requestMyGroupList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// No increment here, since each successful load already left groupPageno pointing
				// at the next page; after page 0 succeeds it is 1, so this asks for page 1.
				requestMyGroupList();
				
			}
		});
		lv_weibo.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the pull-to-refresh header row, so position 1 maps to WeiboList
				// index 0.
				Weibo weibo = WeiboList.get(position - 1);
				Intent intent = new Intent();
				intent.setClass(mContext, WeiboActivity.class);
				intent.putExtra("weibo", weibo);
				startActivity(intent);
			}
		});
		lv_group.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, GroupDetailActivity.class);
				// Same one-row shift as the weibo list, read from the adapter's own items.
				intent.putExtra("groupid", groupAdapter.getItem(position - 1)
						.getGroupid());
				intent.putExtra("groupname",
						groupAdapter.getItem(position - 1).getGroupname());
				startActivity(intent);
			}
		});
	}

	/**
	 * 用户的微博列表
	 */
	private void requestWeiboList(final String pageno) {
		// Requests one page of 10 posts; pageno is the string form of weiboPageno at call time, so
		// the handlers compare against the page actually requested.
		RequestParams params = new RequestParams();
		params.put("pagesize", "10");
		params.put("pageno", pageno);
		params.put("session_id", this.userid);
		LogHelper.d("userinfoactivity", "requestWeiboList " + "params = "
				+ params.toString());
		// 访问http请求
		AsyncHttpHelper.httpPost(URLConstants.URL_MYWEIBO, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						LogHelper.d("userinfoactivity",
								"requestWeiboList arg2 = " + new String(responseBody));
						// Gson needs a TypeToken to keep the generic CyResponse<Weibos[]> type at
						// runtime.
						Type type = new TypeToken<CyResponse<Weibos[]>>() {
						}.getType();
						CyResponse<Weibos[]> response = JsonUtils.json2bean(responseBody, type);
								
						if (response == null) {
						} else {
							LogHelper.d("SquareFragment",
									String.valueOf(response.getCode()));
							if (response.getCode() == URLConstants.REQUEST_OK_CODE) {
								// The posts sit inside the first Weibos element of the response
								// data.
								Weibo[] weibo = response.getData()[0]
										.getWeibo();
								// Page "0" clears the list first so a refresh does not duplicate
								// posts; other pages append.
								if (pageno.equals("0")) {
									WeiboList.clear();
									WeiboList.addAll(Arrays.asList(weibo));
									weiboAdapter.setContent(WeiboList);
									}
								else{
									WeiboList.addAll(Arrays.asList(weibo));
									weiboAdapter.setContent(WeiboList);
								}
								// Fewer than 10 posts means the last page: for example page 2
								// returning 4 posts turns pull-up off.
								if (weibo.length < 10) {
									lv_weibo.setMode(Mode.PULL_DOWN_TO_REFRESH);
								} else {
									lv_weibo.setMode(Mode.BOTH);
								}
							
									weiboAdapter.notifyDataSetChanged();
								}
							}
						// Runs whether or not parsing worked, so the refresh indicator always
						// stops after a reply.
						lv_weibo.onRefreshComplete();

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						// Rolls back the increment from onPullUpToRefresh so the next pull-up asks
						// for the same page again.
						if (!pageno.equals("0")) {
							weiboPageno--;
						}
						lv_weibo.onRefreshComplete();
					}
				});

	}

	private void requestMyGroupList() {
		RequestParams params = new RequestParams();
		// Requests 20 groups per page at the current groupPageno.
		params.put("key", Consts.HTTP_KEY);
		params.put("session_id",this.userid);
		params.put("pageno", groupPageno + "");
		params.put("pagesize", "20");
		LogHelper.d("mygrouplist", params.toString());
		AsyncHttpHelper.httpPost(URLConstants.URL_MY_GROUP_LIST, params,
				new AsyncHttpResponseHandler() {
					// One dialog per request, created with the handler.
					LoadingDialog dialog = new LoadingDialog(mContext);

					@Override
					public void onStart() {
						super.onStart();
						// The blocking dialog only shows for the first load, when the list is
						// still empty; later loads rely on the pull indicator.
						if (groupAdapter.getCount() <= 0) {
							dialog.show();
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						Type type = new TypeToken<CyResponse<Group[]>>() {
						}.getType();
						CyResponse<Group[]> response = JsonUtils.json2bean(responseBody, type);
						if (response != null) {
							if (response.getCode() == URLConstants.REQUEST_OK_CODE) {
								// Page 0 replaces the rows; both branches then advance groupPageno
								// so the next pull-up fetches the following page.
								if (groupPageno == 0) {
									groupAdapter.replaceAll(new ArrayList<Group>(
											Arrays.asList(response.getData())));

									groupPageno++;
								} else {
									groupAdapter.addAll(new ArrayList<Group>(
											Arrays.asList(response.getData())));

									groupPageno++;

								}
								// A page shorter than 20 groups disables pull-up, as with the
								// weibo list's limit of 10.
								if (response.getData().length < 20) {
									lv_group.setMode(Mode.PULL_DOWN_TO_REFRESH);
								} else {
									lv_group.setMode(Mode.BOTH);

								}
							} else {
								ShowTipHelper.show(response.getDetail());
							}
						} else {
							ShowTipHelper.show("获取数据失败");
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						// onFinish repeats these two calls; it is where a successful load stops
						// the dialog and refresh indicator.
						lv_group.onRefreshComplete();
						dialog.dismiss();
						ShowTipHelper.show("网络请求失败");
					}

					public void onFinish() {
						super.onFinish();
						dialog.dismiss();
						lv_group.onRefreshComplete();
					}
				});
	}

	/**
	 * 请求用户资料
	 */
	private void requestMineInfo() {
		// Fetches the profile fields; the response data is an array and only its first User is
		// shown.
		RequestParams params = new RequestParams();
		params.put("key", Consts.HTTP_KEY);
		params.put("session_id", this.userid);
		AsyncHttpHelper.httpPost(URLConstants.URL_MY_PROFILE, params,
				new LoadingAsyncHttpResponseHandler(mContext) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						CyResponse<User[]> response = new CyResponse<User[]>();
						Type type = new TypeToken<CyResponse<User[]>>() {
						}.getType();
						response = JsonUtils.json2bean(responseBody,
								type);
						if (response != null) {
							// Requires a success code and at least one user before reading
							// data[0].
							if (response.getCode() == URLConstants.REQUEST_OK_CODE && response.getData() != null
									&& response.getData().length > 0) {
								User user = response.getData()[0];
								tv_sign.setText(user.getSign());
								tv_nickname.setText(user.getNickname());
								tv_dongtai_count.setText(user.getWeibocount());
								tv_group_count.setText(user.getGroupcount());
								// Stored for the chat screen before the header image is loaded
								// from it.
								logo_uri = user.getlogo_small();
								ImageTools.setImageWidthImageloader(logo_uri,img_header_ic, true);

								// Gender "1" and "2" choose the two drawables; any other value
								// hides the icon.
								if (user.getGender().equals("1")) {
									img_gender
											.setImageResource(R.drawable.img_gender_man);
									img_gender.setVisibility(View.VISIBLE);
								} else if (user.getGender().equals("2")) {
									img_gender
											.setImageResource(R.drawable.img_gender_women);
									img_gender.setVisibility(View.VISIBLE);
								} else {
									img_gender.setVisibility(View.GONE);
								}

							} else {
								LogHelper.d("myfeagment", response.getDetail());
							}
						}
					}

					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
					}

				});
	}

	// 初始化下划线的位置
	private void initLinePosition() {

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// For a 1080-pixel-wide screen, line_width becomes 540, one half per page header.
		width = metric.widthPixels;
		line_width = width / 2;

		LayoutParams lp = img_line.getLayoutParams();
		lp.width = line_width;// 设置下划线控件宽度
		// With offset 0, page 1's underline position works out to offset*2 + line_width, which is
		// 540 in that example.
		offset = 0;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);// 设置下划线初始偏移量
		img_line.setImageMatrix(matrix);
	}

	class MyOnClickPagerChange implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Picks a start and end x from currentIndex and the new position, e.g. 0 to 1 slides
			// from 0 to line_width.
			TranslateAnimation animation = null;
			switch (position) {
			case 0:
				if (currentIndex == 1) {
					animation = new TranslateAnimation((offset * 2 + line_width),
							0, 0, 0);
					System.out.println("1-------------------->0");
				}

				else if (currentIndex == 2) {
					animation = new TranslateAnimation((offset * 4 + line_width * 2),
							0, 0, 0);
					System.out.println("2-------------------->0");
				}

				break;
			case 1:
				if (currentIndex == 0) {
					animation = new TranslateAnimation(0, (offset * 2 + line_width),
							0, 0);
					System.out.println("0-------------------->1");

				} else if (currentIndex == 2) {
					animation = new TranslateAnimation((offset * 4 + line_width * 2),
							(offset * 2 + line_width), 0, 0);
					System.out.println("2-------------------->1");

				}
				// groupPageno stays 0 until a group load succeeds, so this only fetches while the
				// group list has never loaded.
				if (groupPageno == 0) {
					requestMyGroupList();
				}
				break;
			case 2:
				if (currentIndex == 0) {
					animation = new TranslateAnimation(0,
							(offset * 4 + line_width * 2), 0, 0);
					System.out.println("0-------------------->2");

				} else if (currentIndex == 1) {
					animation = new TranslateAnimation((offset * 2 + line_width),
							(offset * 4 + line_width * 2), 0, 0);
					System.out.println("1-------------------->2");

				}
			}
			// Saved before animating so the next selection starts from this page.
			currentIndex = position;
			// Fill-after keeps the underline at the end position, since the animation does not
			// move the view itself.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300); // 设置动画时间
			img_line.startAnimation(animation);// 开始动画
		}
	}

	class LLonClick implements OnClickListener {
		int mark;

		public LLonClick(int index) {
			// Header numbers start at 1 while ViewPager indexes start at 0, so 1 becomes page 0.
			this.mark = (index - 1);
		}

		@Override
		public void onClick(View v) {
			// Selecting the page triggers onPageSelected, which moves the underline and may load
			// groups.
			mVp.setCurrentItem(mark);
		}

	}
}
