package com.zalneren.chuanyue.activity;

import java.util.ArrayList;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalneren.chuanyue.R;
import com.zalneren.chuanyue.utils.Options;

/**
 * Shows a post's picture full screen; the "images" extra holds its URL.
 */
public class SpaceImageDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_big_image);
		@SuppressWarnings("unchecked")
		ArrayList<String> images = (ArrayList<String>) getIntent().getSerializableExtra("images");
		final View progress = findViewById(R.id.pb_load_local);
		ImageView image = (ImageView) findViewById(R.id.image);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String url = images == null || images.isEmpty() ? null : images.get(0);
		ImageLoader.getInstance().displayImage(url, image, Options.getListOptions(), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				progress.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				progress.setVisibility(View.GONE);
			}
		});
	}
}
