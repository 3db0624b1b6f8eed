/*
 * Lets a newly registered user choose an avatar and set a nickname and gender, then saves the
 * profile and opens the main screen. The avatar path runs from ShowPickDialog to the gallery or
 * camera, through onActivityResult to the startPhotoZoom crop, back to onActivityResult, then to a
 * saved file and upImage. Request codes 1, 2 and 3 tie each started activity to its branch in
 * onActivityResult. The gender chosen by setBoyOrGirl and the nickname are read only when
 * saveUserInfo posts the profile. sp supplies the email sent with it and stores the uploaded logo,
 * nickname and gender.
 */
package com.zalneren.chuanyue.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneren.chuanyue.R;
import com.zalneren.chuanyue.common.AsyncHttpHelper;
import com.zalneren.chuanyue.common.Consts;
import com.zalneren.chuanyue.common.LoadingAsyncHttpResponseHandler;
import com.zalneren.chuanyue.common.LogHelper;
import com.zalneren.chuanyue.common.ShowTipHelper;
import com.zalneren.chuanyue.common.URLConstants;
import com.zalneren.chuanyue.utils.ChuanYueUtil;
import com.zalneren.chuanyue.utils.ImageTools;
import com.zalneren.chuanyue.utils.SharedPreferenceUtil;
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

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册完成后个人信息界面
 * 
 */
public class RegisterInfoActivity extends BaseActivity {

	private ImageView img_header_ic;
	private EditText et_nickname;
	private TextView tv_gender_boy;
	private TextView tv_gender_girl;
	private Button btn_submit;
	/**
	 * Starts at 1, so submitting without tapping either option sends male.
	 */
	private int gender = 1;// 1为男,2为女
	// 上传提交新图片的路径
	private String imagePath;
	private SharedPreferenceUtil sp;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_register_info);
		// Preferences under Consts.SPFILE provide the email for the profile request and receive
		// the logo, nickname and gender afterwards.
		sp = new SharedPreferenceUtil(mContext, Consts.SPFILE);
	}

	@Override
	public void initView() {
		super.initTitleBarWithTitle("创建个人资料");
		img_header_ic = (ImageView) findViewById(R.id.img_header_ic);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		tv_gender_boy = (TextView) findViewById(R.id.tv_gender_boy);
		tv_gender_girl = (TextView) findViewById(R.id.tv_gender_girl);
		btn_submit = (Button) findViewById(R.id.btn_submit);
	}

	@Override
	public void setListener() {
		// The activity itself is the listener; onClick routes each tap by view id.
		btn_submit.setOnClickListener(this);
		tv_gender_boy.setOnClickListener(this);
		tv_gender_girl.setOnClickListener(this);
		img_header_ic.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_header_ic:
			// 设置头像
			ShowPickDialog();
			break;
		case R.id.tv_gender_boy:
			setBoyOrGirl(1);
			break;
		case R.id.tv_gender_girl:
			setBoyOrGirl(2);
			break;
		case R.id.btn_submit:
			saveUserInfo();
			break;

		default:
			break;
		}

	}

	/**
	 * 修改性别,参数为1是修改成男,2是女
	 * 
	 * @param gender
	 */
	private void setBoyOrGirl(int gender) {
		// The value is stored even if it is neither 1 nor 2, in which case neither icon changes.
		this.gender = gender;
		Drawable active = getResources().getDrawable(
				R.drawable.register_accede_selected);
		Drawable normal = getResources().getDrawable(
				R.drawable.register_accede_unselected);
		// setCompoundDrawables draws each drawable within its own bounds, so both are first sized
		// to their minimum width and height; without bounds the icons would not appear.
		active.setBounds(0, 0, active.getMinimumWidth(),
				active.getMinimumHeight());
		normal.setBounds(0, 0, normal.getMinimumWidth(),
				normal.getMinimumHeight());
		// The chosen option gets the selected icon and the other the unselected one, so only one
		// looks active.
		if (gender == 1) {
			tv_gender_boy.setCompoundDrawables(active, null, null, null);// 设置文本左边的图标
			tv_gender_girl.setCompoundDrawables(normal, null, null, null);// 设置文本左边的图标

		} else if (gender == 2) {
			tv_gender_boy.setCompoundDrawables(normal, null, null, null);// 设置文本左边的图标
			tv_gender_girl.setCompoundDrawables(active, null, null, null);// 设置文本左边的图标
		}

	}

	/**
	 * @Description 头像设置菜单
	 */
	private void ShowPickDialog() {
		new CustomDialog.Builder(this).setTitle("设置头像...")
		.setNegativeButton("相册", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Code 1: gallery pick; the returned content Uri is sent to cropping in
				// onActivityResult.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, 1);
			}
		}).setPositiveButton("拍照", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				// Code 2: the camera writes the photo to papers.jpg at the root of external
				// storage, and case 2 of onActivityResult reads that same file back, so both names
				// must match.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "papers.jpg")));
				startActivityForResult(intent, 2);
			}
		}).create().show();
	}

	public void startPhotoZoom(Uri uri) {
		// Starts the system crop action with a 1:1 ratio and 140x140 output and asks for the
		// bitmap in the result extras; the result returns under code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "false");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 140);
		intent.putExtra("outputY", 140);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	public void upImage() {
		// The upload expects the file at Consts.LOCATIONCACHEBASEPATH plus the session id plus
		// ".jpg"; case 3 of onActivityResult saves the cropped photo with the same session id just
		// before calling here.
		String session_id = ChuanYueUtil.getSessionId(mContext);
		RequestParams pm = new RequestParams();
		try {
			String pathname = Consts.LOCATIONCACHEBASEPATH + session_id + ".jpg";
			Log.i("upImageData", "pathname = " + pathname);
			File file = new File(pathname);
			pm.put("img", file);
			pm.put("session_id", session_id);

		} catch (Exception e) {
			e.printStackTrace();
		}

		AsyncHttpHelper.httpPost(URLConstants.URL_USERLOGO_SAVE, pm,
				new AsyncHttpResponseHandler() {
					// Each upload creates its own spinner in onStart; onFinish dismisses it only
					// if it was created.
					private LoadingDialog progressDialog;

					@Override
					public void onStart() {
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
							// On the OK code the small logo URL from data.logo_small is kept in
							// imagePath, loaded into the avatar view and saved to preferences;
							// otherwise the server's detail text is shown, and malformed JSON is
							// only logged.
							if (code == URLConstants.REQUEST_OK_CODE) {// 成功
								JSONObject UpImage = item.getJSONObject("data");
								imagePath = UpImage.optString("logo_small");
								ImageTools
										.setImageWidthImageloader(imagePath,img_header_ic, true);
								sp.setUserlogo(imagePath);

							} else {
								Toast.makeText(
										getApplicationContext(),
										item.optString("detail"),
										Toast.LENGTH_SHORT).show();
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// Cropping starts only when a Uri came back; a cancelled pick returns no data and is
			// ignored.
			if (data != null && data.getData() != null) {
				startPhotoZoom(data.getData());
			}
			break;

		case 2:
			// A cancelled capture leaves nothing to crop, so the branch ends.
			if (resultCode != RESULT_OK) {
				break;
			}
			try {
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/papers.jpg");

				startPhotoZoom(Uri.fromFile(temp));
			} catch (Exception e) {

				String log = "applytoteacher4 startPhotoZoom | ";
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				log += sw.toString();
				e.printStackTrace();
			}

			break;

		case 3:
			if (data != null && !data.equals("")) {
				Bitmap photo = null;
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// A sample size of 1 decodes the image at full resolution.
				opts.inSampleSize = 1;
				// The crop's temporary file from ImageTools.getTempFile is tried first; if it
				// can't be read or decoded, photo stays null and the bitmap in the "data" extra is
				// used.
				try (FileInputStream in = new FileInputStream(ImageTools.getTempFile(mContext))) {
					photo = BitmapFactory.decodeStream(in, null, opts);
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (photo == null) {
					Bundle extra = data.getExtras();
					if (extra != null) {
						photo = (Bitmap) extra.get("data");
						ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
						if (photo == null)
							LogHelper.i("imagecut", "-------------");
						else {
							LogHelper.i("imagecut", "================");

							photo.compress(Bitmap.CompressFormat.JPEG, 100,
									outputStream);
						}
					}
				}
				// The upload runs only when saving the photo under the session id reports success.
				if (ImageTools.savePhotoToSDCard(photo, ChuanYueUtil.getSessionId(mContext))) {
					upImage();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 检查输入框昵称不能为空
	 * 
	 * @return
	 */
	private boolean checkNull() {
		// Trimming makes a nickname of only spaces count as empty.
		if (et_nickname.getText().toString().trim().isEmpty()) {
			ShowTipHelper.show("昵称不能为空");
			return false;
		}

		return true;
	}

	/**
	 * 点击提交完成按钮，保存用户信息
	 */
	private void saveUserInfo() {
		if (checkNull()) {
			RequestParams params = new RequestParams();
			params.put("session_id", ChuanYueUtil.getSessionId(mContext));
			// Besides nickname and gender the form sends act=edit, a fixed age of 1970-01-01, an
			// empty sign and the stored email.
			params.put("act", "edit");
			// 涉及到中文
			params.put("nickname", et_nickname.getText().toString().trim());
			params.put("gender", gender + "");
			params.put("age", "1970-01-01");
			params.put("sign", "");
			params.put("email", sp.getUseremail());
			LogHelper.d("mineinfo", params.toString());
			AsyncHttpHelper.httpPost(URLConstants.URL_SAVEPROFILE, params, new LoadingAsyncHttpResponseHandler(mContext) {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					try {
						String data = new String(responseBody);
						JSONObject jsonObject = new JSONObject(data);
						int code = jsonObject.optInt("code");
						// On the OK code the trimmed nickname and gender are cached locally before
						// MainActivity opens and this screen finishes; any other code shows the
						// detail text, and a parse error shows the failure tip.
						if (code == URLConstants.REQUEST_OK_CODE) {
							sp.setUsername(et_nickname.getText().toString().trim());
							sp.setUsergender(gender + "");
							ShowTipHelper.show("设置成功");

							Intent intent = new Intent(mContext, MainActivity.class);
							startActivity(intent);
							finish();
						} else {
							ShowTipHelper.show(jsonObject.optString("detail"));
						}
					} catch (Exception e) {
						ShowTipHelper.show("设置失败");
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					ShowTipHelper.show("设置失败");
					// After the tip the parent handler still gets the failure details.
					super.onFailure(statusCode, headers, responseBody, error);
				}

			});
		}
	}

}
