package com.zalneren.chuanyue.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalneren.chuanyue.common.Consts;
import com.zalneren.chuanyue.common.LogHelper;

public class ImageTools {
	private ImageTools() {
	}

	/**
	 * Loads an image into the view; a server-relative path gets the media host in front.
	 */
	public static void setImageWidthImageloader(String url, ImageView imageView, DisplayImageOptions options) {
		if (url != null && url.startsWith("/")) {
			url = "http://media.example" + url;
		}
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	public static void setImageWidthImageloader(String url, ImageView imageView, boolean round) {
		setImageWidthImageloader(url, imageView, round ? Options.getRoundListOptions() : Options.getListOptions());
	}

	/**
	 * Where a cropped picture is looked for before the crop's own returned bitmap.
	 */
	public static File getTempFile(Context context) {
		return new File(context.getCacheDir(), "crop_temp.jpg");
	}

	/**
	 * Writes the photo as Consts.LOCATIONCACHEBASEPATH + name + ".jpg", which the uploads read back.
	 */
	public static boolean savePhotoToSDCard(Bitmap photo, String name) {
		if (photo == null) {
			return false;
		}
		File dir = new File(Consts.LOCATIONCACHEBASEPATH);
		dir.mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, name + ".jpg"));
			return photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			LogHelper.d("ImageTools", "cannot save " + name + ": " + e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
