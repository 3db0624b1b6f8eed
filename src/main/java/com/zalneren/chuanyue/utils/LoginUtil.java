/*
 * Logs the user into the Easemob chat service with the stored password, and decides whether the
 * app is logged in by comparing the stored session id with its logged-out default. When that check
 * fails, checkLoginAndIntent opens LoginActivity.
 */
package com.zalneren.chuanyue.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.zalneren.chuanyue.application.AppApplication;
import com.zalneren.chuanyue.common.Consts;
import com.zalneren.chuanyue.common.LogHelper;
import com.zalneren.chuanyue.thirdpartylogin.LoginActivity;

public class LoginUtil {
	private final static String TAG = "login";
	/**
	 * 登陆环信
	 * @param username
	 */
	public static void  loginHX(String username){
		Log.i(TAG, "ccccccccccccccccccccccccc");	
		SharedPreferenceUtil sp = new SharedPreferenceUtil(AppApplication.getApp(), Consts.SPFILE);
		Log.i(TAG, "username= "+username);
		// Login is asynchronous, so this method returns before the callback runs. The password
		// comes from preferences and falls back to SharedPreferenceUtil's default when none was
		// saved.
		EMChatManager.getInstance().login(username, sp.getPassward(), new EMCallBack() {//回调
			@Override
			public void onSuccess() {
					// Groups and conversations are loaded only after a successful login, and then
					// the chat nickname is set from the stored username.
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					EMChatManager.getInstance().updateCurrentUserNick(sp.getUsername());
					Log.i(TAG, "hx login success");
					
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, final String message) {
				// Errors are only logged, so callers get no notice that the chat login failed.
				Log.i(TAG, "code = "+code+";message = "+message);
				Log.i(TAG, username);		
			}
		});
		
	}
	
	public static boolean checkLogin(Context mContext) {
		
		// The session id reads "未登录" both when it was never saved and after
		// SharedPreferenceUtil.logout, so either case counts as logged out.
		return (!(ChuanYueUtil.getSessionId(mContext).equals("未登录")));
		
	}
	
	public static boolean checkLoginAndIntent(Context mContext){//检验帐号是否登录，没登录则跳转登录界面
		if(!checkLogin(mContext)){
			Intent it= new Intent();
			//跳转登录界面
			it.setClass(mContext, LoginActivity.class);
			mContext.startActivity(it);
			// Returns false after starting the login screen, so the caller knows the user was not
			// logged in.
			return false;
		}else{
			return true;
		}
		
	}
	
	public static void logoutHX(){
		EMChatManager.getInstance().logout(new EMCallBack() {//回调
			@Override
			public void onSuccess() {
				LogHelper.d("MyHuanXin", "----logoutHX---success---");
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, final String message) {
				
			}
		});
		
	}

}
