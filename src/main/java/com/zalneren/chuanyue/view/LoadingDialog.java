package com.zalneren.chuanyue.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.zalneren.chuanyue.R;

/**
 * A small dialog with a spinner and a message, shown while a request runs.
 */
public class LoadingDialog extends Dialog {
	private TextView txt_msg;

	public LoadingDialog(Context context) {
		super(context);
		setContentView(R.layout.pub_dialog_loading);
		txt_msg = (TextView) findViewById(R.id.txt_msg);
	}

	public void setMessage(String message) {
		txt_msg.setText(message);
	}
}
