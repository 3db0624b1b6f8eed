package com.zalneren.chuanyue.adapter;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneren.chuanyue.R;
import com.zalneren.chuanyue.bean.Role;
import com.zalneren.chuanyue.utils.ImageTools;
import com.zalneren.chuanyue.utils.Options;
import com.zalneren.chuanyue.utils.SharedPreferenceUtil;

/**
 * My roles; the current one is marked.
 */
public class MyrolesViewAdapter extends BaseAdapter {
	private final Context context;
	private final ListView listview;
	private List<Role> content = new ArrayList<Role>();

	public MyrolesViewAdapter(Context context, ListView listview) {
		this.context = context;
		this.listview = listview;
	}

	public void setContent(List<Role> content) {
		this.content = content;
	}

	@Override
	public int getCount() {
		return content.size();
	}

	@Override
	public Role getItem(int position) {
		return content.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.myroles_list_itme, listview, false);
		Role role = getItem(position);
		((TextView) view.findViewById(R.id.tv_rolename)).setText(role.getRolename() + "（" + role.getTopic() + "）");
		String current = new SharedPreferenceUtil(context, "com.zalneren.chuanyue").getRoleid();
		view.findViewById(R.id.tv_select).setVisibility(current.equals(role.getRoleid()) ? View.VISIBLE : View.INVISIBLE);
		ImageTools.setImageWidthImageloader(role.getRolelogo(), (ImageView) view.findViewById(R.id.iv_icon),
				Options.getRoundListOptions());
		return view;
	}
}
