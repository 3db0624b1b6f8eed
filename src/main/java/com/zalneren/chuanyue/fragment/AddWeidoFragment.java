/*
 * Lets a logged-in user write a post with at most one picture and send it to the server. Tapping
 * the picture slot sets photoName and opens a picker. onActivityResult then decodes the chosen
 * bitmap, shows it, saves a copy under photoName and sets hasImage. The send button checks the
 * input and shows the progress dialog. It then either calls upImage, which passes the returned
 * image reference to weibo_add, or calls weibo_add("") directly. The click handlers and the
 * asynchronous HTTP callbacks share session_id, weibo_content, photoName, hasImage and dialog, and
 * every path that ends the request dismisses dialog.
 */
package com.zalneren.chuanyue.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneren.chuanyue.R;
import com.zalneren.chuanyue.common.Consts;
import com.zalneren.chuanyue.common.LogHelper;
import com.zalneren.chuanyue.common.URLConstants;
import com.zalneren.chuanyue.utils.ImageTools;
import com.zalneren.chuanyue.utils.StringUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布微博
 */
public class AddWeidoFragment extends Fragment {

	/**
	 * These request codes also equal the item positions in showPicturePicker's list (0 camera, 1
	 * gallery), so one constant serves as both the dialog index and the result code.
	 */
	private static final int TAKE_PICTURE = 0;
	private static final int CHOOSE_PICTURE = 1;

	private SharedPreferences sp;
	/**
	 * A session_id of "未登录" marks a user who is not logged in, and both click handlers check for
	 * it. weibo_content is captured at send time because weibo_add may only run later, after the
	 * image upload returns.
	 */
	private String session_id,roleid,topic,weibo_content;

	private ArrayList<String> imageUrl = new ArrayList<String>();
	/**
	 * Decides whether sending goes through upImage first. It is set only after a bitmap is
	 * decoded, and reset by the back button and by a successful post.
	 */
	private boolean hasImage = false;

	private EditText et_content;
	private ImageView iv_1;
	/**
	 * Set just before the picker opens and used both when saving the picture and when upImage
	 * builds the upload path.
	 */
	private String photoName;

	/**
	 * A new dialog is created for each send. The network callback that ends the request chain
	 * dismisses it.
	 */
	private ProgressDialog dialog;
	private TextView back, title;
	private Button btn_right;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.activity_addweibo, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The views are looked up here because getView() is only non-null after onCreateView has
		// returned.
		sp = getActivity().getSharedPreferences(Consts.SPFILE, Context.MODE_PRIVATE);
		session_id = sp.getString("session_id", "未登录");
		roleid = sp.getString("roleid", "");
		topic = sp.getString("topic", "");
		et_content = (EditText) getView().findViewById(R.id.et_content);
		back = (TextView) getView().findViewById(R.id.back);
		title = (TextView) getView().findViewById(R.id.title);
		btn_right = (Button) getView().findViewById(R.id.btn_right);
		iv_1 = (ImageView) getView().findViewById(R.id.iv_1);

		back.setText("取消");
		title.setText("时空传书");
		btn_right.setText("发送");

		initEvent();
	}

	private void initEvent() {
		iv_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (session_id.equals("未登录")) {
					Toast.makeText(getActivity(), "您没有登录，还不能发帖子！",
							Toast.LENGTH_SHORT).show();
				} else {
					// For example, session "abc" gives "abc_1", so each new pick reuses and
					// overwrites the same saved file name.
					photoName = session_id + "_1";
					showPicturePicker(getActivity());
				}

			}
		});
		btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The text is stored in a field because weibo_add can run later, from the upload
				// callback.
				weibo_content = et_content.getText().toString();
				if (StringUtil.isEmptyOrNull(weibo_content)) {
					Toast.makeText(getActivity(), "内容不能为空！", Toast.LENGTH_SHORT)
							.show();
				} else if (session_id.equals("未登录")) {
					Toast.makeText(getActivity(), "您没有登录，还不能发帖子！",
							Toast.LENGTH_SHORT).show();
				} else {
					dialog = new ProgressDialog(getActivity());
					dialog.setMessage("正在发送,请稍后...");
					dialog.show();
					// With a picture, the post is sent only after the upload succeeds. Without
					// one, it goes out at once with an empty img1.
					if (hasImage) {
						upImage();
					} else {
						weibo_add("");
					}

				}

			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only resets the form, and the fragment stays shown.
				et_content.setText("");
				iv_1.setImageResource(R.drawable.btn_add_pic);
				// Picking a picture disables the slot, so it is made clickable again here.
				iv_1.setClickable(true);
				hasImage = false;

			}
		});

	}


	/**
	 * 选择添加图片的方式
	 */
	public void showPicturePicker(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("选择照片");
		builder.setNegativeButton("取消", null);
		builder.setItems(new String[] { "拍照", "本地图库" },
				new DialogInterface.OnClickListener() {
					// Set right before each startActivityForResult so the result comes back tagged
					// with the chosen source.
					int REQUEST_CODE;

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case TAKE_PICTURE:
							Intent openCameraIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							REQUEST_CODE = TAKE_PICTURE;
							// The camera writes the full picture into this fixed file, and
							// onActivityResult reads the same path back, so the two must stay
							// identical.
							String fileName = "image.jpg";
							Uri imageUri = Uri.fromFile(new File(Environment
									.getExternalStorageDirectory(), fileName));

							openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
									imageUri);
							// Calling the fragment's startActivityForResult delivers the result to
							// this fragment's onActivityResult.
							startActivityForResult(openCameraIntent,
									REQUEST_CODE);
							break;
						case CHOOSE_PICTURE:
							// 本地图库
							Intent openAlbumIntent = new Intent(
									Intent.ACTION_GET_CONTENT);
							REQUEST_CODE = CHOOSE_PICTURE;
							openAlbumIntent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(openAlbumIntent,
									REQUEST_CODE);
							break;

						default:
							break;
						}
					}
				});
		builder.create().show();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Activity getapp = getActivity();
		// Cancelled or failed picks fall through, leaving the slot and hasImage unchanged.
		if (resultCode == getapp.RESULT_OK) {
			LogHelper.d("onActivityResult", "requestCode = " + requestCode
					+ ",resultCode = " + resultCode + ",data = "
					+ data);
			Bitmap photo;
			switch (requestCode) {
			case TAKE_PICTURE:

				// With EXTRA_OUTPUT the picture is read from the file written by the camera, not
				// from the returned intent.
				photo = BitmapFactory
						.decodeFile(Environment.getExternalStorageDirectory()
								+ "/image.jpg");
				iv_1.setImageBitmap(photo);
				iv_1.setClickable(false);
				hasImage = true;

				// The copy is saved under photoName so that upImage can find the file later.
				ImageTools.savePhotoToSDCard(photo, photoName);

				break;
			case CHOOSE_PICTURE:

				ContentResolver resolver = getActivity().getContentResolver();
				Uri originalUri = data.getData();
				// 获得图片的uri
				try {
					// Loads the full bitmap through the content resolver. On an IO error the
					// failure is only logged and hasImage stays false, so sending posts text only.
					photo = MediaStore.Images.Media.getBitmap(resolver,
							originalUri);

					if (photo != null) {
						LogHelper.d("onActivityResult", "photo: Width= "
								+ photo.getWidth() + "Height ="
								+ photo.getHeight());
						iv_1.setImageBitmap(photo);
						iv_1.setClickable(false);
						hasImage = true;
						ImageTools.savePhotoToSDCard(photo, photoName);
					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				break;
			default:
				break;
			}
		}
	}

	/**
	 * 上传图片
	 */
	public void upImage() {
		// Posts the saved picture and session_id as a multipart request. Only a response code
		// equal to REQUEST_OK_CODE continues to weibo_add, with data.image. Any other code, a JSON
		// error or a network failure dismisses the dialog.
		RequestParams pm = new RequestParams();

		try {
			String pathName = Environment.getExternalStorageDirectory()
					+ "/chuanyue/" + photoName + ".jpg";
			File file = new File(pathName);
			// If this put throws, the catch skips the session_id put too, yet the request below is
			// still sent.
			pm.put("img", file);
			pm.put("session_id", session_id);

		} catch (Exception e) {
			e.printStackTrace();
		}

		final String url = URLConstants.URL_BASE + URLConstants.URL_IMAGE_UPLOAD;
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, pm, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String content = new String(responseBody);
				LogHelper.d("onActivityResult", "photo result" + content);
				try {
					JSONObject item = new JSONObject(content);
					// optInt yields 0 when "code" is absent.
					int code = item.optInt("code");
					if (code == URLConstants.REQUEST_OK_CODE) {
						JSONObject UpImage = item.getJSONObject("data");
						String image = UpImage.optString("image");
						// The dialog is left showing here, because weibo_add's callbacks dismiss
						// it.
						weibo_add(image);
					} else {
						dialog.dismiss();
						// The fragment may already be detached when the response arrives, so
						// getActivity() can be null.
						if (getActivity() != null) {
							Toast.makeText(getActivity(), item.optString("detail"), Toast.LENGTH_SHORT).show();
						}
					}

				} catch (JSONException e) {
					dialog.dismiss();
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dialog.dismiss();
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "网络连接超时", Toast.LENGTH_SHORT)
							.show();
				}
			}

		});
	}

	/**
	 * 发布微博图文
	 * 
	 * @param imageUrl
	 */
	private void weibo_add(String imageUrl) {

		// Sends the post with six image slots. Only img1 carries a value, an empty string when
		// there is no picture.
		RequestParams pm = new RequestParams();
		pm.put("session_id", session_id);
		pm.put("weibo", weibo_content);
		pm.put("roleid", roleid);
		pm.put("topic", topic);
		pm.put("img1", imageUrl);
		pm.put("img2", "");
		pm.put("img3", "");
		pm.put("img4", "");
		pm.put("img5", "");
		pm.put("img6", "");

		LogHelper.d("onActivityResult", "weibo_add: weibo = " + weibo_content);
		LogHelper.d("onActivityResult", "weibo_add: img1 = " + imageUrl);

		final String url = URLConstants.URL_BASE + URLConstants.URL_WEIBO_ADD;
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, pm, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Dismissed first so that every outcome of the response closes the progress
				// dialog.
				dialog.dismiss();
				String content = new String(responseBody);
				try {
					JSONObject item = new JSONObject(content);
					// getInt throws when "code" is missing, which leads to the "发送失败" toast.
					int code = item.getInt("code");
					String detail = item.optString("detail");
					if (getActivity() != null) {
						// The server's detail is shown for any code, and only the OK code clears
						// the form when confirmed.
						showOKDialog(code, detail);
					}
				} catch (JSONException e) {
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
					}
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dialog.dismiss();
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "网络连接超时", Toast.LENGTH_SHORT)
							.show();
				}
			}

		});
	}

	/**
	 * 描述:显示提示操作对话框.
	 * 
	 * @param code
	 */
	private void showOKDialog(final int code, String detail) {

		AlertDialog.Builder buider = new AlertDialog.Builder(getActivity());
		buider.setIcon(android.R.drawable.ic_dialog_info);
		buider.setTitle("提示");
		buider.setMessage(detail);
		// The dialog cannot be cancelled, so the user must press the confirm button, which is
		// where a successful post resets the form.
		buider.setCancelable(false);
		buider.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (code == URLConstants.REQUEST_OK_CODE) {
					et_content.setText("");
					iv_1.setImageResource(R.drawable.btn_add_pic);
					iv_1.setClickable(true);
					hasImage = false;
				}
			}
		});
		buider.create().show();

	}

	/**
	 *  获取用户数据
	 */
	public void getUserData()
	{
		// Requires sp, which is assigned in onActivityCreated. Here roleid falls back to "未登录"
		// instead of the empty string used there.
		session_id = sp.getString("session_id", "未登录");
        roleid = sp.getString("roleid", "未登录");
        topic = sp.getString("topic", "");
	}
	
	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading. The list is
	 * static and synchronized, so it is shared by every instance and every callback thread. It
	 * keeps one entry per distinct URI shown.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					// 记录已显示过的图片
					displayedImages.add(imageUri);
				}
			}
		}
	}



}
