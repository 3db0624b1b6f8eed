package com.zalneren.chuanyue.huanxin.util;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.zalneren.chuanyue.bean.CyResponse;
import com.zalneren.chuanyue.common.AsyncHttpHelper;
import com.zalneren.chuanyue.common.URLConstants;
import com.zalneren.chuanyue.huanxin.bean.ChatHistory;
import com.zalneren.chuanyue.utils.JsonUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class ChatUserUtil {
	
	/**
	 * Requests the member list of a group; the returned map, new for each call, is filled
	 * asynchronously with that group's members.
	 * @param groupid 群组id
	 */
	public static Map<String,ChatHistory> getGroupChatHsitory(String groupid){
		final Map<String,ChatHistory> map = new HashMap<String, ChatHistory>();
		RequestParams params = new RequestParams();
		
		params.put("groupid", groupid);
		
		
		AsyncHttpHelper.httpPost(URLConstants.URL_MEMBER_CHATHISTORY, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				
				Type type = new TypeToken<CyResponse<ChatHistory[]>>(){}.getType();
				CyResponse<ChatHistory[]> cyResponse = JsonUtils.json2bean(responseBody, type);

				// Only code 1 changes the map. Other codes, unparsable bodies and request failures
				// leave it as it was.
				if(cyResponse != null && cyResponse.getCode() == URLConstants.REQUEST_OK_CODE){
					ChatHistory[] chatHistorys = cyResponse.getData();
					for(ChatHistory chatHistory : chatHistorys){
						// A userid seen again replaces the earlier entry.
						map.put(chatHistory.getUserid(), chatHistory);
						Log.i("MyHuanXin", "chatHistory = "+chatHistory.toString());
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}
		});
		
		
		
		// Returns before the response arrives: the map is empty here and fills in later on the
		// callback.
		return map;
	}
	
}
