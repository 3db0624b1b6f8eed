/*
 * Shows one post with its comments and lets the user comment, delete their own comments and like
 * the post. initView inflates two list headers, one for the post body and one for its counts;
 * initData fills them from the Weibo passed in the intent and loads comment page 0. Pull-down
 * reloads page 0, and pull-up appends the next page while the list size is a multiple of ten.
 * Adding or deleting a comment and toggling the like edit the shared weibo object in place.
 * onDestroy hands that object back to the home feed and any open topic screen, then posts the
 * final like state.
 */
package com.zalneren.chuanyue.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalneren.chuanyue.R;
import com.zalneren.chuanyue.adapter.CommentListViewAdapter;
import com.zalneren.chuanyue.adapter.NotCommentListViewAdapter;
import com.zalneren.chuanyue.bean.Comment;
import com.zalneren.chuanyue.bean.CyResponse;
import com.zalneren.chuanyue.bean.Weibo;
import com.zalneren.chuanyue.common.AsyncHttpHelper;
import com.zalneren.chuanyue.common.Consts;
import com.zalneren.chuanyue.common.DateAndTimeHepler;
import com.zalneren.chuanyue.common.LoadingAsyncHttpResponseHandler;
import com.zalneren.chuanyue.common.LogHelper;
import com.zalneren.chuanyue.common.ShowTipHelper;
import com.zalneren.chuanyue.common.URLConstants;
import com.zalneren.chuanyue.face.FaceConversionUtil;
import com.zalneren.chuanyue.fragment.HomeFragment;
import com.zalneren.chuanyue.thirdpartylogin.LoginActivity;
import com.zalneren.chuanyue.utils.ChuanYueUtil;
import com.zalneren.chuanyue.utils.GroupTagHandler;
import com.zalneren.chuanyue.utils.ImageTools;
import com.zalneren.chuanyue.utils.JsonUtils;
import com.zalneren.chuanyue.utils.Options;
import com.zalneren.chuanyue.utils.SharedPreferenceUtil;
import com.zalneren.chuanyue.utils.Utils;
import com.zalneren.chuanyue.view.CustomDialog;
import com.zalneren.chuanyue.view.LoadingDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(19)
public class WeiboActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The post read from the "weibo" intent extra; its comment count, like flag and like count are
	 * rewritten here and pushed to other screens in onDestroy.
	 */
	private Weibo weibo;

	private EditText et_sendmessage;
	/**
	 * The panel with id ll_facechoose; the input and send clicks hide it if it is showing.
	 */
	private View view;

	private PullToRefreshListView lv;
	private Button btn_send;
	private TextView tv_back;
	/**
	 * Text captured from the input box when send is pressed; submitComment reads it from this
	 * field instead of taking a parameter.
	 */
	private String content;
	private View header;
	private View header2;
	private TextView  head2_commmentcount;
	private TextView head2_lookcount;
	private ImageView iv_icon;
	private ImageView iv_1;
	private CommentListViewAdapter listadapter;
	private ProgressBar pb;
	/**
	 * Comments accumulated across pages; list positions map into it at offset 3 because of the
	 * pull header and the two list headers.
	 */
	private ArrayList<Comment> commentList = new ArrayList<Comment>();
	private String userlogo;
	protected SharedPreferenceUtil sp;
	/**
	 * Copied from preferences in initData and re-read in onActivityResult after the login screen
	 * returns with request code 1.
	 */
	private String session_id;
	private CyResponse<Comment[]> cyResponse;
	/**
	 * Zero-based page index of the last comment request; pull-down resets it to 0 and pull-up
	 * increments it.
	 */
	private int pageno = 0;
	private TextView tv_name;
	private TextView tv_content;
	private TextView tv_topic;

	TextView tv_comment;
	TextView tv_distance;
	TextView tv_like;
	TextView tv_readcount;
	private ListView mListView;
	private String nickname;
	private TextView tv_time;
	private String commentid;

	/**
	 * Set in setContentLayout; initData and getComment use it as a Context for the screen width
	 * and the empty-list adapter.
	 */
	public static Activity weiboActivity;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_weibo);
		weiboActivity = this;
	}

	@Override
	public void initView() {
		tv_back = (TextView) findViewById(R.id.back);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("\u5e16\u5b50\u6b63\u6587");
		Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.GONE);
		// The post body header is inflated without a parent so it can be added to the list with
		// addHeaderView below.
		header = LayoutInflater.from(this).inflate(R.layout.weibo_list_item,
				null);
		header2 = LayoutInflater.from(this).inflate(R.layout.commentlist_head,
				null);
		head2_commmentcount=(TextView) header2.findViewById(R.id.head2_commmentcount);
		head2_lookcount= (TextView) header2.findViewById(R.id.head2_lookcount);
		iv_icon = (ImageView) header.findViewById(R.id.iv_icon);
		tv_name = (TextView) header.findViewById(R.id.tv_name);

		tv_content = (TextView) header.findViewById(R.id.tv_content);
		tv_time = (TextView) header.findViewById(R.id.tv_time);
		tv_topic = (TextView) header.findViewById(R.id.tv_topic);
		iv_1 = (ImageView) header.findViewById(R.id.iv_1);

		tv_comment = (TextView) header.findViewById(R.id.tv_comment);
		tv_distance = (TextView) header.findViewById(R.id.tv_distance);
		tv_like = (TextView) header.findViewById(R.id.tv_like);

		tv_readcount = (TextView) header.findViewById(R.id.tv_readcount);

		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		btn_send = (Button) findViewById(R.id.btn_send);
		view = findViewById(R.id.ll_facechoose);
		pb = (ProgressBar) findViewById(R.id.pb);
		lv = (PullToRefreshListView) this.findViewById(R.id.lv);
		mListView = lv.getRefreshableView();
		mListView.addHeaderView(header);
		// The counts header is added with isSelectable false, so taps on it are not treated as
		// item clicks.
		mListView.addHeaderView(header2,null,false);

		listadapter = new CommentListViewAdapter(this);
		// BOTH enables pull-down (reload from page 0) and pull-up (next page), handled by
		// MyOnRefreshListener.
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		lv.setOnRefreshListener(new MyOnRefreshListener(lv));
		// initData runs after every header view is looked up, because it fills those views
		// directly.
		initData();
		initEvent();

	}

	private void initData() {
		sp = new SharedPreferenceUtil(mContext, Consts.SPFILE);
		session_id = sp.getSession_id();
		userlogo = sp.getRolelogo();
		nickname = sp.getRolename();
		Intent intent = getIntent();
		weibo = (Weibo) intent.getSerializableExtra("weibo");
		String userlogoURL = weibo.getUserlogo();
		// The avatar is loaded only when the URL is non-empty and is not the fixed bare host
		// address; otherwise the layout's default image stays.
		if (null != userlogoURL && !userlogoURL.isEmpty()
				&& !userlogoURL.equals("http://chuanyue.example")) {
			ImageTools.setImageWidthImageloader(userlogoURL, iv_icon, Options
					.getCustomOptions(R.drawable.user_auto_logo, 20));
		}
		tv_name.setText(weibo.getNickname());
		
		
		// HTML-escaped angle brackets are turned back into real tags so that the group markup can
		// be detected and parsed.
		String weibostr = weibo.getWeibo().replaceAll("&lt;", "<").replaceAll("&gt;", ">");
		int startTag = weibostr.lastIndexOf("</group>");
		// When a closing group tag appears, the text is rendered as HTML through GroupTagHandler,
		// and LinkMovementMethod makes its spans clickable; otherwise FaceConversionUtil converts
		// the text into expression spans.
		if (startTag > 0) {
			tv_content.setText(Html.fromHtml(GroupTagHandler.escape(weibostr), null,
					new GroupTagHandler()));
			tv_content.setClickable(true);
			tv_content.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			SpannableString ss = FaceConversionUtil.getInstace()
					.getExpressionString(mContext, weibostr);
			tv_content.setText(ss);
		}

		tv_readcount.setText(weibo.getViewcount() + " \u9605\u8bfb");
		// createdate must be numeric; Long.valueOf throws NumberFormatException for any other
		// text.
		tv_time.setText(DateAndTimeHepler.friendly_time(this,
				Long.valueOf(weibo.getCreatedate())));
		setLikeDraw(tv_like, weibo.getIslike().equals("1"),
				weibo.getLikecount());
		setCommentCount();
		head2_lookcount.setText(weibo.getViewcount()+"\u4eba\u770b\u8fc7");
		head2_commmentcount.setText(weibo.getCommentcount() + "\u8bc4\u8bba");
		LogHelper.d("commentlog", "head2_lookcount = "+weibo.getViewcount() + "; head2_commmentcount="
				+weibo.getCommentcount());
		
		// The image is shown only when the path is non-empty and neither stored dimension is the
		// string "0".
		if (!(weibo.getImg1().isEmpty() || weibo.getImg1_x().equals("0")||weibo.getImg1_y().equals("0"))) {
			iv_1.setVisibility(View.VISIBLE);
			ImageTools.setImageWidthImageloader(weibo.getImg1(), iv_1,
					Options.getListOptions());
			int scrennWidth = Utils.getWidthOfScreen(weiboActivity);
			int picheight = scrennWidth;
			int scrww = scrennWidth;
			// If parsing fails, the values already parsed are kept and the rest fall back to the
			// screen width. For example, on a 1080-pixel screen, a height of "600" with a width of
			// "abc" gives 600 by 1080.
			try {
				picheight = Integer.valueOf(weibo.getImg1_y());
				scrww = Integer.valueOf(weibo.getImg1_x());
			} catch (Exception e) {

			}
			if (picheight==0||scrww==0) {
				LinearLayout.LayoutParams imageLP = (LinearLayout.LayoutParams) iv_1
						.getLayoutParams();
				imageLP.height = LinearLayout.LayoutParams.MATCH_PARENT;
				imageLP.width = LinearLayout.LayoutParams.MATCH_PARENT;
				iv_1.setLayoutParams(imageLP);
			}else{
				LinearLayout.LayoutParams imageLP = (LinearLayout.LayoutParams) iv_1
						.getLayoutParams();
				imageLP.height = picheight;
				imageLP.width = scrww;
				iv_1.setLayoutParams(imageLP);
			}
			

			// With an image, the text keeps a minimum height of its line count times its line
			// height.
			int lines = tv_content.getLineCount();
			int lineheight = tv_content.getLineHeight();
			tv_content.setMinHeight(lines * lineheight);
		} else {
			// With no image, the text gets a fixed minimum height of 168 pixels.
			tv_content.setMinHeight(168);
			iv_1.setVisibility(View.GONE);
		}
		// The first comment page is requested only after the header views are filled in.
		getComment(pageno);
	}
	
	/**
	 * Shows the count after a space, or a fixed label when the count is the string "0"; it is
	 * called again after each add or delete.
	 */
	private void setCommentCount() {
		if (!weibo.getCommentcount().equals("0")) {
			tv_comment.setText(" "+weibo.getCommentcount());
		} else {
			tv_comment.setText(" \u8bc4\u8bba");
		}	}

	/**
	 * Picks the selected or normal like icon. The bounds must be set by hand because
	 * setCompoundDrawables, unlike the intrinsic-bounds variant, does not size the drawable. A
	 * count of "0" shows a fixed label instead of the number.
	 */
	private void setLikeDraw(TextView textview , boolean isLike ,String count) {
		Drawable drawable;
		if (isLike) {
			drawable = getResources().getDrawable(R.drawable.community_btn_like_selected);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			textview.setCompoundDrawables(drawable, null, null, null);
		} else {
			drawable = getResources().getDrawable(R.drawable.community_btn_like_normal);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			textview.setCompoundDrawables(drawable, null, null, null);
		}
		if (count.equals("0")) {
			textview.setText(" \u8d5e");
		} else {
			textview.setText(" "+count);
		}
	}

	private void initEvent() {
		LogHelper.d("commentList.size()", commentList.size() + "");
			mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View view,
						int position, long id) {
					// the first three rows are the pull header and the two list headers
					if (commentList.size() != 0 && position >= 3) {
						String userid = commentList.get(position - 3)
								.getUserid();
						String commentid = commentList.get(position - 3)
								.getCommentid();
						// The delete dialog opens only when the comment's userid equals the stored
						// session id.
						if (session_id.equals(userid)) {
							DeleteDialog("\u786e\u5b9a\u5220\u9664\u8bc4\u8bba\uff1f", "\u786e\u5b9a", commentid);
						}
					}
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (commentList.size() == 0) {

				} else {
					// A tap on a comment row prefills the input with an at-mention of that
					// comment's nickname. For example, position 3 maps to commentList index 0.
					if (position >= 3) {
						String useRolename = "@"
								+ commentList.get(position - 3).getNickname()
								+ ":";
						// Focus and the soft keyboard are requested only when the box is not
						// already focused, because toggleSoftInput would otherwise hide a keyboard
						// that is already open.
						if (!et_sendmessage.hasFocus()) {
							et_sendmessage.setFocusable(true);
							et_sendmessage.setFocusableInTouchMode(true);
							et_sendmessage.requestFocus();
							InputMethodManager m = (InputMethodManager) et_sendmessage
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							m.toggleSoftInput(0,
									InputMethodManager.HIDE_NOT_ALWAYS);
						}
						et_sendmessage.setText(useRolename);
						// The cursor is placed after the prefix so the reply is typed after it.
						et_sendmessage.setSelection(useRolename.length());
					}
				}
			}
		});
		et_sendmessage.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		iv_1.setOnClickListener(this);

	}

	/**
	 * Posts the post id, the page and a page size of 10; that size matches the multiple-of-ten
	 * check in onPullUpToRefresh.
	 */
	private void getComment(final int pageno) {
		RequestParams params = new RequestParams();
		params.put("weiboid", weibo.getWeiboid());
		params.put("pageno", String.valueOf(pageno));
		params.put("pagesize", "10");
		String url = "https://chuanyue.example/i/comment_list.php";
		AsyncHttpHelper.getAsyncHttpClient().post(url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						Type type = new TypeToken<CyResponse<Comment[]>>() {
						}.getType();
						// The response body is parsed into a CyResponse whose data is an array of
						// comments.
						cyResponse = JsonUtils.json2bean(arg2,
								type);
						final Comment[] comments = cyResponse.getData();

						// Page 0 replaces the list and later pages append to it, so a reload after
						// adding a comment starts fresh.
						if (pageno == 0) {
							commentList.clear();
						}
						commentList.addAll(Arrays.asList(comments));
						LogHelper.d("commentList", commentList.toString());
						// With no comments at all, the list is given a NotCommentListViewAdapter
						// holding one placeholder comment; the other branch puts the real adapter
						// back once comments exist.
						if (commentList.size() == 0) {
							Comment nocomment = new Comment();
							nocomment.setComment("\u6682\u65f6\u6ca1\u6709\u8bc4\u8bba\uff01");
							ArrayList<Comment> nocommentList = new ArrayList<Comment>();
							nocommentList.add(nocomment);
							NotCommentListViewAdapter nocommentAdapter = new NotCommentListViewAdapter(
									weiboActivity);
							lv.setAdapter(nocommentAdapter);
							nocommentAdapter.setContent(nocommentList);
							nocommentAdapter.notifyDataSetChanged();
						} else {
							lv.setAdapter(listadapter);
							listadapter.setContent(commentList);
							listadapter.notifyDataSetChanged();
						}
						// Both the success and failure paths end the pull animation and hide the
						// initial progress bar.
						lv.onRefreshComplete();
						pb.setVisibility(View.GONE);
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						lv.onRefreshComplete();
						pb.setVisibility(View.GONE);
					}
				});

	}

	/**
	 * Sends the session id, the post id and the captured text; on a success code it resets the
	 * input, bumps the local comment count and reloads page 0.
	 */
	private void submitComment() {
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		params.put("weiboid", weibo.getWeiboid());
		params.put("content", content);
		String url = "https://chuanyue.example/i/comment_add.php";
		AsyncHttpHelper.getAsyncHttpClient().post(url, params,
				new TextHttpResponseHandler() {
					
					private LoadingDialog progressDialog;
					public boolean isDestoryed;

					@Override
					public void onStart() {
						// The loading dialog is created in onStart, so it exists before onSuccess
						// dismisses it; onFinish dismisses it again with a null check.
						progressDialog = new LoadingDialog(WeiboActivity.this);
						progressDialog.setMessage("\u6b63\u5728\u53d1\u9001,\u8bf7\u7a0d\u540e...");
						progressDialog.show();
						super.onStart();
					}
					
					@Override
					public void onFinish() {
						if (progressDialog!=null) {
							progressDialog.dismiss();
						}
						super.onFinish();
					}

					@Override
					public void onSuccess(int code, Header[] arg1, String content) {
						try {
							JSONObject itme = new JSONObject(content);
							progressDialog.dismiss();
							// A response code other than REQUEST_OK_CODE shows the server's detail
							// text and leaves the input untouched.
							if (itme.optInt("code") != URLConstants.REQUEST_OK_CODE) {
								Toast.makeText(WeiboActivity.this, itme.optString("detail"), Toast.LENGTH_LONG).show();
								return;
							}
							et_sendmessage.setText("");
							// Turning off focusable-in-touch-mode keeps the box from taking focus
							// again until it is clicked, which re-enables it.
							et_sendmessage.setFocusableInTouchMode(false);
							InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							inputmanger
									.hideSoftInputFromWindow(
											WeiboActivity.this.getWindow()
													.peekDecorView()
													.getWindowToken(), 0);
							// The count is kept as a string, so it is parsed, incremented and
							// written back; a non-numeric count throws NumberFormatException,
							// which is not caught here.
							weibo.setCommentcount(String.valueOf(Integer.valueOf(weibo.getCommentcount())+1));
							head2_commmentcount.setText(weibo.getCommentcount() + "\u8bc4\u8bba");
							setCommentCount();
							pageno = 0;
							getComment(0);
							LogHelper.d("commentlog", "itme = " + itme.toString());
						} catch (JSONException e) {
							// A reply body that is not JSON ends up here.
							Toast.makeText(WeiboActivity.this, "\u53d1\u9001\u4e0d\u6210\u529f", Toast.LENGTH_LONG)
									.show();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							String arg2, Throwable t) {
						Toast.makeText(WeiboActivity.this, "\u53d1\u9001\u4e0d\u6210\u529f", Toast.LENGTH_LONG)
								.show();
					}
				});
	}

	/**
	 * Deletes through LoadingAsyncHttpResponseHandler, which shows the progress message set in
	 * onStart.
	 */
	private void delcomment(final String commentid) {
		RequestParams params = new RequestParams();
		params.put("weiboid", weibo.getWeiboid());
		params.put("commentid", commentid);
		AsyncHttpHelper.httpPost(URLConstants.URL_COMMENT_DEL, params, new LoadingAsyncHttpResponseHandler(mContext) {
			
			@Override
			public void onStart() {
				super.setProgressMessage("\u6b63\u5728\u5220\u9664...");
				super.onStart();
			}
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					JSONObject item = new JSONObject(new String(arg2));
					if (item.optInt("code") == URLConstants.REQUEST_OK_CODE) {
						ShowTipHelper.show("\u5220\u9664\u6210\u529f\uff01");

						// On success the local count is decremented, and the first comment with a
						// matching id is removed from the list without reloading from the server.
						weibo.setCommentcount(String.valueOf(Integer.valueOf(weibo.getCommentcount())-1));
						head2_commmentcount.setText(weibo.getCommentcount() + "\u8bc4\u8bba");
						setCommentCount();
						for (int index = 0; index < commentList.size(); index++) {
							if (commentid.equals(commentList.get(index).getCommentid())) {
								commentList.remove(index);
								break;
							}
						}
						listadapter.setContent(commentList);
						listadapter.notifyDataSetChanged();
					}else {
						ShowTipHelper.show(item.optString("detail"));
					}
				} catch (Exception e) {
					ShowTipHelper.show("\u5220\u9664\u5931\u8d25");
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int arg0, org.apache.http.Header[] arg1, byte[] arg2, Throwable arg3) {
				super.onFailure(arg0, arg1, arg2, arg3);
				ShowTipHelper.show("\u5220\u9664\u5931\u8d25");
			}
		});
	}

	/**
	 * Sends the post id, the session id and the like flag as the strings "1" or "0"; both
	 * callbacks leave the UI unchanged.
	 */
	private void userAction(String weiboid, String like) {
		String imei = ((TelephonyManager) getSystemService(
				Context.TELEPHONY_SERVICE)).getDeviceId();
		// not logged in: the device id stands in for the session id
		if(session_id.equals("\u672a\u767b\u5f55")){
			session_id = imei;
		}
		RequestParams params = new RequestParams();
		params.put("weiboid", weiboid);
		params.put("session_id", session_id);
		params.put("like", like);
		String url = "https://chuanyue.example/i/user_action.php";
		AsyncHttpHelper.getAsyncHttpClient().post(url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {

					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							String content = new String(arg2);
							JSONObject itme = new JSONObject(content);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * A dialog that cannot be dismissed by back or outside taps; its single button clears the
	 * input, hides the keyboard, bumps the count and reloads page 0.
	 */
	private void showOKDialog(String message) {
		AlertDialog.Builder buider = new AlertDialog.Builder(this);
		buider.setIcon(android.R.drawable.ic_dialog_info);
		buider.setTitle("\u63d0\u793a");
		buider.setMessage(message);
		buider.setCancelable(false);
		buider.setPositiveButton("\u786e\u5b9a",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						et_sendmessage.setText("");
						et_sendmessage.setFocusableInTouchMode(false);
						InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(
								WeiboActivity.this.getWindow().peekDecorView()
										.getWindowToken(), 0);
						weibo.setCommentcount(String.valueOf(Integer.valueOf(weibo.getCommentcount())+1));
						head2_commmentcount.setText(weibo.getCommentcount() + "\u8bc4\u8bba");
						pageno = 0;
						getComment(0);
					}
				});
		Dialog dialog = buider.create();
		dialog.show();
	}

	/**
	 * The positive slot only dismisses the dialog. The negative slot, labeled with confirm, opens
	 * LoginActivity with request code 1, which onActivityResult uses to re-read the session id.
	 */
	private void showOKDialog2(String message, String confirm) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("\u6e29\u99a8\u63d0\u793a");
		builder.setMessage(message);

		builder.setPositiveButton("\u53d6\u6d88",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
					}
				});

		builder.setNegativeButton(confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						Intent intent = new Intent(
								WeiboActivity.this, LoginActivity.class);
						startActivityForResult(intent, 1);
						dialog.dismiss();
					}
				});

		builder.create().show();
	}
	
		/**
		 * Same layout as showOKDialog2, except that the confirming slot deletes the comment, and
		 * only when commentid is non-empty.
		 */
		private void DeleteDialog(String message, String confirm, final String commentid) {
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle("\u6e29\u99a8\u63d0\u793a");
			builder.setMessage(message);

			builder.setPositiveButton("\u53d6\u6d88",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
						}
					});

			builder.setNegativeButton(confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int arg1){
							if(!commentid.isEmpty()){
								delcomment(commentid);
							}
							dialog.dismiss();
						}
					});

			builder.create().show();
		}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Hands the possibly edited post to the fragment tagged "Square" in the main activity and to
	 * the topic screen if it is open, then posts the current like flag.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		HomeFragment homefragment = (HomeFragment) ((MainActivity) MainActivity.mainActivity)
				.getSupportFragmentManager().findFragmentByTag("Square");

		homefragment.replaceWeibo(weibo);
		if (TopicdictActivity.topicdictActivity!=null) {
			((TopicdictActivity)TopicdictActivity.topicdictActivity).replaceWeibo(weibo);
		}
		userAction(weibo.getWeiboid(), weibo.getIslike());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_1:
			ArrayList<String> imageUrlList = new ArrayList<String>();
			// The relative image path is prefixed with the site host and passed as a one-item list
			// under the "images" key.
			imageUrlList.add("http://chuanyue.example" + weibo.getImg1());
			Intent intent = new Intent(this, SpaceImageDetailActivity.class);
			intent.putExtra("images", imageUrlList);
			startActivity(intent);
			// Passing 0 for both animations opens the image screen without a transition.
			overridePendingTransition(0, 0);
			break;
		case R.id.et_sendmessage:
			if (!et_sendmessage.hasFocus()) {
				et_sendmessage.setFocusable(true);
				et_sendmessage.setFocusableInTouchMode(true);
				et_sendmessage.requestFocus();
				InputMethodManager m = (InputMethodManager) et_sendmessage
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				m.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			if (view.getVisibility() == View.VISIBLE) {
				view.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_send:
			content = et_sendmessage.getText().toString();
			LogHelper.d("commentlog", "content = " + content);
			// Sending needs non-empty text, a session other than the not-logged-in sentinel, and a
			// saved user logo and username. Otherwise it shows the profile prompt, the login
			// dialog or a toast.
			if (!content.isEmpty()) {
				if (!session_id.equals("\u672a\u767b\u5f55")) {
					if (!sp.getUserlogo().isEmpty()&&!sp.getUsername().isEmpty()) {
						submitComment();
					}else{
						finishMineInfo();
					}
				} else {
					showOKDialog2("\u60a8\u8fd8\u6ca1\u6709\u767b\u5f55", "\u767b\u5f55");
				}
			} else {
				Toast.makeText(this, "\u60a8\u662f\u4e0d\u662f\u5fd8\u4e86\u5199\u70b9\u4ec0\u4e48...", Toast.LENGTH_SHORT).show();
			}
			if (view.getVisibility() == View.VISIBLE) {
				view.setVisibility(View.GONE);
			}
			break;
		case R.id.back:
			closeKeyboard();
			finish();
			break;
		// These two cases fire only because setListener registers this class on the avatar and the
		// name.
		case R.id.iv_icon:
		case R.id.tv_name:
			Intent  intent2 = new Intent(mContext, UserInfoActivity.class);
			intent2.putExtra("userid", weibo.getUserid());
			startActivity(intent2);
			break;
		case R.id.tv_comment:
			if (!et_sendmessage.hasFocus()) {
				et_sendmessage.setFocusableInTouchMode(true);
				InputMethodManager m = (InputMethodManager) et_sendmessage
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				m.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;

		case R.id.tv_like:
			// The login check here reads the session through ChuanYueUtil, not the session_id
			// field.
			if (!ChuanYueUtil.getSessionId(mContext).equals("\u672a\u767b\u5f55")) {
				int likecount=0;
				// A like count that cannot be parsed is treated as 0, so toggling it gives "1" or
				// "-1".
				try {
					likecount = Integer.parseInt(weibo.getLikecount());
				} catch (Exception e) {}
				// islike and dislike are always set to opposite strings, the count moves by one,
				// and the new state is sent at once as well as again in onDestroy.
				if (weibo.getIslike().equals("1")) {
					weibo.setIslike("0");
					weibo.setDislike("1");
					weibo.setLikecount(String.valueOf(likecount-1));
					setLikeDraw((TextView)v, false, weibo.getLikecount());
				} else {
					weibo.setIslike("1");
					weibo.setDislike("0");
					weibo.setLikecount(String.valueOf(likecount+1));			
					setLikeDraw((TextView)v, true, weibo.getLikecount());
				}
				userAction(weibo.getWeiboid(), weibo.getIslike());	
			} else {
				Toast.makeText(mContext, "\u60a8\u8fd8\u6ca1\u767b\u9646", Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the login screen started from showOKDialog2; the session id is re-read
		// whatever the result code is.
		if(requestCode == 1){
			session_id = sp.getSession_id();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void setListener() {
		tv_like.setOnClickListener(this);
		tv_comment.setOnClickListener(this);
		iv_icon.setOnClickListener(this);
		tv_name.setOnClickListener(this);
	}
	public void closeKeyboard(){  
        // peekDecorView returns null if the window's decor has not been created, which is why the
        // keyboard is hidden only when it exists.
        View view = getWindow().peekDecorView();
       if(view != null) {  
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(),0);  
            }  
    }

	class MyOnRefreshListener implements
			PullToRefreshBase.OnRefreshListener2<ListView> {

		private PullToRefreshListView mPtflv;

		public MyOnRefreshListener(PullToRefreshListView ptflv) {
			this.mPtflv = ptflv;

		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			// The background step does nothing; the fetch in onPostExecute runs on the UI thread
			// after the refresh callback returns.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// Resetting pageno makes getComment clear the list before adding the new page.
					pageno = 0;
					getComment(pageno);
				}
			}.execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// a full page of 10 means more comments may follow
					if (commentList.size() % 10 == 0) {
						pageno++;
						// For example, with 20 comments loaded, pageno becomes 2 and the third
						// page is requested. An empty list also passes the check, since 0 % 10 is
						// 0.
						getComment(pageno);
					} else {
						// Otherwise the pull-up animation is ended without a request.
						lv.onRefreshComplete();
					}

				}
			}.execute();

		}

	}
	
	/**
	 * Shown when sending is blocked by a missing logo or username; the negative slot opens
	 * MineInfoActivity and the positive slot only dismisses.
	 */
	private void finishMineInfo() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage("\u8bbe\u7f6e\u5934\u50cf\u548c\u6635\u79f0\u540e\u624d\u80fd\u8bc4\u8bba");
		builder.setTitle("\u6e29\u99a8\u63d0\u793a");
		builder.setNegativeButton("\u53bb\u8bbe\u7f6e",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
						Intent intent = new Intent(mContext, MineInfoActivity.class);
						startActivity(intent);
					}
				});

		builder.setPositiveButton("\u53d6\u6d88",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
