package com.zalneren.chuanyue.activity;

import java.util.Hashtable;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.zalneren.chuanyue.R;
import com.zalneren.chuanyue.fragment.HomeFragment;
import com.zalneren.chuanyue.fragment.MessageFragment;
import com.zalneren.chuanyue.fragment.MyFragment;

/**
 * The launcher: the Square, Message and My tabs.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	public static Activity mainActivity;
	private static final String[] TAGS = { "Square", "MESSAGE", "MY" };
	private static final int[] TAB_IDS = { android.R.id.button1, android.R.id.button2, android.R.id.button3 };
	private TextView unreadLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = this;
		setContentView(R.layout.activity_main);
		unreadLabel = (TextView) findViewById(R.id.tv_cart_count);
		for (int id : TAB_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		if (getSupportFragmentManager().findFragmentByTag(TAGS[0]) == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.tabcontent, new HomeFragment(), TAGS[0])
					.add(android.R.id.tabcontent, new MessageFragment(), TAGS[1])
					.add(android.R.id.tabcontent, new MyFragment(), TAGS[2]).commit();
			getSupportFragmentManager().executePendingTransactions();
		}
		showTab(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateUnreadLabel();
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (v.getId() == TAB_IDS[i]) {
				showTab(i);
			}
		}
	}

	private void showTab(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < TAGS.length; i++) {
			Fragment f = getSupportFragmentManager().findFragmentByTag(TAGS[i]);
			if (i == index) {
				ft.show(f);
			} else {
				ft.hide(f);
			}
			((TextView) findViewById(TAB_IDS[i])).setTextColor(getResources().getColor(
					i == index ? R.color.title_bar_default_bg : android.R.color.darker_gray));
		}
		ft.commit();
	}

	/**
	 * Shows the number of unread chat messages on the Message tab.
	 */
	public void updateUnreadLabel() {
		int count = 0;
		Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
		for (EMConversation conversation : conversations.values()) {
			count += conversation.getUnreadMsgCount();
		}
		if (count > 0) {
			unreadLabel.setText(String.valueOf(count));
			unreadLabel.setVisibility(View.VISIBLE);
		} else {
			unreadLabel.setVisibility(View.INVISIBLE);
		}
	}
}
