/*
 * Shows the "mine" tab: the user's nickname, signature, avatar and three counters, read from
 * SharedPreferences. Each onResume first redraws the cached values, then, if the user is logged
 * in, requests the profile from the server. A successful reply is written back to
 * SharedPreferences through setUserToSp and drawn again through initData, so the screen always
 * shows what the prefs file holds. A single click listener sends the profile, post and group rows
 * to their screens after a login check, and the settings row to its screen without one.
 */
package com.zalneren.chuanyue.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zalneren.chuanyue.R;
import com.zalneren.chuanyue.activity.MineInfoActivity;
import com.zalneren.chuanyue.activity.MyGroupActivity;
import com.zalneren.chuanyue.activity.MyweiboActivity;
import com.zalneren.chuanyue.activity.SettingActivity;
import com.zalneren.chuanyue.bean.CyResponse;
import com.zalneren.chuanyue.bean.User;
import com.zalneren.chuanyue.common.AsyncHttpHelper;
import com.zalneren.chuanyue.common.Consts;
import com.zalneren.chuanyue.common.LogHelper;
import com.zalneren.chuanyue.common.URLConstants;
import com.zalneren.chuanyue.utils.ChuanYueUtil;
import com.zalneren.chuanyue.utils.ImageTools;
import com.zalneren.chuanyue.utils.JsonUtils;
import com.zalneren.chuanyue.utils.LoginUtil;
import com.zalneren.chuanyue.utils.Options;
import com.zalneren.chuanyue.utils.SharedPreferenceUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.apache.http.Header;

/*
 * 我的
 */
public class MyFragment extends BaseFragment {

	private SharedPreferenceUtil sp;
	private TextView tv_nickname, tv_homecity, tv_dongtai_count, tv_zan_count, tv_fensi_count, tv_zan, tv_fensi, tv_dongtai, tv_mydt_content;
	private TextView tv_group_unread_count;
	private RelativeLayout rl_my_info, rl_mydt, rl_groupdt, rl_setting;
	private ImageView img_header_ic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogHelper.d("---", "onCreate");
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.getBoolean("isHidden")) {
			// Together with onSaveInstanceState, which always stores true, this hides any instance
			// that the system recreates from saved state.
			getFragmentManager().beginTransaction().hide(this).commit();
		}
		sp = new SharedPreferenceUtil(getActivity(), Consts.SPFILE);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isHidden", true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogHelper.d("---", "onCreateView");
		View view = inflater.inflate(R.layout.fragment_my, container, false);
		// The views are bound and filled from the cached prefs before the view is returned, so the
		// first frame shows stored values rather than empty labels.
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogHelper.d("---", "onActivityCreated");

	}

	private void initView(View view) {
		img_header_ic = (ImageView) view.findViewById(R.id.img_header_ic);
		tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
		tv_homecity = (TextView) view.findViewById(R.id.tv_homecity);
		tv_dongtai_count = (TextView) view.findViewById(R.id.tv_dongtai_count);
		tv_zan_count = (TextView) view.findViewById(R.id.tv_zan_count);
		tv_fensi_count = (TextView) view.findViewById(R.id.tv_fensi_count);
		tv_dongtai = (TextView) view.findViewById(R.id.tv_dongtai);
		tv_zan = (TextView) view.findViewById(R.id.tv_zan);
		tv_fensi = (TextView) view.findViewById(R.id.tv_fensi);
		tv_mydt_content = (TextView) view.findViewById(R.id.tv_mydt_content);
		tv_group_unread_count = (TextView) view.findViewById(R.id.tv_group_unread_count);
		rl_my_info = (RelativeLayout) view.findViewById(R.id.rl_my_info);
		rl_mydt = (RelativeLayout) view.findViewById(R.id.rl_mydt);
		rl_groupdt = (RelativeLayout) view.findViewById(R.id.rl_groupdt);
		rl_setting = (RelativeLayout) view.findViewById(R.id.rl_setting);

		ViewOnclickListener listener = new ViewOnclickListener();
		tv_zan_count.setOnClickListener(listener);
		tv_fensi_count.setOnClickListener(listener);
		tv_dongtai_count.setOnClickListener(listener);
		tv_dongtai.setOnClickListener(listener);
		tv_zan.setOnClickListener(listener);
		tv_fensi.setOnClickListener(listener);
		rl_my_info.setOnClickListener(listener);
		rl_mydt.setOnClickListener(listener);
		rl_groupdt.setOnClickListener(listener);
		rl_setting.setOnClickListener(listener);
		initData();
	}

	private void initData() {
		// A fresh SharedPreferenceUtil is created on each call, so values written by setUserToSp
		// after a server reply are read here.
		sp = new SharedPreferenceUtil(getActivity(), Consts.SPFILE);
		String nickname = sp.getUsername();
		// An empty stored name shows the "未设置" placeholder instead of a blank label.
		if(nickname.isEmpty()){
			nickname = "未设置";
		}
		tv_nickname.setText(nickname);
		tv_homecity.setText(sp.getSign());
		ImageTools.setImageWidthImageloader(sp.getUserlogo(), img_header_ic,
				Options.getCustomOptions(R.drawable.user_auto_logo, 20));
		// Each counter shows a different stored value: the first shows the weibo count, the second
		// the group count, and the third the user level.
		tv_dongtai_count.setText(sp.getWeibocount());
		tv_zan_count.setText(sp.getGroupcount());
		tv_fensi_count.setText(sp.getUserlevel());
		
		LogHelper.d("myfeagment", "wbc = " + sp.getWeibocount() + " ; group = " + sp.getGroupcount() + " ; level = " + sp.getUserlevel());
	}

	private class ViewOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// The first switch only sets the flag. The profile, group and post rows fall through
			// to the same case, so all three need a logged-in user.
			boolean flag = false;

			switch (v.getId()) {

			case R.id.rl_my_info:

			case R.id.rl_groupdt:

			case R.id.rl_mydt:
				flag = true;
				break;

			default:
				break;
			}

			// If checkLoginAndIntent returns false, the click stops here and no screen is opened.
			// The settings row skips the check.
			if (flag && (LoginUtil.checkLoginAndIntent(getActivity()) == false))// 是否登录
				return;

			Intent intent = null;
			// The count and label TextViews share this listener but match no case, so clicking
			// them opens nothing.
			switch (v.getId()) {
			case R.id.rl_my_info:// 个人信息
				intent = new Intent(getActivity(), MineInfoActivity.class);
				startActivityForResult(intent, 200);
				break;
			case R.id.rl_mydt:// 我的动态
				intent = new Intent(getActivity(), MyweiboActivity.class);
				startActivityForResult(intent, 200);
				break;
			case R.id.rl_groupdt:// 群动态
				intent = new Intent(getActivity(), MyGroupActivity.class);
				startActivityForResult(intent, 200);
				break;
			case R.id.rl_setting:// 设置
				intent = new Intent(getActivity(), SettingActivity.class);
				startActivityForResult(intent, 200);
				break;

			default:
				break;
			}

		}
	}

	private void requestMineInfo() {
		// No request is made when the user is not logged in, and the screen keeps the cached
		// values from initData.
		if (LoginUtil.checkLogin(getActivity())) {

			RequestParams params = new RequestParams();
			params.put("key", Consts.HTTP_KEY);
			params.put("session_id", ChuanYueUtil.getSessionId(getActivity()));

			AsyncHttpHelper.httpPost(URLConstants.URL_MY_PROFILE, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					CyResponse<User[]> cyResponse = new CyResponse<User[]>();
					Type type = new TypeToken<CyResponse<User[]>>() {
					}.getType();
					cyResponse = JsonUtils.json2bean(responseBody, type);
					// Only an OK reply with at least one user is applied, and only its first
					// element is used. Any other parsed reply just logs its detail, and a network
					// failure is ignored.
					if (cyResponse != null && cyResponse.getCode() == URLConstants.REQUEST_OK_CODE && cyResponse.getData() != null && cyResponse.getData().length > 0) {
						User user = cyResponse.getData()[0];
						user.setUserToSp(getActivity());
						initData();
					} else if (cyResponse != null) {
						LogHelper.d("myfeagment", cyResponse.getDetail());
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				}
			});

		}
	}

	@Override
	public void onResume() {
		LogHelper.d("myfeagment", "--------onResume--------");
		// The cached profile is redrawn first, then the server request may overwrite it when its
		// reply arrives.
		initData();
		requestMineInfo();
		super.onResume();
	}

}
