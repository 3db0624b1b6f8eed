/*
 * Shows the signed-in user's profile as an editable list and lets them change the avatar. Field
 * values are loaded from shared preferences into both the activity fields and the adapter rows. A
 * tapped row records its adapter index in position, then opens an editor activity or a dialog;
 * each result is written back to the matching field and into that same row through setAdapterItem.
 * The save button posts all fields and copies them into preferences once the server accepts them.
 * The avatar path runs from gallery (request 1) or camera (request 2) to crop (request 3), then
 * saves the picture under the session id and uploads it, which updates the header image and the
 * stored logo URL.
 */
package com.zalneren.chuanyue.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalneren.chuanyue.R;
import com.zalneren.chuanyue.common.AsyncHttpHelper;
import com.zalneren.chuanyue.common.Consts;
import com.zalneren.chuanyue.common.LoadingAsyncHttpResponseHandler;
import com.zalneren.chuanyue.common.LogHelper;
import com.zalneren.chuanyue.common.ShowTipHelper;
import com.zalneren.chuanyue.common.URLConstants;
import com.zalneren.chuanyue.utils.ChuanYueUtil;
import com.zalneren.chuanyue.utils.ImageTools;
import com.zalneren.chuanyue.utils.Options;
import com.zalneren.chuanyue.utils.SharedPreferenceUtil;
import com.zalneren.chuanyue.utils.StringUtil;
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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MineInfoActivity extends BaseActivity {

	/**
	 * Request codes for the two text editors; they must stay distinct from 1, 2 and 3, which
	 * onActivityResult uses for the avatar flow.
	 */
	private static final int REQUEST_CODE_USERNAME = 1001;
	private static final int REQUEST_CODE_SIGN = 1002;

	private QuickAdapter<MineInfoItem> adapter;
	private ListView lv_mine;
	private ImageView img_header_ic;
	/**
	 * Adapter index of the last tapped row; setAdapterItem writes into this index, so each dialog
	 * or editor result lands on the row that opened it.
	 */
	private int position = 0;

	/**
	 * Edited values sent by saveUserInfo; gender holds a code ("0", "1" or "2"), not the displayed
	 * label.
	 */
	private String username;// 用户名
	private String birthday;//生日
	private String gender;//性别
	private String sign;//个性签名
	private String imagePath;//头像地址
	private SharedPreferenceUtil sp;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_mine_info);
		// Preferences store that supplies the initial field values and avatar URL, and is written
		// back after a successful save or upload.
		sp = new SharedPreferenceUtil(mContext,
				Consts.SPFILE);
	}

	@Override
	public void initView() {
		super.initTitleBar();
		super.setTitle("个人资料");
		super.setRightButton("保存");
		lv_mine = (ListView) findViewById(R.id.lv_mine);
		// One row layout serves both kinds of item by toggling visibility: type 1 shows a section
		// title, type 2 shows a title and content row.
		adapter = new QuickAdapter<MineInfoItem>(mContext, R.layout.item_mine_lv) {
			@Override
			protected void convert(BaseAdapterHelper helper, MineInfoItem item) {
				if (item.type == 1) {
					helper.setVisible(R.id.rl_row, false);
					helper.setVisible(R.id.rl_section, true);
					helper.setText(R.id.tv_section_title, item.sectionTitle);
				} else if (item.type == 2) {
					helper.setVisible(R.id.rl_row, true);
					helper.setVisible(R.id.rl_section, false);
					helper.setText(R.id.tv_row_title, item.title);
					helper.setText(R.id.tv_row_content, item.content);
				}
			}
		};
		View header = LayoutInflater.from(mContext).inflate(
				R.layout.header_mine_info, null);
		img_header_ic = (ImageView) header.findViewById(R.id.img_header_ic);
		ImageTools.setImageWidthImageloader(sp.getUserlogo(), img_header_ic, Options.getCustomOptions(R.drawable.pic_loading_bg, 0));
		// The header takes list position 0, which is why onItemClick subtracts one to get the
		// adapter index.
		lv_mine.addHeaderView(header);
		lv_mine.setAdapter(adapter);
		setListData();

		img_header_ic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowPickDialog();
			}
		});

		lv_mine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// 减去列表头部
					MineInfoActivity.this.position = position - 1;
					MineInfoItem item = adapter.getItem(MineInfoActivity.this.position);
					if (item.itemtype == ItemType.USERNAME) {
						// The editor gets the label and current text; its answer comes back in the
						// "text" extra under REQUEST_CODE_USERNAME.
						Intent intent_edit = new Intent(mContext,SetInfoActivity.class);
						intent_edit.putExtra("name", "昵称");
						intent_edit.putExtra("content", item.content);
						startActivityForResult(intent_edit, REQUEST_CODE_USERNAME);
					} else if (item.itemtype == ItemType.BIRTHDAY) {
						selectDate();
					} else if (item.itemtype == ItemType.GENDER) {
						choiceGender();

					} else if (item.itemtype == ItemType.SIGN) {
						Intent intent_edit = new Intent(mContext,SetInfoActivity.class);
						intent_edit.putExtra("name", "个性签名");
						intent_edit.putExtra("content", item.content);
						startActivityForResult(intent_edit,	REQUEST_CODE_SIGN);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	@Override
	public void setListener() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The right title button was labelled as the save button in initView.
		case R.id.btn_right:
			saveUserInfo();
			break;
		default:
			break;
		}

	}

	private void choiceGender() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		String[] mItems = { "男", "女", "保密" };
		// Index 0 is preselected whatever the current gender is. Each choice stores a code (男 "1",
		// 女 "2", 保密 "0") and shows the label in the clicked row.
		builder.setSingleChoiceItems(mItems, 0,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							gender = "1";
							setAdapterItem("男");
							dialog.dismiss();
							break;
						case 1:
							gender = "2";
							setAdapterItem("女");
							dialog.dismiss();
							break;
						case 2:
							gender = "0";
							setAdapterItem("保密");
							dialog.dismiss();
							break;
						default:
							break;
						}

					}
				});
		builder.create().show();
	}

	private void setListData() {
		username = sp.getUsername();
		birthday = sp.getBirthday();
		gender = sp.getUsergender();
		sign = sp.getSign();

		// The order of adds fixes the adapter indices: 0 section, 1 nickname, 2 birthday, 3
		// gender, 4 signature. Clicks are dispatched by itemtype, not by index.
		List<MineInfoItem> list = new ArrayList<MineInfoActivity.MineInfoItem>();
		MineInfoItem sectionItem = new MineInfoItem(1, "基本资料");
		list.add(sectionItem);
		MineInfoItem usernameItem = new MineInfoItem(2, ItemType.USERNAME,
				"昵称", username);
		list.add(usernameItem);
		MineInfoItem birthdayItem = new MineInfoItem(2, ItemType.BIRTHDAY,
				"出生日期", birthday);
		list.add(birthdayItem);
		MineInfoItem genderItem = new MineInfoItem(2, ItemType.GENDER, "性别",
				StringUtil.getGender(gender));
		list.add(genderItem);
		MineInfoItem signItem = new MineInfoItem(2, ItemType.SIGN, "个性签名",
				sign);
		list.add(signItem);
		adapter.addAll(list);
	}

	private void setAdapterItem(String string) {
		// The item is changed in place and then passed to set so the list redraws; this relies on
		// position still naming the row that opened the edit.
		MineInfoItem item = adapter.getItem(position);
		item.content = string;
		adapter.set(position, item);
	}

	/**
	 * 弹出日期选择框
	 */
	@SuppressWarnings("deprecation")
	private void selectDate() {
		DatePickerDialog datePicker = new DatePickerDialog(mContext,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
						// DatePicker months start at zero. Picking 5 March 1993 gives monthOfYear
						// 2, so birthday becomes "1993-3-5", with no zero padding. The dialog
						// opens at 1 January 1993.
						int mMonth = monthOfYear + 1;
						birthday = year + "-" + mMonth + "-" + dayOfMonth;
						setAdapterItem(birthday);
					}
				}, 1993, 0, 1);
		datePicker.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Avatar requests chain together: 1 (gallery) and 2 (camera) both lead to the crop screen,
		// and 3 (crop) saves the result and uploads it.
		switch (requestCode) {
		case 1:
			// Gallery results are not checked against resultCode; a cancelled pick has no data URI
			// and is skipped.
			if (data != null && data.getData() != null) {
				startPhotoZoom(data.getData());
			}
			break;
		case 2:
			if (resultCode != RESULT_OK) {
				break;
			}
			try {
				// The camera was told to write to this file through EXTRA_OUTPUT, so the result
				// intent carries nothing that is needed; the same path is rebuilt here and
				// cropped.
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
				opts.inSampleSize = 1;
				// The temp file is tried first. If decoding gives no bitmap, the code falls back
				// to the "data" extra, which the crop request asks for with return-data.
				try (FileInputStream in = new FileInputStream(ImageTools.getTempFile(mContext))) {
					photo = BitmapFactory.decodeStream(in, null, opts);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (photo == null) {
					Bundle extra = data.getExtras();
					if (extra != null) {
						photo = (Bitmap) extra.get("data");
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						if(photo == null){
							LogHelper.i("imagecut", "-------------");
						}else{
							LogHelper.i("imagecut", "================");
							photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
						}
					}
				}
				// The file name comes from the session id because upImage rebuilds the path as
				// LOCATIONCACHEBASEPATH + session id + ".jpg". The upload runs only if saving
				// reports success.
				if (ImageTools.savePhotoToSDCard(photo,ChuanYueUtil.getSessionId(mContext))) {
					upImage();
				}
			}
			break;
		case REQUEST_CODE_USERNAME:
			// Editors return the new text in the "text" extra. The result code is not checked, so
			// any result that carries data overwrites the value.
			if (data != null) {
				username = data.getStringExtra("text");
				setAdapterItem(username);
			}
			break;
		case REQUEST_CODE_SIGN:
			if (data != null) {
				sign = data.getStringExtra("text");
				setAdapterItem(sign);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 弹出更换头像对话框
	 */
	private void ShowPickDialog() {
		// The negative button starts a gallery pick (request 1) and the positive button starts the
		// camera (request 2).
		new CustomDialog.Builder(this)
		.setTitle("设置头像...")
		.setNegativeButton("相册", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, 1);
			}}).setPositiveButton("拍照", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "papers.jpg")));
					startActivityForResult(intent, 2);
				}
			}).create().show();
	}

	public void startPhotoZoom(Uri uri) {
		// Asks for a 1:1 crop scaled to 140 by 140, with the bitmap returned in the extras; the
		// result arrives as request 3.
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
		startActivityForResult(intent, 3);
	}

	/**
	 * 上传图片
	 */
	public void upImage() {
		String session_id = ChuanYueUtil.getSessionId(mContext);
		RequestParams pm = new RequestParams();
		// RequestParams.put with a File throws FileNotFoundException when the file is absent; the
		// catch only logs it, and the post below is still sent with whatever params were added.
		try {
			String pathName = Consts.LOCATIONCACHEBASEPATH+session_id+".jpg";
			Log.i("upImageData", "pathname = "+pathName);
			File file = new File(pathName);
			pm.put("img", file);
			pm.put("session_id", session_id);
		} catch (Exception e) {
			e.printStackTrace();
		}

		AsyncHttpHelper.httpPost(URLConstants.URL_USERLOGO_SAVE, pm, new AsyncHttpResponseHandler() {
			// A loading dialog is created for each upload in onStart and dismissed in onFinish, so
			// it closes on both success and failure.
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
				if (progressDialog != null)
					progressDialog.dismiss();
				super.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String content = new String(responseBody);
				LogHelper.d("upImageData", content);
				try {
					JSONObject response = new JSONObject(content);
					// On the success code, the small logo URL is shown in the header and stored as
					// the user logo; otherwise the server's detail text is shown.
					if (response.optInt("code") == URLConstants.REQUEST_OK_CODE) {
						JSONObject data = response.getJSONObject("data");
						imagePath = data.optString("logo_small");
						ImageTools.setImageWidthImageloader(imagePath, img_header_ic, Options.getCustomOptions(R.drawable.pic_loading_bg, 0));
						sp.setUserlogo(imagePath);
					} else {
						Toast.makeText(getApplicationContext(), response.optString("detail"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				LogHelper.i("imagecut", error.toString());
				Toast.makeText(getApplicationContext(), "网络连接超时", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 检查昵称是否为空
	 * @return
	 */
	private boolean checkNull() {
		// Only the nickname is required; the birthday, gender and signature may be sent as they
		// are.
		if (username.isEmpty()) {
			ShowTipHelper.show("昵称不能为空");
			return false;
		}

		return true;
	}

	private void saveUserInfo() {
		if (!checkNull()) {
			return;
		}

		// The birthday string is sent under the "age" key, and the email is passed through
		// unchanged from preferences.
		RequestParams params = new RequestParams();
		params.put("session_id", ChuanYueUtil.getSessionId(mContext));
		params.put("act", "edit");
		params.put("nickname", username);
		params.put("gender", gender);
		params.put("age", birthday);
		params.put("sign", sign);
		params.put("email", sp.getUseremail());
		LogHelper.d("mineinfo", params.toString());
		AsyncHttpHelper.httpPost(URLConstants.URL_SAVEPROFILE, params , new LoadingAsyncHttpResponseHandler(mContext){
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				try {
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					// Preferences change only after the server confirms, and then the screen
					// closes. If the save fails, the edits stay in the fields but the stored
					// profile is untouched.
					if(jsonObject.optInt("code") == URLConstants.REQUEST_OK_CODE){
						sp.setUsername(username);
						sp.setUsergender(gender);
						sp.setBirthday(birthday);
						sp.setSign(sign);
						ShowTipHelper.show("设置成功");
						MineInfoActivity.this.finish();
					}else{
						ShowTipHelper.show(jsonObject.optString("detail"));
					}
				} catch (Exception e) {
					ShowTipHelper.show("设置失败");
					e.printStackTrace();
				}
			};
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				ShowTipHelper.show("设置失败");
				super.onFailure(statusCode, headers, responseBody, error);
			}
		});
	}

	/**
	 * List row model: type 1 uses only sectionTitle, and type 2 uses itemtype, title and content.
	 * content is the one field that changes after creation, through setAdapterItem.
	 */
	class MineInfoItem {
		int type;
		ItemType itemtype;
		// 分割键、行
		String sectionTitle;
		// 标题、内容
		String title, content;

		public MineInfoItem(int type, String sectionTitle) {
			this.type = type;
			this.sectionTitle = sectionTitle;
		}

		public MineInfoItem(int type, ItemType itemtype, String title,
				String content) {
			this.type = type;
			this.itemtype = itemtype;
			this.title = title;
			this.content = content;
		}

	}

}
