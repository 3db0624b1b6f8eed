/*
 * Static helpers that read the stored session id through SharedPreferenceUtil, wrap a group name
 * and id in a group tag, and attach a "no more" footer view to a ListView.
 */
package com.zalneren.chuanyue.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneren.chuanyue.R;
import com.zalneren.chuanyue.common.Consts;

public class ChuanYueUtil {
	
//	获得session id
	public  static String getSessionId(Context mContext){
		// Opens the Consts.SPFILE preferences on every call and returns "未登录" when no session id
		// has been stored.
		SharedPreferenceUtil sp = new SharedPreferenceUtil(mContext, Consts.SPFILE);
		return sp.getSession_id();
	}
	//超链接
	public static String getHtmlText(String groupname,String groupid) {
		// For groupid "7" and groupname "Fans" this yields <group id=7>Fans</group>, with the id
		// inserted without quotes.
		String href = "<group id="+groupid+">"+groupname+"</group>";
		return href;
	}

    /**
     * 获取footerview
     * @param mContext
     * @param lv
     * @param text 提示字符串,为null则只添加footerview,不设置显示文字
     * @return
     */
    public static View addListViewFooterView(Activity mContext, ListView lv, String text){
    	View footerView = mContext.getLayoutInflater().inflate(R.layout.footer_view_nomore, null);
    	if(text!=null&&!text.isEmpty()){
    		TextView tv_msg = (TextView) footerView.findViewById(R.id.tv_text);
    		tv_msg.setText(text);
    	}
    	
    	if(lv != null){
			removeListViewFooterView(lv, footerView);
			// The footer is added with no data object and as not selectable, so taps on it are not
			// handled as list item clicks.
			lv.addFooterView(footerView, null, false);
		}
    	
    	return footerView;
    }
    
    /**
     * 移除footerview
     * @param lv
     * @param footerView
     */
    public static void removeListViewFooterView(ListView lv, View footerView){
    	// Nothing is removed when the list has no footers or when either argument is null.
    	if(lv!=null&&lv.getFooterViewsCount()>0 && footerView!=null){
    		lv.removeFooterView(footerView);
		}
    }
	
}
