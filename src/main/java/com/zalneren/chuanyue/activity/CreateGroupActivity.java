/*
 * Drives a screen for creating a group, plus the optional avatar upload and sharing to the square.
 * A TextWatcher on the three text fields toggles canCreate, and a tap on the create button posts
 * only while it is true. The avatar goes from a gallery pick or camera capture to a 140x140 crop.
 * The crop result is saved locally and uploaded, and the returned image URL is kept in imagePath,
 * which createGroup sends as grouplogo. A successful create opens a share dialog; every choice in
 * it finishes the activity, and sharing also posts a weibo.
 */
package com.zalneren.chuanyue.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.zalneren.chuanyue.R;
import com.zalneren.chuanyue.bean.CyResponse;
import com.zalneren.chuanyue.bean.Group;
import com.zalneren.chuanyue.common.AsyncHttpHelper;
import com.zalneren.chuanyue.common.Consts;
import com.zalneren.chuanyue.common.LogHelper;
import com.zalneren.chuanyue.common.ShowTipHelper;
import com.zalneren.chuanyue.common.URLConstants;
import com.zalneren.chuanyue.fragment.HomeFragment;
import com.zalneren.chuanyue.fragment.MyFragment;
import com.zalneren.chuanyue.utils.ChuanYueUtil;
import com.zalneren.chuanyue.utils.ImageTools;
import com.zalneren.chuanyue.utils.JsonUtils;
import com.zalneren.chuanyue.view.CustomDialog;
import com.zalneren.chuanyue.view.LoadingDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateGroupActivity extends BaseActivity{
	/**
	 * Set only by setCanClickCreate; onClick calls createGroup only while it is true, since the
	 * button itself stays clickable.
	 */
	private boolean canCreate=false;
	private ImageView img_header_ic;
	private EditText et_groupname;
	private EditText et_introduction;
	private EditText et_entryterm;
	private String session_id;
	/**
	 * Stays empty until an upload succeeds, so a group created without a finished upload sends an
	 * empty grouplogo.
	 */
	private String imagePath="";
	private Button btn_create_group;
	private TextChangeListener mTextChangeListener;
	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_create_group);
		// Read once here; upImage and weibo_add use this cached copy, while createGroup and the
		// crop save read the session id again.
		session_id=ChuanYueUtil.getSessionId(mContext);
	}

	@Override
	public void initView() {
		initTitleBar();
		super.setTitle("创建群组");
		img_header_ic=(ImageView) findViewById(R.id.img_header_ic);
		et_groupname=(EditText) findViewById(R.id.et_groupname);
		et_introduction=(EditText) findViewById(R.id.et_introduction);
		et_entryterm=(EditText) findViewById(R.id.et_entryterm);
		btn_create_group=(Button) findViewById(R.id.btn_create_group);
		// setListener attaches these views and this listener, so initView must run before it.
		mTextChangeListener=new TextChangeListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_header_ic:
			ShowPickDialog();
			break;
		case R.id.btn_create_group:
			// With canCreate false the tap does nothing and falls into the empty default case.
			if (canCreate) {
				createGroup();
			}
		default:
			break;
		}
	}

	@Override
	public void setListener() {
		img_header_ic.setOnClickListener(this);
		btn_create_group.setOnClickListener(this);
		et_groupname.addTextChangedListener(mTextChangeListener);
		et_introduction.addTextChangedListener(mTextChangeListener);
		et_entryterm.addTextChangedListener(mTextChangeListener);
	}
	/**
	 * Only the background changes; the gate is the canCreate flag.
	 */
	private void setCanClickCreate(boolean canClick){
		canCreate=canClick;
		if (canClick) {
			btn_create_group.setBackgroundResource(R.drawable.bg_btn_group_create);
		}else{
			btn_create_group.setBackgroundResource(R.drawable.bg_btn_group_create_normal);
		}
	}
	/* 请求识别码 */
	private static final int CODE_GALLERY_REQUEST = 1;
	private static final int CODE_CAMERA_REQUEST = 2;
	private static final int CODE_RESULT_REQUEST = 3;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Gallery and camera results both feed startPhotoZoom, and the crop result
		// (CODE_RESULT_REQUEST) is saved and uploaded.
		switch (requestCode) {
		case CODE_GALLERY_REQUEST:
			// resultCode is not checked here; a cancelled pick gives no data URI, so these null
			// checks stop the crop.
			if (data != null) {
				if (data.getData() != null) {
					startPhotoZoom(data.getData());
				}
			}
			break;
		case CODE_CAMERA_REQUEST:
			// The camera wrote its image to the file passed as EXTRA_OUTPUT in ShowPickDialog, and
			// this path builds the same external-storage file papers.jpg.
			if (resultCode != RESULT_OK) {
				break;
			}
			try {
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/papers" + ".jpg");
				startPhotoZoom(Uri.fromFile(temp));
			} catch (Exception e) {
				StringWriter sw = new StringWriter(); // 生成字符串
				PrintWriter pw = new PrintWriter(sw); // 写入到字符串
				e.printStackTrace(pw); // 将错误信息写入StringWriter对象
				String log = "applytoteacher4 startPhotoZoom | ";
				String content = log + sw.toString(); // 获取错误信息输出
				e.printStackTrace();
			}
			break;

		case CODE_RESULT_REQUEST:
			if (data != null && !data.equals("")) {
				Bitmap photo = null;
				BitmapFactory.Options opts = new BitmapFactory.Options();//缩略图用
		        // A sample size of 1 decodes the bitmap at full size.
		        opts.inSampleSize = 1;
				// The temp file is tried first; if it cannot be read or decoded, photo stays null
				// and the bitmap in the "data" extra is used instead.
				try (FileInputStream in = new FileInputStream(ImageTools.getTempFile(mContext))) {
					photo = BitmapFactory.decodeStream(in, null, opts);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (photo == null) {
					Bundle extra = data.getExtras();
					if (extra != null) {
						// startPhotoZoom sets return-data to true, which is what puts the cropped
						// bitmap in this extra.
						photo = (Bitmap) extra.get("data");
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						if (photo == null) {
							LogHelper.i("imagecut", "-------------");
						}else {
							LogHelper.i("imagecut", "================");
							photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
						}
					}
				}
				// The file is named by the session id because upImage reads
				// Consts.LOCATIONCACHEBASEPATH plus the session id plus ".jpg"; the upload runs
				// only if this save reports success.
				if (ImageTools.savePhotoToSDCard(photo,
						ChuanYueUtil.getSessionId(mContext))) {
					upImage();
				}
			}
			break;
		}
	}

	/**
	 * Negative button opens the gallery picker, positive starts the camera; both dismiss the
	 * dialog before launching.
	 */
	private void ShowPickDialog() {
		new CustomDialog.Builder(CreateGroupActivity.this)
		.setTitle("设置头像...")
		.setNegativeButton(
				"相册",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						Intent intentFromGallery = new Intent(
								Intent.ACTION_PICK, null);
						intentFromGallery
						.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						startActivityForResult(intentFromGallery,
								CODE_GALLERY_REQUEST);
					}
				})
				.setPositiveButton("拍照",
						new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
						// EXTRA_OUTPUT makes the camera write the full image to papers.jpg instead
						// of returning a thumbnail.
						Intent intentFromCapture = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// 存储照片文件
						intentFromCapture
						.putExtra(
								MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(
										Environment
										.getExternalStorageDirectory(),
										"papers" + ".jpg")));
						startActivityForResult(intentFromCapture,
								CODE_CAMERA_REQUEST);
					}
				}).create().show();
	}

	/**
	 * Asks a crop activity for a 1:1 crop scaled to 140x140, returned in the "data" extra;
	 * onActivityResult handles it under CODE_RESULT_REQUEST.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "false");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 140);
		intent.putExtra("outputY", 140);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CODE_RESULT_REQUEST);
	}
	

	/**
	 * 发送图像
	 */
	public void upImage() {
		RequestParams pm = new RequestParams();
		try {
			// Must match the location the crop result was saved to in onActivityResult.
			String pathName = Consts.LOCATIONCACHEBASEPATH + session_id + ".jpg";
			Log.i("upImageData", "pathname = " + pathName);
			File file = new File(pathName);
			pm.put("img", file);
			pm.put("session_id", session_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		AsyncHttpHelper.httpPost(URLConstants.URL_GROUP_ICON_UPLOAD, pm, new AsyncHttpResponseHandler(){
			private LoadingDialog progressDialog;
			@Override
			public void onStart() {
				// The dialog is created per request and dismissed in onFinish.
				progressDialog = new LoadingDialog(mContext);
				progressDialog.setMessage("正在上传,请稍后...");
				progressDialog.show();
				super.onStart();
			}
			@Override
			public void onFinish() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String content = new String(responseBody);
				LogHelper.d("upImageData", content);
				try {
					JSONObject item = new JSONObject(content);
					
					int code = item.optInt("code");
					// On success the returned URL becomes imagePath for createGroup and is shown
					// in the header view; any other code shows the server's detail text.
					if (code == URLConstants.REQUEST_OK_CODE) {
						JSONObject UpImage = item.getJSONObject("data");
						imagePath = UpImage.optString("image");
						ImageTools.setImageWidthImageloader(imagePath, img_header_ic,true);
					} else {
						Toast.makeText(getApplicationContext(), item.optString("detail"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				LogHelper.i("imagecut", error.toString());
				Toast.makeText(getApplicationContext(), "网络连接超时",
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * 创建群组并分享微博
	 */
	private void createGroup(){
		// Trimmed values are sent, matching the non-blank check in TextChangeListener.
		String groupName=et_groupname.getText().toString().trim();
		String desc=et_introduction.getText().toString().trim();
		RequestParams param=new RequestParams();
		param.put("key", Consts.HTTP_KEY);
		param.put("session_id", ChuanYueUtil.getSessionId(mContext));
		param.put("groupname", groupName);
		param.put("introduction", desc);
		param.put("entryterm", et_entryterm.getText().toString().trim());
		param.put("grouplogo", imagePath);
		LogHelper.i("imagecut", "groupname = " + groupName);
		AsyncHttpHelper.httpPost(URLConstants.URL_GROUP_CREATE, param, new AsyncHttpResponseHandler(){
			private LoadingDialog progressDialog;
			@Override
			public void onStart() {
				progressDialog = new LoadingDialog(mContext);
				progressDialog.setMessage("正在处理中...");
				progressDialog.show();
				super.onStart();
			}
			@Override
			public void onFinish() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// TypeToken keeps the generic type so json2bean can build CyResponse<Group>.
				Type type = new TypeToken<CyResponse<Group>>() {
				}.getType();
				CyResponse<Group> cyResponse = JsonUtils.json2bean(
						responseBody, type);
				if (cyResponse != null && cyResponse.getCode() == URLConstants.REQUEST_OK_CODE) {
					LogHelper.d("imagecut", cyResponse.getData().toString());
					shareGroup(cyResponse.getData());
				} else {
					// A null response shows a generic failure tip, otherwise the server's detail
					// is shown.
					if (cyResponse != null) {
						ShowTipHelper.show(cyResponse.getDetail());
					}else{
						ShowTipHelper.show("创建失败");
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
				Toast.makeText(mContext, "网络不好，创建失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * 分享微博
	 * @param group
	 */
	private void shareGroup(final Group group){
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setTitle("温馨提示").setMessage("是否分享群到广场").setNegativeButton("分享",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						weibo_add(group);
						finish();
					}
		});
		builder.setPositiveButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						finish();
					}
				}
				);
		CustomDialog dialog=builder.create();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();
	}
	/**
	 * 发送微博
	 */
	private void weibo_add(Group group) {
		RequestParams pm = new RequestParams();
		pm.put("session_id", session_id);
		// The post text combines the group's introduction with an HTML link built from its name
		// and id.
		pm.put("weibo", "我创建了一个" + group.getIntroduction()
				+ "的群。欢迎大家加入。加入点击"
				+ ChuanYueUtil.getHtmlText(group.getGroupname(), group.getGroupid()));
		// roleid is filled with the session id.
		pm.put("roleid", session_id);
		LogHelper.d("addweibo", "groupid = " + group.getGroupid());
		AsyncHttpHelper.httpPost(URLConstants.URL_WEIBO_ADD, pm, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String content = new String(responseBody);
				try {
					JSONObject item = new JSONObject(content);
					int code = item.getInt("code");
					String detail = item.optString("detail");
					if (code == URLConstants.REQUEST_OK_CODE) {
						// The HomeFragment tagged "Square" in MainActivity.mainActivity is cast
						// and refreshed without a null check, so it must be attached when this
						// response arrives.
						finish();
						HomeFragment homefragment = (HomeFragment) ((FragmentActivity) MainActivity.mainActivity).getSupportFragmentManager().findFragmentByTag("Square");
						homefragment.refresh();
						MyFragment fragment = (MyFragment) ((FragmentActivity) MainActivity.mainActivity).getSupportFragmentManager().findFragmentByTag("MY");
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Toast.makeText(mContext, "网络连接超时", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * One instance watches all three fields and recomputes from every field, not only the edited
	 * one.
	 */
	private class TextChangeListener implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// For example, a group name of "   " trims to length 0, so the result is false and the
			// button stays disabled.
			boolean isCanCreate = (et_entryterm.getText().toString().trim().length() > 0)
					&&(et_groupname.getText().toString().trim().length()>0)
					&&(et_introduction.getText().toString().trim().length()>0);
			setCanClickCreate(isCanCreate);
		}

	}
}
