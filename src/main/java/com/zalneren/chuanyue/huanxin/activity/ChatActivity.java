/*
 * Shows and sends the text messages of one chat, held by the chat SDK's conversation object.
 * onCreate reads the peer or group id from the intent extras, wires the views and fetches the
 * conversation. onResume and every press of the send button call showMessages, which clears the
 * unread count and swaps in the conversation's full message list. MessageAdapter reads that list
 * through the outer field, so replacing the field and notifying is enough to redraw. Each row
 * picks the sent or received layout by comparing the sender with the SDK's current user.
 */
package com.zalneren.chuanyue.huanxin.activity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.zalneren.chuanyue.R;
import com.zalneren.chuanyue.common.ShowTipHelper;
import com.zalneren.chuanyue.utils.ImageTools;
import com.zalneren.chuanyue.utils.Options;

/**
 * A one-to-one (chatType 1, extra userId) or group (chatType 2, extra groupId) chat.
 */
public class ChatActivity extends Activity implements View.OnClickListener {
	private EMConversation conversation;
	private boolean group;
	private String toChat;
	private String myheader, otherheader;
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private EditText et_sendmessage;
	private MessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// Any chatType other than 2 is treated as one-to-one, including a missing extra. With 2
		// the id is read from "groupId", otherwise from "userId".
		group = getIntent().getIntExtra("chatType", 1) == 2;
		toChat = getIntent().getStringExtra(group ? "groupId" : "userId");
		myheader = getIntent().getStringExtra("myheader");
		otherheader = getIntent().getStringExtra("otherheader");
		String nickname = getIntent().getStringExtra("nickname");
		((TextView) findViewById(R.id.name)).setText(nickname != null ? nickname : toChat);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		adapter = new MessageAdapter();
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		// showMessages dereferences this field; onResume always follows onCreate, so it is set
		// before the first call.
		conversation = EMChatManager.getInstance().getConversation(toChat, group);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showMessages();
	}

	private void showMessages() {
		// Opening or refreshing the chat marks its messages read, which clears the unread badge
		// that ChatAllHistoryAdapter shows for this conversation.
		conversation.resetUnreadMsgCount();
		// Replaces the list wholesale instead of appending, so the rows mirror exactly what the
		// conversation holds.
		messages = conversation.getAllMessages();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Only back and btn_send get this listener, so any other id is a press of the send button.
		if (v.getId() == R.id.back) {
			finish();
			return;
		}
		String text = et_sendmessage.getText().toString().trim();
		// Input that is empty after trimming sends nothing and leaves the field as typed.
		if (text.isEmpty()) {
			return;
		}
		try {
			EMChatManager.getInstance().sendMessage(EMMessage.createTxtSendMessage(text, toChat, group));
			// Cleared only after sendMessage returns without throwing, so after a failure the text
			// stays for another try.
			et_sendmessage.setText("");
		} catch (EaseMobException e) {
			ShowTipHelper.show("发送失败");
		}
		// Runs after both outcomes, so the list shows whatever the conversation now holds.
		showMessages();
	}

	private class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two types, one per row layout, so ListView only passes getView a recycled row
			// inflated with the matching layout. getItemViewType returns 0 for sent messages and 1
			// for received ones.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return isSent(getItem(position)) ? 0 : 1;
		}

		private boolean isSent(EMMessage message) {
			return message.getFrom().equals(EMChatManager.getInstance().getCurrentUser());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = getItem(position);
			boolean sent = isSent(message);
			// A recycled convertView is reused as is; the view type above guarantees its layout
			// fits. The timestamp below treats getMsgTime() as milliseconds and formats it in the
			// default time zone.
			View view = convertView != null ? convertView
					: getLayoutInflater().inflate(sent ? R.layout.row_sent_message : R.layout.row_received_message,
							parent, false);
			((TextView) view.findViewById(R.id.timestamp))
					.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date(message.getMsgTime())));
			((TextView) view.findViewById(R.id.tv_chatcontent)).setText(message.getText());
			// Received group messages get a null URL, so the loader shows the round options'
			// placeholder avatar. Received one-to-one rows use the otherheader extra, and sent
			// rows use myheader.
			String header = sent ? myheader : (group ? null : otherheader);
			ImageTools.setImageWidthImageloader(header, (ImageView) view.findViewById(R.id.iv_userhead),
					Options.getRoundListOptions());
			return view;
		}
	}
}
