package com.zalneren.chuanyue.adapter;

import android.content.Context;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalneren.chuanyue.R;
import com.zalneren.chuanyue.bean.Message;

/**
 * The message list shown until the conversations are loaded.
 */
public class MessageListViewAdapter extends QuickAdapter<Message> {

	public MessageListViewAdapter(Context context) {
		super(context, R.layout.message_list_item);
	}

	@Override
	protected void convert(BaseAdapterHelper helper, Message item) {
		helper.setText(R.id.tv_content, item.toString());
	}
}
