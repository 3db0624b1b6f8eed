package com.zalneren.chuanyue.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zalneren.chuanyue.activity.GroupDetailActivity;

/**
 * Turns &lt;group id=ID&gt;NAME&lt;/group&gt; into a link that opens that group's detail screen.
 */
public class GroupTagHandler implements Html.TagHandler {
	private int start;
	private String groupid;

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if (!"group".equalsIgnoreCase(tag)) {
			return;
		}
		if (opening) {
			start = output.length();
			groupid = attribute(xmlReader, "id");
		} else if (groupid != null && output.length() > start) {
			final String id = groupid;
			final String name = output.subSequence(start, output.length()).toString();
			output.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(widget.getContext(), GroupDetailActivity.class);
					intent.putExtra("groupid", id);
					intent.putExtra("groupname", name);
					widget.getContext().startActivity(intent);
				}
			}, start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * The text as HTML in which only the group links are markup; everything else shows as written.
	 */
	public static String escape(String text) {
		return TextUtils.htmlEncode(text).replaceAll("&lt;group id=(\\w+)&gt;(.*?)&lt;/group&gt;",
				"<group id=$1>$2</group>");
	}

	/**
	 * Html gives a tag handler no attributes; they are read from the element the HTML parser is opening.
	 */
	private static String attribute(XMLReader xmlReader, String name) {
		try {
			Field element = xmlReader.getClass().getDeclaredField("theNewElement");
			element.setAccessible(true);
			Object el = element.get(xmlReader);
			Method atts = el.getClass().getMethod("atts");
			return ((Attributes) atts.invoke(el)).getValue(name);
		} catch (Exception e) {
			return null;
		}
	}
}
