package com.zalneren.chuanyue.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalneren.chuanyue.R;
import com.zalneren.chuanyue.bean.Role;
import com.zalneren.chuanyue.common.Consts;
import com.zalneren.chuanyue.utils.ImageTools;
import com.zalneren.chuanyue.utils.Options;
import com.zalneren.chuanyue.utils.SharedPreferenceUtil;

/**
 * My roles, in the order given; the current one is marked.
 */
public class MyrolesViewAdapter extends QuickAdapter<Role> {
	private final Context context;

	public MyrolesViewAdapter(Context context, ListView listview) {
		super(context, R.layout.myroles_list_itme);
		this.context = context;
	}

	public void setContent(List<Role> content) {
		replaceAll(content);
	}

	@Override
	protected void convert(BaseAdapterHelper helper, Role role) {
		helper.setText(R.id.tv_rolename, role.getRolename() + "（" + role.getTopic() + "）");
		String current = new SharedPreferenceUtil(context, Consts.SPFILE).getRoleid();
		helper.getView(R.id.tv_select).setVisibility(current.equals(role.getRoleid()) ? View.VISIBLE : View.INVISIBLE);
		ImageTools.setImageWidthImageloader(role.getRolelogo(), (ImageView) helper.getView(R.id.iv_icon),
				Options.getRoundListOptions());
	}
}
