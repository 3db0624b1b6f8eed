/*
 * A dialog without a window title, assembled by Builder. Builder stores the texts and listeners,
 * and create inflates customdialog, fills the title and message and binds the two buttons. A view
 * whose text was never set is hidden, and a button without a listener only closes the dialog.
 */
package com.zalneren.chuanyue.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalneren.chuanyue.R;

/**
 * A dialog with a title, a message and up to two buttons; the positive one is on the left.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
		// Must run before create calls setContentView, because Android refuses window features
		// once content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			dialog.setContentView(R.layout.customdialog);
			setText(dialog, R.id.tv_title, title);
			setText(dialog, R.id.tv_content, message);
			// The positive button is tv_leftbutton and the negative one tv_rightbutton. Each
			// passes its DialogInterface constant to its listener as which.
			bind(dialog, R.id.tv_leftbutton, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			bind(dialog, R.id.tv_rightbutton, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		private void setText(CustomDialog dialog, int id, String text) {
			TextView tv = (TextView) dialog.findViewById(id);
			tv.setText(text);
			// Only null hides a view; an empty string leaves it visible.
			tv.setVisibility(text == null ? View.GONE : View.VISIBLE);
		}

		private void bind(final CustomDialog dialog, int id, String text, final DialogInterface.OnClickListener listener,
				final int which) {
			// A button whose text is null is hidden but still gets the click handler.
			setText(dialog, id, text);
			dialog.findViewById(id).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When a listener is set, the click does not dismiss the dialog, so the
					// listener has to dismiss it itself.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
