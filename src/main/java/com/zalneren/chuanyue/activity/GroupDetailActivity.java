/*
 * Shows one group's profile from the server and lets the user apply to join or open the group
 * chat. initView builds the list with a fixed header and an adapter that handles three row
 * layouts. It then posts the group id taken from the launching intent. On a good reply,
 * setGroupDetailData turns the first returned record into seven rows and sets the title and the
 * bottom button. The button's click handler reads the action field that setApplyBtnVisibility last
 * stored, so the order of these calls matters.
 */
package com.zalneren.chuanyue.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalneren.chuanyue.R;
import com.zalneren.chuanyue.application.AppApplication;
import com.zalneren.chuanyue.bean.CyResponse;
import com.zalneren.chuanyue.bean.Group;
import com.zalneren.chuanyue.bean.GroupDetail;
import com.zalneren.chuanyue.bean.GroupMember;
import com.zalneren.chuanyue.common.AsyncHttpHelper;
import com.zalneren.chuanyue.common.LoadingAsyncHttpResponseHandler;
import com.zalneren.chuanyue.common.LogHelper;
import com.zalneren.chuanyue.common.URLConstants;
import com.zalneren.chuanyue.huanxin.activity.ChatActivity;
import com.zalneren.chuanyue.utils.ChuanYueUtil;
import com.zalneren.chuanyue.utils.JsonUtils;
import com.zalneren.chuanyue.utils.LoginUtil;
import com.zalneren.chuanyue.utils.Options;
import com.zalneren.chuanyue.utils.StringUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class GroupDetailActivity extends BaseActivity {
	private GroupDetail groupDetail;
	private TextView tv_apply;
	private ListView lv_group_detail;
	private ImageView img_apply;
	private QuickAdapter<GroupDetailItem> groupAdapter;
	private LinearLayout ll_apply_group;
	private ImageLoader imageLoader;

	private DoAction action;
	private String groupid;
	private String groupname;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_group_detail);
		imageLoader = ImageLoader.getInstance();
		// Starts as DONOTHING so that a tap on the button before the reply arrives opens nothing.
		action = DoAction.DONOTHING;
	}

	@Override
	public void initView() {
		super.initTitleBar();
		// The title first shows the name passed in the intent, and setGroupDetailData replaces it
		// with the server's name once loaded.
		setTitle(getIntent().getStringExtra("groupname"));
		ll_apply_group = (LinearLayout) findViewById(R.id.ll_apply_group);
		lv_group_detail = (ListView) findViewById(R.id.lv_group_detail);
		img_apply = (ImageView) findViewById(R.id.img_apply);
		tv_apply = (TextView) findViewById(R.id.tv_apply);

		View view = LayoutInflater.from(mContext).inflate(
				R.layout.header_group_detail, null);

		// Passing false for isSelectable keeps the header from reacting to taps. The header takes
		// list position 0, so adapter rows start at position 1.
		lv_group_detail.addHeaderView(view, null, false);

		groupAdapter = new QuickAdapter<GroupDetailItem>(mContext,
				R.layout.item_group_detail_lv) {
			@Override
			protected void convert(BaseAdapterHelper helper, GroupDetailItem item) {
				// Every row inflates the same layout, which holds three sibling containers. The
				// type makes one of them visible and hides the other two, so a recycled view never
				// shows the previous row's layout. Type 1 is a title with text, 2 is the member
				// avatar strip with a count, and 3 is a title and text with an image.
				if (item.type == 1) {
					helper.setText(R.id.tv_title, item.title);
					helper.setText(R.id.tv_content, item.content);

					helper.setVisible(R.id.rl_text_item, true);
					helper.setVisible(R.id.rl_img_item, false);
					helper.setVisible(R.id.rl_img_text_item, false);
				} else if (item.type == 2) {
					helper.setText(R.id.tv_img_text, item.number);
					helper.setText(R.id.tv_img_title, item.title);

					helper.setVisible(R.id.rl_text_item, false);
					helper.setVisible(R.id.rl_img_item, true);
					helper.setVisible(R.id.rl_img_text_item, false);
					// One avatar view per member goes into ll_gallery, emptied first because a
					// row is bound again on every redraw. Passing false for attachToRoot keeps
					// mGallery's layout params without attaching the view, which addView then does.
					((LinearLayout) helper.getView(R.id.ll_gallery)).removeAllViews();
					for (GroupMember member : item.members) {
						LinearLayout mGallery = (LinearLayout) helper
								.getView(R.id.ll_gallery);
						View view = LayoutInflater.from(mContext).inflate(
								R.layout.item_group_member, mGallery, false);
						ImageView img = (ImageView) view
								.findViewById(R.id.img_group_member_ic);

						imageLoader.displayImage(member.getUserlogo(), img,
								Options.getRoundListOptions());
						mGallery.addView(view);
					}

				} else if (item.type == 3) {
					helper.setText(R.id.tv_img_text_title, item.title);
					helper.setText(R.id.tv_content2, item.content);

					helper.setImageUrl(R.id.img_header_ic, item.url);

					helper.setVisible(R.id.rl_text_item, false);
					helper.setVisible(R.id.rl_img_item, false);
					helper.setVisible(R.id.rl_img_text_item, true);
				}
			}
		};
		lv_group_detail.setAdapter(groupAdapter);
		// Kept in a field because onClick passes it on to the apply screen or the chat screen.
		groupid = getIntent().getStringExtra("groupid");
		getGroupDetail(groupid);
	}

	@Override
	public void setListener() {
		ll_apply_group.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_apply_group:
			// Both actions need checkLoginAndIntent to return true first.
			if (LoginUtil.checkLoginAndIntent(mContext)) {
				if (action == DoAction.DOAPPLY) {
					Intent intent = new Intent(mContext,
							ApplyToGroupActivity.class);
					intent.putExtra("groupid", groupid);
					startActivity(intent);
				} else if (action == DoAction.DOGOTO) {
					Intent intent = new Intent(mContext, ChatActivity.class);
					// it is group chat
					intent.putExtra("groupId", groupid);
					// DOGOTO is only set by setGroupDetailData, which has already filled
					// groupname, so this extra carries the loaded name.
					intent.putExtra("nickname", groupname);
					intent.putExtra("chatType", 2);
					startActivity(intent);
				}
			}
			break;

		default:
			break;
		}
	}

	private void getGroupDetail(String groupid) {
		RequestParams params = new RequestParams();
		params.put("session_id", ChuanYueUtil.getSessionId(mContext));
		params.put("groupid", groupid);
		params.put("key", "YOUR_API_KEY");

		LogHelper.d("paramslog", "URL_GROUPDETAIL groupid = " + groupid);
		AsyncHttpHelper.httpPost(URLConstants.URL_GROUPDETAIL, params,
				new LoadingAsyncHttpResponseHandler(mContext) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The reply's data field is an array, and the TypeToken keeps the full
						// generic type CyResponse<GroupDetail[]> for Gson at runtime despite
						// erasure.
						java.lang.reflect.Type type = new TypeToken<CyResponse<GroupDetail[]>>() {
						}.getType();
						CyResponse<GroupDetail[]> cyResponse = JsonUtils
								.json2bean(responseBody, type);
						// If parsing yields null, the reply is dropped without any message.
						if (cyResponse != null) {
							if (cyResponse.getCode() == URLConstants.REQUEST_OK_CODE) {
								GroupDetail[] groupdetails = cyResponse
										.getData();
								LogHelper.d("grouplist", "-------groupdetails------");
								// Only the first record is used. A missing or empty array shows a
								// toast saying the group info is not available.
								if(groupdetails!=null&&groupdetails.length>0){
									LogHelper.d("grouplist", "-------groupdetails[0]------"+groupdetails[0].toString());
									groupDetail = groupdetails[0];
									setGroupDetailData();
								}
								else{
									Toast.makeText(AppApplication.getApp().context, "暂未获取该群信息", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(
										AppApplication.getApp().context,
										cyResponse.getDetail(),
										Toast.LENGTH_SHORT).show();
							}

						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(AppApplication.getApp().context, "网络请求失败",
								Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, responseBody,
								error);
					}

				});
	}

	/**
	 * Maps the server's ismember code to the button and the action. "1" shows "enter group"
	 * without the apply icon and sets DOGOTO. "3" hides the button and sets DONOTHING. Any other
	 * value shows "apply to join" with the icon and sets DOAPPLY. The argument must be non-null,
	 * since equals is called on it.
	 */
	private void setApplyBtnVisibility(String ismember) {
		if (ismember.equals("1")) {
			ll_apply_group.setVisibility(View.VISIBLE);
			img_apply.setVisibility(View.GONE);
			tv_apply.setText("进入群");
			action = DoAction.DOGOTO;
		} else if (ismember.equals("3")) {
			ll_apply_group.setVisibility(View.GONE);
			action = DoAction.DONOTHING;
		} else {
			ll_apply_group.setVisibility(View.VISIBLE);
			img_apply.setVisibility(View.VISIBLE);
			tv_apply.setText("申请加入");
			action = DoAction.DOAPPLY;
		}
	}

	private void setGroupDetailData() {
		// Returns at once if no reply record has been stored yet.
		if (groupDetail == null) {
			return;
		}

		List<GroupDetailItem> lists = new ArrayList<GroupDetailItem>();

		Group group = groupDetail.getGroup();
		groupname = group.getGroupname();

		GroupDetailItem item = new GroupDetailItem(1, "群号码",
				group.getGroupno());
		lists.add(item);

		GroupDetailItem item2 = new GroupDetailItem(2, "群成员", "");
		// The count shown is the array length, so five members give "5". getMembers() must return
		// a non-null array here.
		item2.number = groupDetail.getMembers().length + "";
		item2.members = groupDetail.getMembers();
		lists.add(item2);

		GroupDetailItem item3 = new GroupDetailItem(1, "群介绍",
				group.getIntroduction());
		lists.add(item3);

		GroupDetailItem item4 = new GroupDetailItem(1, "加群条件",
				group.getEntryterm());
		lists.add(item4);

		GroupDetailItem item5 = new GroupDetailItem(1, "群等级",
				group.getLevelname());
		lists.add(item5);

		// The owner row is type 3, so convert shows its url as the image beside the owner's
		// nickname.
		GroupDetailItem item7 = new GroupDetailItem(3, "群主", group.getNickname());
		item7.url = group.getUserlogo();
		lists.add(item7);

		GroupDetailItem item8 = new GroupDetailItem(1, "创建时间",
				StringUtil.longDate2String3(Long.parseLong(group.getCreatedate())));
		item8.url = group.getUserlogo();
		lists.add(item8);

		// addAll appends to whatever the adapter already holds, so rows would accumulate if this
		// ran twice.
		groupAdapter.addAll(lists);

		setTitle(group.getGroupname());

		// Runs last so the button matches the same record just listed.
		setApplyBtnVisibility(group.getIsmember());

	}

	/**
	 * One list row. Its type decides which fields convert reads: content for type 1, number and
	 * members for type 2, and content and url for type 3.
	 */
	private class GroupDetailItem {
		int type;
		String title;
		String content;
		String number;
		GroupMember[] members;
		String url;

		public GroupDetailItem(int type, String title, String content) {
			this.type = type;
			this.title = title;
			this.content = content;
		}
	}

}
