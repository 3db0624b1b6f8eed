/*
 * Lists chat conversations with the name and avatar stored for each peer in the local chat-history
 * table. The constructor and updateMap load that table into chatHistoryMap, keyed by user id.
 * getView looks each conversation up by its user name and falls back to the raw name and a
 * placeholder avatar when nothing is stored. Each row also shows the last message, its relative
 * time and the unread count.
 */
package com.zalneren.chuanyue.huanxin.adapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.zalneren.chuanyue.R;
import com.zalneren.chuanyue.common.DateAndTimeHepler;
import com.zalneren.chuanyue.dao.ChatHistoryDao;
import com.zalneren.chuanyue.db.DatabaseHelper;
import com.zalneren.chuanyue.huanxin.bean.ChatHistory;
import com.zalneren.chuanyue.utils.ImageTools;
import com.zalneren.chuanyue.utils.Options;

/**
 * The conversations of the Messages tab, with the names and avatars cached by ChatHistoryDao.
 */
public class ChatAllHistoryAdapter extends ArrayAdapter<EMConversation> {
	private final LayoutInflater inflater;
	/**
	 * A row finds its name only when ChatHistory.getUserid() equals the conversation's
	 * getUserName().
	 */
	private Map<String, ChatHistory> chatHistoryMap = new HashMap<String, ChatHistory>();

	public ChatAllHistoryAdapter(Context context, int resource, List<EMConversation> objects) {
		super(context, resource, objects);
		inflater = LayoutInflater.from(context);
		readCache();
	}

	/** Reads the cached names and avatars again and redraws the rows. */
	public void updateMap() {
		readCache();
		notifyDataSetChanged();
	}

	private void readCache() {
		List<ChatHistory> all = new ChatHistoryDao(DatabaseHelper.getDatabaseHelper().getChatHistoryDao()).getAll();
		if (all != null) {
			for (ChatHistory chatHistory : all) {
				// A later record with the same user id overwrites an earlier one. The map is not
				// cleared, so entries from earlier reads stay.
				chatHistoryMap.put(chatHistory.getUserid(), chatHistory);
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(R.layout.row_chat_history, parent, false);
		EMConversation conversation = getItem(position);
		ChatHistory chatHistory = chatHistoryMap.get(conversation.getUserName());
		((TextView) view.findViewById(R.id.name)).setText(chatHistory != null ? chatHistory.getNickname()
				: conversation.getUserName());
		// With no stored record the URL is null, and the loader shows the round options'
		// placeholder.
		ImageTools.setImageWidthImageloader(chatHistory != null ? chatHistory.getUserlogo() : null,
				(ImageView) view.findViewById(R.id.avatar), Options.getRoundListOptions());
		// getMsgTime() is in milliseconds and is divided by 1000 for friendly_time; for example,
		// 90500 becomes 90.
		EMMessage last = conversation.getLastMessage();
		((TextView) view.findViewById(R.id.message)).setText(last.getText());
		((TextView) view.findViewById(R.id.time)).setText(DateAndTimeHepler.friendly_time(getContext(),
				last.getMsgTime() / 1000));
		TextView unread = (TextView) view.findViewById(R.id.unread_msg_number);
		int count = conversation.getUnreadMsgCount();
		unread.setText(String.valueOf(count));
		// INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
		// with the count.
		unread.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
		return view;
	}
}
