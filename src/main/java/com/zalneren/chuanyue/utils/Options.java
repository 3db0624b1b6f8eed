package com.zalneren.chuanyue.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalneren.chuanyue.R;

/**
 * Image loader display options shared by the lists and headers.
 */
public class Options {
	private Options() {
	}

	public static DisplayImageOptions getListOptions() {
		return getCustomOptions(R.drawable.pic_loading_bg, 0);
	}

	public static DisplayImageOptions getRoundListOptions() {
		return getCustomOptions(R.drawable.user_auto_logo, 20);
	}

	/**
	 * @param drawableRes shown while loading, for an empty URL and on failure
	 * @param cornerRadius rounded corners in pixels, 0 for none
	 */
	public static DisplayImageOptions getCustomOptions(int drawableRes, int cornerRadius) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().showImageOnLoading(drawableRes)
				.showImageForEmptyUri(drawableRes).showImageOnFail(drawableRes).cacheInMemory(true).cacheOnDisk(true);
		if (cornerRadius > 0) {
			builder.displayer(new RoundedBitmapDisplayer(cornerRadius));
		}
		return builder.build();
	}
}
