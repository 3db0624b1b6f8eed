package com.zalneren.chuanyue.adapter;

import java.util.List;

import android.content.Context;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalneren.chuanyue.R;
import com.zalneren.chuanyue.bean.Comment;

/**
 * Shows the "no comment yet" row of a post without comments.
 */
public class NotCommentListViewAdapter extends QuickAdapter<Comment> {

	public NotCommentListViewAdapter(Context context) {
		super(context, R.layout.nocomment_list_item);
	}

	public void setContent(List<Comment> content) {
		replaceAll(content);
	}

	@Override
	protected void convert(BaseAdapterHelper helper, Comment item) {
		helper.setText(R.id.tv_content, item.getComment());
	}
}
