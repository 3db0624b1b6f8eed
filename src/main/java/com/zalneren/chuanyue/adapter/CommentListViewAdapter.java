/*
 * Adapts a list of Comment objects to rows of a list widget. setContent hands in the list,
 * getCount reads it, and getView fills one recycled row per comment through a ViewHolder kept in
 * the row's tag. Each row shows the avatar, the nickname, the comment text with faces converted
 * and one range colored blue, and a friendly relative time. The constructor casts its context to
 * Activity, so the adapter only works with an Activity context, and the Activity is later used for
 * screen size and face conversion.
 */
package com.zalneren.chuanyue.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneren.chuanyue.R;
import com.zalneren.chuanyue.bean.Comment;
import com.zalneren.chuanyue.common.DateAndTimeHepler;
import com.zalneren.chuanyue.common.LogHelper;
import com.zalneren.chuanyue.face.FaceConversionUtil;
import com.zalneren.chuanyue.utils.ImageTools;
import com.zalneren.chuanyue.utils.Options;
import com.zalneren.chuanyue.utils.StringUtil;
import com.zalneren.chuanyue.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.DateFormat;
import java.util.List;

public class CommentListViewAdapter extends BaseAdapter {
	/**
	 * Created once per adapter; getView formats time through DateAndTimeHepler and never reads
	 * this field.
	 */
	private DateFormat df = DateFormat.getTimeInstance();
	LayoutInflater inflater;
	DisplayImageOptions options;
	Activity activity;

	private List<Comment> content;
	private Context mContext;

	public CommentListViewAdapter(Context context) {
		this.mContext = context;
		// 创建视图容器并设置上下文
		inflater = LayoutInflater.from(context);
		// Throws ClassCastException when the context is not an Activity.
		activity = (Activity) context;

		// 显示图片的配置
		options = Options.getListOptions();
	}

	/**
	 * Stores the caller's list reference as is; later changes to that list show up only after the
	 * list widget asks again, for example after notifyDataSetChanged.
	 */
	public void setContent(List<Comment> commentList) {
		this.content = commentList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list widget can be attached before setContent is
		// called.
		return content == null ? 0 : content.size();
	}

	@Override
	public Object getItem(int position) {
		return this.content.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the comment's user id parsed as a long; a non-numeric or null user id
		// makes this throw instead of returning an id.
		return Long.parseLong(this.content.get(position).getUserid());
	}

	private class ViewHolder {
		ImageView iv_icon;
		TextView tv_name;
		TextView tv_content;
		TextView tv_time;
	}

	/**
	 * getView()参数int postion是列表项位置 converView是可复用的视图
	 */
	@Override
	public View getView(int postion, View converView, ViewGroup parent) {

		// 获取评论数据
		Comment comment = this.content.get(postion);
		ViewHolder v;
		if (converView == null) {
			// 创建视图
			converView = this.inflater.inflate(R.layout.comment_list_item, null);

			v = new ViewHolder();
			// 获取控件
			v.iv_icon = (ImageView) converView.findViewById(R.id.iv_icon);
			v.tv_name = (TextView) converView.findViewById(R.id.tv_name);
			v.tv_content = (TextView) converView.findViewById(R.id.tv_content);
			v.tv_time = (TextView) converView.findViewById(R.id.tv_time);
			converView.setTag(v);
		} else {
			// A recycled row already carries the ViewHolder set when it was first inflated, so the
			// findViewById lookups run once per row view.
			v = (ViewHolder) converView.getTag();
		}
		// 显示图像
		String rolelogo = comment.getUserlogo();
		// Falls back to the bundled head icon when the logo is missing or is only the media host
		// prefix with no path.
		if (rolelogo == null || rolelogo.isEmpty() || rolelogo.equals("http://media.example")) {
			v.iv_icon.setImageResource(R.drawable.icon_head);
		} else {
			// A relative logo path is turned into a full address by prefixing the media host; for
			// example "/a.png" becomes the host prefix followed by "/a.png", while a value already
			// containing the prefix is used unchanged.
			if (!rolelogo.contains("http://media.example"))
				rolelogo = "http://media.example" + rolelogo;
			ImageTools.setImageWidthImageloader(rolelogo, v.iv_icon, options);
		}
		// 显示名字
		v.tv_name.setText(comment.getNickname());

		// 显示的内容
		int[] sums = StringUtil.Substring(comment.getComment());
		LogHelper.i("facecon", "width = " + Utils.getWidthOfScreen(activity));
		LogHelper.i("facecon", "height = " + Utils.getHeighOfScreen(activity));

		SpannableString spannableString = FaceConversionUtil.getInstace()
				.getExpressionString(activity, comment.getComment());
		SpannableStringBuilder builder = new SpannableStringBuilder(spannableString);
		// sums holds the start and end of the range to color; both are computed on the raw comment
		// text but applied to the converted text, so they must lie within that text's length or
		// setSpan throws.
		LogHelper.d("sums", "start" + sums[0] + "end" + sums[1]);
		builder.setSpan(new ForegroundColorSpan(Color.BLUE), sums[0], sums[1],
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// The row view is reused, so the text is replaced in full on every bind, which keeps an
		// old comment from showing through.
		v.tv_content.setText(builder);

		// 显示时间
		v.tv_time.setText(DateAndTimeHepler.friendly_time(this.mContext, Long.valueOf(comment.getCreatedate())));
		return converView;
	}

}
