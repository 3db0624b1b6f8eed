/*
 * Shows a list of Topic entries as topic_list_item rows with a logo, the topic text and two
 * counts. The logo is loaded through the shared ImageLoader instance with the list display options
 * made in the constructor. Row views are recycled through a ViewHolder kept in each view's tag, so
 * lookups run only when a row is first inflated.
 */
package com.zalneren.chuanyue.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneren.chuanyue.R;
import com.zalneren.chuanyue.bean.Topic;
import com.zalneren.chuanyue.utils.Options;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.util.List;

public class TopicListViewAdapter extends BaseAdapter {
	private DateFormat df = DateFormat.getTimeInstance();
	LayoutInflater inflater;
	DisplayImageOptions options;
	Activity activity;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private List<Topic> content;
	private Context mContext;

	public TopicListViewAdapter(Context context) {
		this.mContext = context;
		// 创建视图容器并设置上下文
		inflater = LayoutInflater.from(context);
		// Only works with an Activity context, because of this cast.
		activity = (Activity) context;

		// 显示图片的配置
		options = Options.getListOptions();
	}

	public void setContent(List<Topic> topiclist) {
		this.content = topiclist;
	}

	@Override
	public int getCount() {
		// A list that has not been set counts as empty.
		return content == null ? 0 : content.size();
	}

	@Override
	public Object getItem(int position) {
		return this.content.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the topic id parsed as a long; a topic id that is not numeric makes this
		// throw.
		return Long.parseLong(this.content.get(position)
				.getTopicid());
	}

	private class ViewHolder {
		ImageView iv_icon;
		TextView tv_topic;
		TextView tv_weibocount;
		TextView tv_rolecount;
	}

	/**
	 * getView()参数int postion是列表项位置 converView是可复用的视图
	 */
	@Override
	public View getView(int postion, View converView, ViewGroup parent) {
		ViewHolder v;
		if (converView == null) {
			// 创建视图
			converView = this.inflater.inflate(R.layout.topic_list_item, null);

			v = new ViewHolder();
			// 获取控件
			v.iv_icon = (ImageView) converView.findViewById(R.id.iv_icon);
			v.tv_topic = (TextView) converView.findViewById(R.id.tv_topic);
			v.tv_weibocount = (TextView) converView
					.findViewById(R.id.tv_weibocount);
			v.tv_rolecount = (TextView) converView
					.findViewById(R.id.tv_rolecount);
			converView.setTag(v);
		} else {
			// Reuses the holder stored when this row view was first inflated.
			v = (ViewHolder) converView.getTag();
		}
		Topic topic = this.content.get(postion);

		// 显示图像
		imageLoader.displayImage(topic.getTopiclogo(), v.iv_icon, options);

		v.tv_topic.setText(topic.getTopic());
		v.tv_weibocount.setText(topic.getWeibocount());
		v.tv_rolecount.setText(topic.getRolecount());
		return converView;
	}

}
