/*
 * Shows a list of SettingItem entries as setting_list_item rows, each with an icon and a label.
 * Rows whose SettingItem has drawable 0 act as spacers: their content is hidden and the row is set
 * to a fixed height. Row views are recycled through a ViewHolder stored in each view's tag.
 */
package com.zalneren.chuanyue.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneren.chuanyue.R;
import com.zalneren.chuanyue.bean.SettingItem;
import com.zalneren.chuanyue.utils.Options;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	DisplayImageOptions options;
	Activity activity;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private List<SettingItem> content;
	private Context mContext;

	public MyViewAdapter(Context context) {
		this.mContext = context;
		// 创建视图容器并设置上下文
		inflater = LayoutInflater.from(context);
		// The constructor only works with an Activity context, because of this cast.
		activity = (Activity) context;

		// 显示图片的配置
		options = Options.getListOptions();
	}

	public void setContent(List<SettingItem> SettingItemList) {
		this.content = SettingItemList;
	}

	@Override
	public int getCount() {
		return content == null ? 0 : content.size();
	}

	@Override
	public Object getItem(int position) {
		return this.content.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions.
		return position;
	}

	private class ViewHolder {
		ImageView setting_icon_id;
		TextView setting_id_tv;
		RelativeLayout setting_id;
	}

	/**
	 * getView()参数int postion是列表项位置 converView是可复用的视图
	 */
	@Override
	public View getView(int postion, View converView, ViewGroup parent) {
		ViewHolder v;
		if (converView == null) {
			// 创建视图
			converView = this.inflater.inflate(R.layout.setting_list_item,
					null);
			v = new ViewHolder();
			// 获取控件
			v.setting_icon_id = (ImageView) converView
					.findViewById(R.id.setting_icon_id);
			v.setting_id_tv = (TextView) converView
					.findViewById(R.id.setting_id_tv);
			v.setting_id = (RelativeLayout) converView
					.findViewById(R.id.setting_id);
			converView.setTag(v);
		} else {
			v = (ViewHolder) converView.getTag();
		}
		SettingItem comment = this.content.get(postion);
		// A drawable id of 0 marks a spacer: INVISIBLE keeps the row's space while hiding the icon
		// and text, and the height is set to 30 pixels.
		if (comment.getDrawable() == 0) {
			// 没有图标的项作为分隔，隐藏内容并设为固定高度
			v.setting_id.setVisibility(View.INVISIBLE);
			LinearLayout.LayoutParams p = (android.widget.LinearLayout.LayoutParams) v.setting_id
					.getLayoutParams();
			p.height = 30;
		} else {
			// A recycled view may have been a spacer before, so visibility and WRAP_CONTENT height
			// are set back before the icon and label are filled in.
			v.setting_id.setVisibility(View.VISIBLE);
			((LinearLayout.LayoutParams) v.setting_id.getLayoutParams()).height = LinearLayout.LayoutParams.WRAP_CONTENT;
			v.setting_icon_id.setImageResource(comment.getDrawable());
			v.setting_id_tv.setText(comment.getStr());
		}
		return converView;
	}

	public Bundle getDatas() {
		// Always returns null.
		return null;
	}
}
