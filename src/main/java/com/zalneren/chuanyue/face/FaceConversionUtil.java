package com.zalneren.chuanyue.face;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.zalneren.chuanyue.common.LogHelper;

/**
 * Shows face codes such as [微笑] as their pictures. The codes and their drawables are listed in
 * the asset "face_list", a line "code,drawable" each.
 */
public class FaceConversionUtil {
	private static final Pattern FACE = Pattern.compile("\\[[^\\[\\]]+\\]");
	private static FaceConversionUtil instance;
	private Map<String, String> faces;

	public static synchronized FaceConversionUtil getInstace() {
		if (instance == null) {
			instance = new FaceConversionUtil();
		}
		return instance;
	}

	public SpannableString getExpressionString(Context context, String text) {
		SpannableString spannable = new SpannableString(text);
		Matcher m = FACE.matcher(text);
		while (m.find()) {
			String name = faces(context).get(m.group());
			int id = name == null ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
			if (id != 0) {
				Drawable drawable = context.getResources().getDrawable(id);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				spannable.setSpan(new ImageSpan(drawable), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	private synchronized Map<String, String> faces(Context context) {
		if (faces == null) {
			faces = new HashMap<String, String>();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("face_list"),
						"UTF-8"));
				for (String line; (line = reader.readLine()) != null;) {
					String[] parts = line.split(",");
					if (parts.length == 2) {
						faces.put(parts[0].trim(), parts[1].trim());
					}
				}
				reader.close();
			} catch (Exception e) {
				LogHelper.d("FaceConversionUtil", "no face list: " + e);
			}
		}
		return faces;
	}
}
