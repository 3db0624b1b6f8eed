/*
 * Lists the logged-in user's roles. A tap stores the chosen role as the current one through the
 * preference helper and closes the screen, and the create button opens AddroleActivity.
 * setContentLayout must run before initView, because the loading dialog built there is shown when
 * the role request starts. initData, called from initView, sets sp and session_id, which the
 * item-click and create handlers read. On destroy, the fragment tagged Square on the main activity
 * is asked to reload user data.
 */
package com.zalneren.chuanyue.activity;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.zalneren.chuanyue.R;
import com.zalneren.chuanyue.adapter.MyrolesViewAdapter;
import com.zalneren.chuanyue.application.AppApplication;
import com.zalneren.chuanyue.bean.CyResponse;
import com.zalneren.chuanyue.bean.Role;
import com.zalneren.chuanyue.bean.Roles;
import com.zalneren.chuanyue.common.AsyncHttpHelper;
import com.zalneren.chuanyue.common.Consts;
import com.zalneren.chuanyue.common.LogHelper;
import com.zalneren.chuanyue.common.URLConstants;
import com.zalneren.chuanyue.fragment.HomeFragment;
import com.zalneren.chuanyue.fragment.MyFragment;
import com.zalneren.chuanyue.utils.JsonUtils;
import com.zalneren.chuanyue.utils.SharedPreferenceUtil;
import com.zalneren.chuanyue.view.LoadingDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.Header;

public class MyRolesActivity extends BaseActivity{
	private TextView back;
	private TextView title;
	private Button btn_right;
	private SharedPreferenceUtil sp;
	private ListView lv;
	private String session_id;

	/**
	 * Keeps the last parsed role response; only its first Roles element is read.
	 */
	private CyResponse<Roles[]> cyResponse;
	private LoadingDialog progressDialog = null;
	private ImageView iv_nomessage;
	/**
	 * Backs the adapter, and the click position indexes it directly, so the adapter must show
	 * these roles in the same order. Roles returned by the create screen are inserted here too.
	 */
	private ArrayList<Role> rolelist = new ArrayList<Role>();
	private MyrolesViewAdapter listAdapter;
	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_myroles);
		progressDialog = new LoadingDialog(this);
	}

	@Override
	public void initView() {
		lv = (ListView) findViewById(R.id.listview);
		back = (TextView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		btn_right = (Button) findViewById(R.id.btn_right);
		title.setText("我的角色");
		btn_right.setText("创建");
		back.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		iv_nomessage = (ImageView) findViewById(R.id.iv_nomessage);
		listAdapter = new MyrolesViewAdapter(MyRolesActivity.this, lv);
		lv.setAdapter(listAdapter);
		initData();//初始化数据
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			
				// sp is assigned only in initData, which initView calls before attaching this
				// listener.
				sp.setRole(rolelist.get(position));
				finish();
			}
		});
	}

	private void initData(){
		sp = new SharedPreferenceUtil(this, Consts.SPFILE);
		// Only the exact not-logged-in marker string skips the request and shows the login
		// placeholder; any other value is sent to the server as the session.
		session_id = sp.getSession_id();
		if (session_id.equals("未登录")) {//未登录
			iv_nomessage.setVisibility(View.VISIBLE);
			iv_nomessage.setBackgroundResource(R.drawable.bg_no_login);
		}else {//已登录
			iv_nomessage.setVisibility(View.GONE);
			roleList(session_id);
		}
	}

	//角色列表
	private void roleList(String session_id){
		// Posts only the session id; the handler shows the loading dialog on start and dismisses
		// it on both success and failure.
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		String url = URLConstants.URL_BASE + URLConstants.URL_ROLELIST;
		AsyncHttpHelper.getAsyncHttpClient().post(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				progressDialog.show();
				super.onStart();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Type type = new TypeToken<CyResponse<Roles[]>>() {
				}.getType();
				cyResponse = JsonUtils.json2bean(responseBody, type);
				if (cyResponse != null) {
					if (cyResponse.getCode() == URLConstants.REQUEST_OK_CODE) {
						Roles[] actualdata = cyResponse.getData();
						// Only the first Roles entry is read, and its roles are appended to
						// rolelist without clearing it first.
						Role[] role = actualdata[0].getRole();
						rolelist.addAll(Arrays.asList(role));
						listAdapter.setContent(rolelist);//设置适配器内容
						listAdapter.notifyDataSetChanged();//刷新适配器
					}

				}
				// Runs even when parsing failed or the code was not OK, so an empty rolelist in
				// any of those cases shows the no-message image.
				if (rolelist.size()==0) {
					iv_nomessage.setVisibility(View.VISIBLE);
					iv_nomessage.setBackgroundResource(R.drawable.bg_no_message);
			}else {
				iv_nomessage.setVisibility(View.GONE);
			}
				progressDialog.dismiss();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
				progressDialog.dismiss();
				Toast.makeText(AppApplication.getApp().context, "网络请求失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();	
			break;
		case R.id.btn_right://创建
			// Creation is offered only when logged in. Request code 1 is sent, but
			// onActivityResult switches on the result code, not the request code.
			if (!session_id.equals("未登录")) {
				Intent intent = new Intent(MyRolesActivity.this, AddroleActivity.class);
				this.startActivityForResult(intent, 1);
			}
			break;
		
		default:
			break;
		}
		
	}
	@Override
	public void setListener() {
	
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Looks up fragments by tag through MainActivity's static reference. The Square home
		// fragment, if present, reloads user data when this screen closes, e.g. after a role was
		// picked.
		HomeFragment homefragment = (HomeFragment) ((FragmentActivity)(MainActivity.mainActivity)).getSupportFragmentManager().findFragmentByTag("Square");
		MyFragment myFragment = (MyFragment) ((FragmentActivity)(MainActivity.mainActivity)).getSupportFragmentManager().findFragmentByTag("MY");
		LogHelper.d("MyRolesActivity", "homefragment.getUserData() 运行了？");
		if (homefragment!=null) {
			homefragment.getUserData();
		}
		LogHelper.d("MyRolesActivity", "myFragment.getUserData() 运行了？");
	}
	//接收上一个activity通过startActivityForResult()传过来的数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 carries the new role's fields as string extras. They are rebuilt into a
		// Role and inserted at index 0 so it shows first, and the no-message image is hidden.
		// Other result codes change nothing.
		switch (resultCode) {
		case 1:
			iv_nomessage.setVisibility(View.GONE);
			Role role = new Role();

			role.setRoleid(data.getStringExtra("roleid"));
			role.setRolename(data.getStringExtra("rolename"));
			role.setRolelogo(data.getStringExtra("rolelogo"));
			role.setCreatedate(data.getStringExtra("createdate"));
			role.setIscurrent(data.getStringExtra("iscurrent"));
			role.setTopic(data.getStringExtra("topic"));
			role.setSign(data.getStringExtra("sign"));
			rolelist.add(0,role);
			listAdapter.setContent(rolelist);//设置适配器内容
			listAdapter.notifyDataSetChanged();//刷新适配器
			MyFragment myFragment = (MyFragment) ((FragmentActivity)(MainActivity.mainActivity)).getSupportFragmentManager().findFragmentByTag("MY");
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
}
