package com.zalneren.chuanyue.adapter;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneren.chuanyue.R;
import com.zalneren.chuanyue.bean.Comment;

/**
 * Shows the "no comment yet" row of a post without comments.
 */
public class NotCommentListViewAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private List<Comment> content = new ArrayList<Comment>();

	public NotCommentListViewAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	public void setContent(List<Comment> content) {
		this.content = content;
	}

	@Override
	public int getCount() {
		return content.size();
	}

	@Override
	public Comment getItem(int position) {
		return content.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) (convertView != null ? convertView
				: inflater.inflate(R.layout.nocomment_list_item, parent, false));
		tv.setText(getItem(position).getComment());
		return tv;
	}
}
