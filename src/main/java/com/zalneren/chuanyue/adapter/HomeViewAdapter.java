/*
 * Adapts a list of Weibo posts to weibo_list_item rows, with avatar, name, text, time, read count,
 * comment count, one optional image and a like toggle. getView binds a row through a ViewHolder
 * stored both in the row's tag and in the shared field vh, and then onClick wires that same
 * holder's views with listeners that look up the post by position when they are clicked. A like
 * click changes the post object in memory, redraws the like view through setLikeDraw and posts the
 * new state with userAction. refreshCount lets outside code redraw the like and comment counts of
 * a row that is on screen, using the ListView passed to setListview.
 */
package com.zalneren.chuanyue.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneren.chuanyue.R;
import com.zalneren.chuanyue.activity.SpaceImageDetailActivity;
import com.zalneren.chuanyue.activity.UserInfoActivity;
import com.zalneren.chuanyue.activity.WeiboActivity;
import com.zalneren.chuanyue.bean.Weibo;
import com.zalneren.chuanyue.common.AsyncHttpHelper;
import com.zalneren.chuanyue.common.Consts;
import com.zalneren.chuanyue.common.DateAndTimeHepler;
import com.zalneren.chuanyue.common.LogHelper;
import com.zalneren.chuanyue.face.FaceConversionUtil;
import com.zalneren.chuanyue.utils.ChuanYueUtil;
import com.zalneren.chuanyue.utils.GroupTagHandler;
import com.zalneren.chuanyue.utils.ImageTools;
import com.zalneren.chuanyue.utils.Options;
import com.zalneren.chuanyue.utils.SharedPreferenceUtil;
import com.zalneren.chuanyue.utils.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class HomeViewAdapter extends BaseAdapter {
	protected DisplayImageOptions options;

	private List<Weibo> content;
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Compared against "HomeFragment" in toUserInfo to pick where a click on the name or avatar
	 * leads.
	 */
	private String activityname;

	/**
	 * Shared between getView and onClick: onClick wires whatever holder getView last placed here,
	 * so it has to run after vh is set for the current row.
	 */
	private ViewHolder vh = null;
	/**
	 * Replaced with a new list on every getView call, so it only ever holds the current row's
	 * image address.
	 */
	private ArrayList<String> imageUrls;
	private ListView listview;

	private SharedPreferenceUtil sp;
	private String session_id;

	public HomeViewAdapter(Context context, String activityname) {
		this.mContext = context;
		this.activityname = activityname;
		this.inflater = LayoutInflater.from(context);
		this.options = Options.getRoundListOptions();
		this.sp = new SharedPreferenceUtil(mContext,
				Consts.SPFILE);
		// Read once here and read again in userAction before each like request, so a login made
		// after construction is picked up when the like is sent.
		this.session_id = sp.getSession_id();
	}

	public void setContent(List<Weibo> weiboList) {
		this.content = weiboList;
	}

	public void setListview(ListView listview) {
		this.listview = listview;
	}

	@Override
	public int getCount() {
		return content == null ? 0 : content.size();
	}

	@Override
	public Weibo getItem(int position) {
		return this.content.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change for every later row after removeItem.
		return position;
	}

	public void removeItem(int position) {
		// Removes from the same list object passed to setContent, so the caller's list shrinks
		// too; notifyDataSetChanged then rebinds the visible rows.
		this.content.remove(position);
		notifyDataSetChanged();
	}

	/*********************
	 * getView()参数int position是列表项位置 converView是可复用的视图
	 *********************/
	@Override
	public View getView(final int position, View converView, ViewGroup parent) {

		imageUrls = new ArrayList<String>();
		if (converView == null) {
			// 创建视图
			converView = inflater.inflate(R.layout.weibo_list_item, null);
			// 创建一个ViewHolder
			vh = new ViewHolder();
			// 获取控件
			vh.rl_weibo_head = (RelativeLayout) converView
					.findViewById(R.id.rl_weibo_head);
			vh.ll_weibo = (LinearLayout) converView.findViewById(R.id.ll_weibo);
			vh.iv_icon = (ImageView) converView.findViewById(R.id.iv_icon);
			vh.tv_name = (TextView) converView.findViewById(R.id.tv_name);
			vh.tv_topic = (TextView) converView.findViewById(R.id.tv_topic);
			vh.tv_content = (TextView) converView.findViewById(R.id.tv_content);
			vh.tv_time = (TextView) converView.findViewById(R.id.tv_time);
			vh.iv_1 = (ImageView) converView.findViewById(R.id.iv_1);
			vh.tv_comment = (TextView) converView.findViewById(R.id.tv_comment);
			vh.tv_distance = (TextView) converView
					.findViewById(R.id.tv_distance);
			vh.tv_like = (TextView) converView.findViewById(R.id.tv_like);
			vh.tv_readcount = (TextView) converView
					.findViewById(R.id.tv_readcount);
			converView.setTag(vh);
		} else {
			vh = (ViewHolder) converView.getTag();
		}
		// 获取微博数据
		final Weibo weibo = this.content.get(position);
		// 显示图像
		String userlogo = weibo.getUserlogo();
		// Called after vh is assigned above, so the listeners go onto this row's views; each bind
		// replaces the listeners left by the row's earlier position.
		onClick(position);
		if (userlogo == null || userlogo.isEmpty()
				|| (userlogo.equals("http://media.example"))) {
			vh.iv_icon.setImageResource(R.drawable.icon_head);
		} else {
			ImageTools.setImageWidthImageloader(
					userlogo,
					vh.iv_icon,
					Options.getCustomOptions(R.drawable.user_auto_logo, 20));
			LogHelper.d("imageLoaderlog", "userlogo = " + userlogo);
		}
		// 显示名字
		vh.tv_name.setText(weibo.getNickname());

		String html = "点击<font color='red' face='verdana'><group id='"
				+ position + "'>自定义Html标签 " + position + "</group></font>";

		// An empty post text hides the text view, so no blank line is left above the image.
		if (weibo.getWeibo().equals("") || weibo.getWeibo().isEmpty()) {
			vh.tv_content.setVisibility(View.GONE);
		} else {
			vh.tv_content.setVisibility(View.VISIBLE);
			// 还原转义的尖括号后再解析内容，只有群链接按标签解析
			String content = weibo.getWeibo().replaceAll("&lt;", "<")
					.replaceAll("&gt;", ">");
			// Only text with a closing group tag after its first character is parsed as HTML, with
			// GroupTagHandler building the spans and LinkMovementMethod making them respond to
			// taps; any other text goes through face conversion.
			if (content.lastIndexOf("</group>") > 0) {
				vh.tv_content.setText(Html.fromHtml(GroupTagHandler.escape(content), null,
						new GroupTagHandler()));
				vh.tv_content.setClickable(true);
				vh.tv_content.setMovementMethod(LinkMovementMethod
						.getInstance());
			} else {
				// 包括Face表情显示
				SpannableString spannableString = FaceConversionUtil
						.getInstace().getExpressionString(mContext, content);
				vh.tv_content.setText(spannableString);
			}

		}

		// 显示时间
		vh.tv_time.setText(DateAndTimeHepler.friendly_time(this.mContext,
				Long.valueOf(weibo.getCreatedate())));
		// 显示阅读数量
		vh.tv_readcount.setText(weibo.getViewcount() + " 阅读");
		// 显示评论数量
		if (!weibo.getCommentcount().equals("0")) {
			vh.tv_comment.setText(" " + weibo.getCommentcount());
		} else {
			vh.tv_comment.setText(" 评论");
		}
		LogHelper.d("SquareViewAdapter", weibo.getImg1());
		// The image is hidden when the path is empty or either size is the string "0"; the text's
		// minimum height is reset because a recycled row may still hold the height set for an
		// image post.
		if (weibo.getImg1().isEmpty() || weibo.getImg1_x().equals("0")
				|| weibo.getImg1_y().equals("0")) {
			vh.iv_1.setVisibility(View.GONE);
			vh.tv_content.setMinHeight(0);
		} else {
			// 显示图片
			LogHelper.d("weibo.getImg1()", weibo.getImg1());
			imageUrls.add("http://media.example" + weibo.getImg1());
			vh.iv_1.setVisibility(View.VISIBLE);
			ImageTools.setImageWidthImageloader(weibo.getImg1(), vh.iv_1,
					Options.getListOptions());
			// 按图片尺寸设置控件大小，解析失败时使用屏幕宽度
			int height = Utils.getWidthOfScreen((Activity) mContext);
			int width = height;
			try {
				height = Integer.valueOf(weibo.getImg1_y());
				width = Integer.valueOf(weibo.getImg1_x());
			} catch (Exception e) {
			}
			if (height != 0 && width != 0) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vh.iv_1
						.getLayoutParams();
				params.height = height;
				params.width = width;
				vh.iv_1.setLayoutParams(params);
			} else {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vh.iv_1
						.getLayoutParams();
				params.height = LinearLayout.LayoutParams.MATCH_PARENT;
				params.width = LinearLayout.LayoutParams.MATCH_PARENT;
				vh.iv_1.setLayoutParams(params);
			}
			// Sets the minimum height to the text's current line count times its line height, for
			// example 3 lines of 40 px gives 120 px.
			int height_in_pixels = vh.tv_content.getLineCount()
					* vh.tv_content.getLineHeight();
			vh.tv_content.setMinHeight(height_in_pixels);
		}
		// Runs on every bind so a recycled row never keeps the previous post's like icon or count.
		setLikeDraw(vh.tv_like, weibo.getIslike().equals("1"),
				weibo.getLikecount());
		return converView;
	}

	public List<Weibo> getDatas() {
		// With no list set, callers get a new empty list that is not held by the adapter, so
		// adding to it changes nothing shown.
		return content == null ? new ArrayList<Weibo>() : this.content;
	}

	public void onClick(final int position) {

		// Each listener captures position and reads content.get(position) only when clicked, so it
		// opens whichever post sits at that index then.
		vh.tv_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Weibo weibo = content.get(position);
				Intent intent = new Intent();
				intent.setClass(mContext, WeiboActivity.class);
				intent.putExtra("weibo", weibo);
				mContext.startActivity(intent);
			}
		});

		vh.ll_weibo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Weibo wb = content.get(position);
				Intent intent = new Intent(mContext, WeiboActivity.class);
				intent.putExtra("weibo", wb);
				mContext.startActivity(intent);
			}
		});
		vh.tv_like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The check compares against the same "未登录" text that userAction uses to mean no
				// login.
				String str = ChuanYueUtil.getSessionId(mContext);
				if (!str.equals("未登录")) {
					Weibo weibo = content.get(position);
					// A like count that fails to parse counts as 0, so undoing a like on such a
					// post stores "-1".
					int count = 0;
					try {
						count = Integer.parseInt(weibo.getLikecount());
					} catch (Exception e) {
					}
					// Toggles in memory before the request: islike "1" with likecount "5" becomes
					// islike "0", dislike "1", likecount "4"; the reverse path adds one and sets
					// islike "1", dislike "0".
					if (weibo.getIslike().equals("1")) {
						weibo.setIslike("0");
						weibo.setDislike("1");
						weibo.setLikecount(String.valueOf(count - 1));
						HomeViewAdapter.this.setLikeDraw((TextView) view,
								false, weibo.getLikecount());
					} else {
						weibo.setIslike("1");
						weibo.setDislike("0");
						weibo.setLikecount(String.valueOf(count + 1));
						HomeViewAdapter.this.setLikeDraw((TextView) view, true,
								weibo.getLikecount());
					}
					// Sent after the local change, so the request carries the new like and dislike
					// flags.
					userAction(weibo);
				} else {
					Toast.makeText(mContext, "您还没有登陆", Toast.LENGTH_SHORT).show();
				}
			}
		});
		vh.iv_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Weibo weibo = content.get(position);

				ArrayList<String> imageUrls = new ArrayList<String>();
				// Builds a one-item list of the full image address for SpaceImageDetailActivity,
				// separate from the imageUrls field.
				imageUrls.add("http://media.example" + weibo.getImg1());
				Intent intentPhoto = new Intent(mContext,
						SpaceImageDetailActivity.class);
				// 将图片集合存入Intent
				intentPhoto.putExtra("images", imageUrls);

				// 启动SpaceImageDetailActivity展示图片
				mContext.startActivity(intentPhoto);

			}
		});

		vh.tv_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Weibo weibo = content.get(position);
				toUserInfo(weibo);
			}
		});
		vh.iv_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Weibo weibo = content.get(position);
				toUserInfo(weibo);
			}
		});
	}

	// 根据所在页面跳转到用户信息或微博详情
	private void toUserInfo(final Weibo weibo) {
		// The "HomeFragment" caller gets the user's profile by user id; every other caller opens
		// the post detail instead.
		if (activityname.equals("HomeFragment")) {
			Intent intent = new Intent(mContext, UserInfoActivity.class);
			intent.putExtra("userid", weibo.getUserid());
			mContext.startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.setClass(mContext, WeiboActivity.class);
			intent.putExtra("weibo", weibo);
			mContext.startActivity(intent);
		}
	}

	private void setLikeDraw(TextView tv, boolean selected, String likecount) {
		if (selected) {
			// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
			// set to the drawable's minimum size first.
			Drawable actice = mContext.getResources().getDrawable(
					R.drawable.community_btn_like_selected);
			actice.setBounds(0, 0, actice.getMinimumWidth(),
					actice.getMinimumHeight());
			tv.setCompoundDrawables(actice, null, null, null);
		} else {
			Drawable normal = mContext.getResources().getDrawable(
					R.drawable.community_btn_like_normal);
			normal.setBounds(0, 0, normal.getMinimumWidth(),
					normal.getMinimumHeight());
			tv.setCompoundDrawables(normal, null, null, null);
		}
		// A count of "0" shows the word label instead of a number.
		if (likecount.equals("0")) {
			tv.setText(" 赞");
		} else {
			tv.setText(" " + likecount);
		}
	}

	private void userAction(final Weibo weibo) {
		this.sp = new SharedPreferenceUtil(mContext, Consts.SPFILE);
		this.session_id = sp.getSession_id();
		// 获取session_id，未登录时使用设备号
		String sessionid = new String();
		// When no login session is stored, the device id from TelephonyManager stands in as the
		// session_id value.
		if (this.session_id.equals("未登录")) {
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			sessionid = tm.getDeviceId();
		} else
			sessionid = this.session_id;

		// 获取参数
		RequestParams params = new RequestParams();
		// Sends the post id with its like, dislike and collect flags as they are after the local
		// toggle.
		params.put("weiboid", weibo.getWeiboid());
		params.put("session_id", sessionid);
		params.put("like", weibo.getIslike());
		params.put("dislike", weibo.getDislike());
		params.put("collect", weibo.getIscollect());

		String url = "https://media.example/i/user_action.php";
		AsyncHttpHelper.getAsyncHttpClient().post(url, params,
				new AsyncHttpResponseHandler() {
					// 访问失败
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {

					}

					// 访问成功
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						// 将返回的byte数组转换成字符串

						String content;
						// 获取返回的json对象
						JSONObject jo;
						try {
							content = new String(arg2);
							jo = new JSONObject(content);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

	}
	public void refreshCount(Weibo weibo,int position){
		// The child index is the row's offset from the first visible position plus one; a row that
		// is off screen gives null and nothing is redrawn.
		View view = listview.getChildAt(position- listview.getFirstVisiblePosition() +1);
		if(view!=null){
			TextView tv_like = (TextView) view.findViewById(R.id.tv_like);
			setLikeDraw(tv_like, weibo.getIslike().equals("1"),weibo.getLikecount());
			TextView tv_comment = (TextView) view.findViewById(R.id.tv_comment);
			if (!weibo.getCommentcount().equals("0")) {
				tv_comment.setText(" " + weibo.getCommentcount());
			} else {
				tv_comment.setText(" 评论");
			}
		}
	}

	/**
	 * Holds the row's views so getView and onClick can reach them without repeated findViewById
	 * calls.
	 */
	private class ViewHolder {
		RelativeLayout rl_weibo_head;
		LinearLayout ll_weibo;
		ImageView iv_icon;
		TextView tv_name;
		TextView tv_topic;
		TextView tv_content;
		TextView tv_time;
		ImageView iv_1;
		TextView tv_comment;
		TextView tv_distance;
		TextView tv_like;
		TextView tv_readcount;
	}

}
