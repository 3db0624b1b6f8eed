package com.zalneren.chuanyue.adapter;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalneren.chuanyue.R;
import com.zalneren.chuanyue.bean.Message;

/**
 * The message list shown until the conversations are loaded.
 */
public class MessageListViewAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<Message> content = new ArrayList<Message>();

	public MessageListViewAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return content.size();
	}

	@Override
	public Message getItem(int position) {
		return content.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView != null ? convertView : inflater.inflate(R.layout.message_list_item, parent, false);
	}
}
