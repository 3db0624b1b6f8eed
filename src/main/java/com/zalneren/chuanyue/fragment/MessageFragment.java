/*
 * Shows the message tab: a pull-to-refresh list of chat conversations from the EMChatManager SDK,
 * newest first, under a header row that opens the group-application screen and shows its unread
 * count. Loading the conversations also posts the chat partners' names to the server. The reply is
 * cached in the database and in chatHistoryMap, which onItemClick reads for nicknames and avatars.
 * onResume reruns checkLogin and refresh, so the list and the header badge are rebuilt each time
 * the tab comes back. Long-pressing a row deletes that conversation in the SDK and reloads the
 * list.
 */
package com.zalneren.chuanyue.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalneren.chuanyue.R;
import com.zalneren.chuanyue.activity.ApplyGroupListActivity;
import com.zalneren.chuanyue.activity.MainActivity;
import com.zalneren.chuanyue.adapter.MessageListViewAdapter;
import com.zalneren.chuanyue.bean.CyResponse;
import com.zalneren.chuanyue.bean.Message;
import com.zalneren.chuanyue.common.AsyncHttpHelper;
import com.zalneren.chuanyue.common.Consts;
import com.zalneren.chuanyue.common.LogHelper;
import com.zalneren.chuanyue.common.URLConstants;
import com.zalneren.chuanyue.dao.ChatHistoryDao;
import com.zalneren.chuanyue.db.DatabaseHelper;
import com.zalneren.chuanyue.huanxin.activity.ChatActivity;
import com.zalneren.chuanyue.huanxin.adapter.ChatAllHistoryAdapter;
import com.zalneren.chuanyue.huanxin.bean.ChatHistory;
import com.zalneren.chuanyue.utils.ChuanYueUtil;
import com.zalneren.chuanyue.utils.JsonUtils;
import com.zalneren.chuanyue.utils.NetUtil;
import com.zalneren.chuanyue.utils.SharedPreferenceUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 消息：会话列表
 * 
 */
public class MessageFragment extends BaseFragment implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, View.OnClickListener {
	// 采用第三方图片缓存技术
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private PullToRefreshListView lv;
	private MainActivity parent;
	private SharedPreferenceUtil sp;
	// 配置图片属性
	protected DisplayImageOptions options;
	private MessageListViewAdapter listviewadapter;
	private List<Message> messageList = new ArrayList<Message>();
	private CyResponse<Message[]> cyResponse;
	/**
	 * Shown with a "not logged in" background when the session check fails, and hidden otherwise.
	 */
	private ImageView iv_nomessage;// 未登录时默认图片
	private List<EMGroup> groups;
	private String session_id;
	private List<EMConversation> conversationList;
	/**
	 * Wraps the same list object held in conversationList, so refresh can clear and refill that
	 * list and then notify this adapter.
	 */
	private ChatAllHistoryAdapter adapter;
	/** 申请邀请通知view */
	private View applyView = null;
	/** 申请邀请通知未读数 */
	private TextView tv_unread_msg_number;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogHelper.d("---", "onCreate");
		super.onCreate(savedInstanceState);
		// A restored instance is hidden again if it was hidden when saved.
		if (savedInstanceState != null && savedInstanceState.getBoolean("isHidden")) {
			// Paired with onSaveInstanceState: a fragment restored by the system stays hidden if
			// it was hidden when its state was saved.
			getFragmentManager().beginTransaction().hide(this).commit();
		}

		// This adapter is only shown until initData replaces it with the conversation adapter.
		listviewadapter = new MessageListViewAdapter(getActivity());
		sp = new SharedPreferenceUtil(getActivity(), Consts.SPFILE);
		session_id = sp.getSession_id();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isHidden", isHidden());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogHelper.d("---", "onCreateView");
		View view = inflater.inflate(R.layout.fragment_message, container, false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogHelper.d("---", "onActivityCreated");

		// initView must run first, because checkLogin and initData use lv and iv_nomessage, which
		// initView looks up.
		initView();
		checkLogin();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		checkLogin();

		refresh();
	}

	/**
	 * 检查登录 1、未登录的情况 2、已登录的情况
	 */
	private void checkLogin() {
		// The session id is compared with a fixed sentinel string rather than checked for
		// emptiness. Any other value counts as logged in and loads the list again.
		if (ChuanYueUtil.getSessionId(getActivity()).equals("未登录")) {// 未登录
			iv_nomessage.setVisibility(View.VISIBLE);
			iv_nomessage.setBackgroundResource(R.drawable.bg_no_login);
		} else {// 已登录
			iv_nomessage.setVisibility(View.GONE);
			initData();
		}

	}

	private void initView() {
		lv = (PullToRefreshListView) getView().findViewById(R.id.lv);
		TextView title = (TextView) getView().findViewById(R.id.title);
		iv_nomessage = (ImageView) getView().findViewById(R.id.iv_nomessage);

		applyView = LayoutInflater.from(getActivity()).inflate(R.layout.item_apply_notice, null);
		tv_unread_msg_number = (TextView) applyView.findViewById(R.id.tv_unread_msg_number);
		// Same badge rule as updateApplyView: the count is shown only when it is above zero, so 3
		// shows "3" and 0 hides the badge.
		int count = sp.getApplyGroupUnReadCount();
		if (count > 0) {
			tv_unread_msg_number.setVisibility(View.VISIBLE);
			tv_unread_msg_number.setText(String.valueOf(count));
		} else {
			tv_unread_msg_number.setVisibility(View.GONE);
		}

		ListView lvListView = lv.getRefreshableView();
		// The header is added as not selectable, but it still takes up list positions, which is
		// why the item handlers subtract from position.
		lvListView.addHeaderView(applyView, null, false);
		applyViewOnclick();
		title.setText("消   息");
		lv.setAdapter(listviewadapter);
		listviewadapter.notifyDataSetChanged();

		// initData is called again by checkLogin on login, so a new ChatAllHistoryAdapter is built
		// each time and replaces the previous one.
		initData();
	}

	private void applyViewOnclick() {
		applyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ApplyGroupListActivity.class);
				getActivity().startActivity(intent);
			}
		});

	}

	private void updateApplyView() {
		int count = sp.getApplyGroupUnReadCount();
		if (count > 0) {
			tv_unread_msg_number.setVisibility(View.VISIBLE);
			tv_unread_msg_number.setText(String.valueOf(count));
		} else {
			tv_unread_msg_number.setVisibility(View.GONE);
		}
	}

	private void initData() {

		lv.setOnItemClickListener(this);
		lv.getRefreshableView().setOnItemLongClickListener(this);

		// Each call reloads conversations from the SDK, and through
		// loadConversationsWithRecentChat it also starts a server request for user info.
		conversationList = loadConversationsWithRecentChat();

		adapter = new ChatAllHistoryAdapter(getActivity(), 1, conversationList);
		lv.setAdapter(adapter);
		// 只允许下拉刷新
		lv.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		groups = EMGroupManager.getInstance().getAllGroups();
		// 设置下拉刷新监听
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
				refresh();
				// The spinner is closed by a 2-second timer and not by the load finishing, because
				// refresh reloads synchronously and only the user-info request is asynchronous.
				autoCloseRefresh();
			}

			@Override
			public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
			}
		});

	}

	public void refresh() {
		LogHelper.d("HXSDKHelper", "--refresh----");

		updateApplyView();
		// With no network, the current list is kept unchanged and only a toast is shown. Before
		// initData has run, conversationList is null and nothing is reloaded.
		if (NetUtil.isNetworkConnected()) {
			if (conversationList != null) {
				conversationList.clear();
				conversationList.addAll(loadConversationsWithRecentChat());
				adapter.notifyDataSetChanged();
				conversationList.size();
			}
		} else {
			Toast.makeText(getActivity(), "您的网络状况异常，请稍后再试！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 获取所有会话
	 */
	private List<EMConversation> loadConversationsWithRecentChat() {
		// 获取所有会话，包括陌生人
		Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
		// Only conversations that hold at least one message are kept. This also guarantees that
		// getLastMessage is non-null in the comparator.
		List<EMConversation> list = new ArrayList<EMConversation>();
		// 过滤掉messages seize为0的conversation
		for (EMConversation conversation : conversations.values()) {
			if (conversation.getAllMessages().size() != 0) {
				list.add(conversation);
			}
		}
		// 排序
		sortConversationByLastChatTime(list);
		
		try {
			// Asks the host activity to recount unread messages. Any exception, such as a host
			// that is not MainActivity or a detached fragment, is swallowed so that the list still
			// loads.
			MainActivity parent = (MainActivity)getActivity();
			parent.updateUnreadLabel();
		} catch (Exception e) {
		}
		
		// Starts the asynchronous nickname/avatar lookup. The returned list is shown at once, and
		// the names fill in later through addToChatHistory.
		getUserInfo(list);
		return list;
	}
	
	/** 获取会话人的具体信息 **/
	public void getUserInfo(List<EMConversation> list){
		RequestParams params = new RequestParams();
		// The user names are joined with commas and the trailing comma is cut off: ["a","b"] gives
		// "a,b," and then "a,b". An empty list sends an empty string.
		String chatuser = "";
		for (EMConversation conversation : list) {
			chatuser += conversation.getUserName() + ",";
		}
		if (chatuser.length() > 1) {
			chatuser = chatuser.substring(0,chatuser.lastIndexOf(","));
		}
		Log.i("MyHuanXin", "chatuser zz= " + chatuser);
		params.put("chatuser",chatuser);
		Log.i("MyHuanXin", "params = " +params.toString());
		AsyncHttpHelper.httpPost(URLConstants.URL_CHATHISTORY, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				
				Type type = new TypeToken<CyResponse<ChatHistory[]>>() {}.getType();
				CyResponse<ChatHistory[]> cyResponse = JsonUtils.json2bean(responseBody, type);
				
				// Only a reply with the OK code is cached. Parse failures, other codes and HTTP
				// failures leave the map as it is, and the rows fall back to plain user names.
				if(cyResponse != null && cyResponse.getCode() == URLConstants.REQUEST_OK_CODE){
					ChatHistory[] chatHistorys = cyResponse.getData();
					addToChatHistory(chatHistorys);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				
			}
		});
		
	}
	
	ChatHistory[] chatHistorys;
	Map<String, ChatHistory> chatHistoryMap = new HashMap<String, ChatHistory>();
	
	/** 缓存聊天的人员的信息 **/
	private void addToChatHistory(ChatHistory[] chatHistorys){
		// The records are saved to the database and put into chatHistoryMap keyed by userid. A
		// later reply for the same user overwrites the earlier map entry.
		ChatHistoryDao dao = new ChatHistoryDao(DatabaseHelper.getDatabaseHelper().getChatHistoryDao());
		dao.addAll(Arrays.asList(chatHistorys));
		for(ChatHistory chatHistory : chatHistorys){
			chatHistoryMap.put(chatHistory.getUserid(), chatHistory);
			Log.i("MyHuanXin", "chatHistory = " + chatHistory.toString());
		}
		
		// Tells the adapter to re-read the cached user info so that the rows can show the new
		// nicknames and avatars.
		adapter.updateMap();
		
	}
	

	/**
	 * 根据最后一条消息的时间排序
	 * 
	 * @param conversationList
	 */
	private void sortConversationByLastChatTime(List<EMConversation> conversationList) {
		Collections.sort(conversationList, new Comparator<EMConversation>() {
			@Override
			public int compare(final EMConversation con1, final EMConversation con2) {

				EMMessage con2LastMessage = con2.getLastMessage();
				EMMessage con1LastMessage = con1.getLastMessage();
				// Orders the list newest first: when con2's last message is later, 1 is returned,
				// which places con1 after it. For example, times 100 and 200 sort as the 200
				// conversation, then the 100 one.
				if (con2LastMessage.getMsgTime() == con1LastMessage.getMsgTime()) {
					return 0;
				} else if (con2LastMessage.getMsgTime() > con1LastMessage.getMsgTime()) {
					return 1;
				} else {
					return -1;
				}
			}

		});
	}

	@Override
	public void onClick(View v) {

	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position counts the list's header rows, including applyView. The code treats the first
		// two rows as headers, so position 2 maps to conversation 0.
		EMConversation conversation = adapter.getItem(position-2);
		String username = conversation.getUserName();
		if (username.equals(""))
			Toast.makeText(getActivity(), "不能和自己聊天", Toast.LENGTH_SHORT).show();
		else {
			// 进入聊天页面
			Intent intent = new Intent(getActivity(), ChatActivity.class);
			// Group chats pass chatType 2 and the group id. Single chats pass the user id, plus
			// the cached nickname and the partner's avatar when chatHistoryMap has an entry for
			// that user.
			if (conversation.isGroup()) {
				// it is group chat
				intent.putExtra("chatType", 2);
				intent.putExtra("groupId", username);
				if (chatHistoryMap != null && chatHistoryMap.get(username)!=null) {
					intent.putExtra("nickname", chatHistoryMap.get(username).getNickname());
				}
			} else {
				// it is single chat
				intent.putExtra("userId", username);
				if (chatHistoryMap != null && chatHistoryMap.get(username) != null) {
					intent.putExtra("nickname", chatHistoryMap.get(username).getNickname());
					intent.putExtra("otherheader", chatHistoryMap.get(username).getUserlogo());//对方的头像
					intent.putExtra("myheader", sp.getUserlogo());//我的头像
					Log.i("MyHuanXin", "chatHistoryMap ===== " + username + ",getUserlogo_small = ===== " + chatHistoryMap.get(username).getUserlogo());
				}
				// The user's own avatar is always passed for single chats, whether or not a cached
				// entry exists.
				intent.putExtra("myheader", sp.getUserlogo());//我的头像
			}
			startActivity(intent);
		}
	}

	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		Log.i("EJiaJiaoApp","arg2 = " + position);
		// Uses the same offset of two header rows as onItemClick. The conversation is captured as
		// a final so the dialog callback deletes the row that was long-pressed.
		final EMConversation tobeDeleteUser = adapter.getItem(position-2);
		new AlertDialog.Builder(getActivity()).setTitle("删除消息").setNegativeButton("删除", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The conversation is deleted in the SDK before the reload in refresh, so
				// loadConversationsWithRecentChat no longer returns it.
				EMChatManager.getInstance().deleteConversation(tobeDeleteUser.getUserName(), tobeDeleteUser.isGroup());
				adapter.remove(tobeDeleteUser);
				refresh();

			}
		}).show();
		// Returning true consumes the long press, so onItemClick does not also fire for the same
		// touch.
		return true;
	}

	/**
	 * 自动关闭刷新控件
	 */
	public void autoCloseRefresh() {

		// The handler is bound to the thread that calls this method, the UI thread when called
		// from the refresh listener, so onRefreshComplete runs there and not on the worker thread.
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 1001) {
					LogHelper.d("autoCloseRefresh", "------autoCloseRefresh-------");
					lv.onRefreshComplete();
				}
				super.handleMessage(msg);
			}
		};

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					LogHelper.d("autoCloseRefresh", "------thread-------");
					// The worker thread waits 2000 ms, then posts message 1001, the only code the
					// handler acts on.
					Thread.sleep(2000);
					mHandler.sendMessage(mHandler.obtainMessage(1001));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}).start();

	}
}
