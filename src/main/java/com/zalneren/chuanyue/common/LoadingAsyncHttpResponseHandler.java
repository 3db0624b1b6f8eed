package com.zalneren.chuanyue.common;

import org.apache.http.Header;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalneren.chuanyue.view.LoadingDialog;

/**
 * Shows a loading dialog with a message while the request runs.
 */
public abstract class LoadingAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
	private LoadingDialog dialog;
	private String message = "正在加载...";

	public LoadingAsyncHttpResponseHandler(Context context) {
		dialog = new LoadingDialog(context);
	}

	public LoadingAsyncHttpResponseHandler(Context context, String message) {
		this(context);
		this.message = message;
	}

	protected void setProgressMessage() {
		setProgressMessage("正在处理...");
	}

	protected void setProgressMessage(String message) {
		this.message = message;
	}

	@Override
	public void onStart() {
		dialog.setMessage(message);
		dialog.show();
		super.onStart();
	}

	@Override
	public void onFinish() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onFinish();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		LogHelper.d("LoadingAsyncHttpResponseHandler", "status " + statusCode + ": " + error);
	}
}
