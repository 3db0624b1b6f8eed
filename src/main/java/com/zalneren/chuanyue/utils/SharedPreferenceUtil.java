/*
 * Wraps one private SharedPreferences file, named by the caller, that holds the user's session,
 * profile, current role and counters. Each setter writes one key and commits at once. Getters
 * return a per-key default when the key is absent. logout and setRole each write several keys in a
 * single commit. The session id and username default to "未登录", which LoginUtil.checkLogin treats
 * as logged out.
 */
package com.zalneren.chuanyue.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalneren.chuanyue.application.AppApplication;
import com.zalneren.chuanyue.bean.Role;
import com.zalneren.chuanyue.common.LogHelper;

public class SharedPreferenceUtil {
	/**
	 * Both fields stay null if opening the preferences throws, because the constructor only prints
	 * the exception.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
     
    public SharedPreferenceUtil(Context context,String name){
    	try{
    		 if(context != null){
        		 // A null context falls back to the application context from AppApplication, so
        		 // the same named file is opened either way.
        		 sp = context.getSharedPreferences(name,Context.MODE_PRIVATE);
            }else{
            	 sp = AppApplication.getApp().getSharedPreferences(name, Context.MODE_PRIVATE);
            }    
            // One editor is kept for the object's lifetime, and every setter commits through it.
            editor = sp.edit();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
        
    }
    
    /**
     * 首次启动app
     * @param isFirstIn
     */
    public void setIsFirstIn(boolean isFirstIn) {
        editor.putBoolean("isFirstIn",isFirstIn);
        // commit writes synchronously on the calling thread, and its boolean result is not
        // checked.
        editor.commit();
    }
    
    /**
     * 首次启动app
     * @return
     */
    public boolean getIsFirstIn(){
        // Defaults to true, so the app reports a first launch until setIsFirstIn(false) has been
        // stored.
        return sp.getBoolean("isFirstIn", true);
    }
    
	public void setSession_id(String session_id) {
		editor.putString("session_id",session_id);
        editor.commit();
	}

	public String getSession_id() {
		return sp.getString("session_id","未登录");
	}
	
	public void setUserlogo(String userlogo) {
		editor.putString("userlogo",userlogo);
        editor.commit();
	}

	public String getUserlogo() {
		return sp.getString("userlogo","");
	}
	
	public void setUsername(String username) {
		editor.putString("username",username);
        editor.commit();
	}

	public String getUsername() {
		return sp.getString("username","未登录");
	}
	
	//添加密码保存
	public void setPassward(String passward) {
		editor.putString("passward",passward);
        editor.commit();
	}

	public String getPassward() {
		// Falls back to a fixed default string when no password was saved, and LoginUtil.loginHX
		// sends whatever this returns.
		return sp.getString("passward","123456");
	}
	
	public void setRolelogo(String rolelogo) {
		editor.putString("rolelogo",rolelogo);
        editor.commit();
	}

	public String getRolelogo() {
		return sp.getString("rolelogo","");
	}
	
	public void setRolename(String rolename) {
		editor.putString("rolename",rolename);
        editor.commit();
	}

	public String getRolename() {
		return sp.getString("rolename","");
	}
	
	public void setRoleid(String roleid) {
		editor.putString("roleid",roleid);
        editor.commit();
	}

	public String getRoleid() {
		return sp.getString("roleid","");
	}
	
	public void setTopic(String topic) {
		editor.putString("topic",topic);
        editor.commit();
	}

	public String getTopic() {
		return sp.getString("topic","");
	}
	
	public void setSign(String sign) {
		// The sign value is written to the debug log before it is stored.
		LogHelper.d("LoginActivity", "sign = "+sign);
		editor.putString("sign",sign);
        editor.commit();
	}

	public String getSign() {
		return sp.getString("sign","未设置");
	}
	
	public void setUserpoint(String userpoint) {
		editor.putString("userpoint",userpoint);
        editor.commit();
	}

	public String getUserpoint() {
		return sp.getString("userpoint","");
	}
	
	public void setBirthday(String birthday) {
		editor.putString("birthday",birthday);
        editor.commit();
	}

	public String getBirthday() {
		// checkNullTo0 turns a stored empty string into "0", while an absent key still gives
		// "未设置".
		return checkNullTo0(sp.getString("birthday","未设置"));
	}
	
	public void setUserlevel(String userlevel) {
		editor.putString("userlevel",userlevel);
        editor.commit();
	}

	public String getUserlevel() {
		// An absent key and a stored empty string both give "0".
		return checkNullTo0(sp.getString("userlevel","0"));
	}
	
	public void setUserphone(String userphone) {
		editor.putString("userphone",userphone);
        editor.commit();
	}

	public String getUserphone() {
		return sp.getString("userphone","");
	}
	
	public void setGroupcount(String groupcount) {
		editor.putString("groupcount",groupcount);
        editor.commit();
	}

	public String getGroupcount() {
		return checkNullTo0(sp.getString("groupcount","0"));
	}
	
	public void setWeibocount(String weibocount) {
		editor.putString("weibocount",weibocount);
        editor.commit();
	}

	public String getWeibocount() {
		return checkNullTo0(sp.getString("weibocount","0"));
	}
	
	public void setUseremail(String useremail) {
		editor.putString("useremail",useremail);
        editor.commit();
	}

	public String getUseremail() {
		return sp.getString("useremail","");
	}
	
	public void setUsergender(String usergender) {
		editor.putString("usergender",usergender);
        editor.commit();
	}

	public String getUsergender() {
		return sp.getString("usergender","");
	}
	
	public void setIscurrent(String iscurrent) {
		editor.putString("iscurrent",iscurrent);
        editor.commit();
	}

	public String getIscurrent() {
		return sp.getString("iscurrent","");
	}
	
	public void setIs3(int is3) {
		editor.putInt("is3",is3);
        editor.commit();
	}

	public int getIs3() {
		// Defaults to 0 when never set, while logout stores 3.
		return sp.getInt("is3",0);
	}
	
	/**
	 * 设置入群申请的数量
	 * @param unreadcount
	 */
	public void setApplyGroupUnReadCount(int unreadcount) {
		editor.putInt("applygroupunreadcount",unreadcount);
        editor.commit();
	}

	/**
	 * 获取入群申请的数量
	 */
	public int getApplyGroupUnReadCount() {
		return sp.getInt("applygroupunreadcount",0);
	}
	
	public void logout(){
		// Most fields are reset to the same values their getters return for an absent key. The
		// exceptions are usergender ("0" instead of ""), sign ("" instead of "未设置") and is3 (3
		// instead of 0). The password, birthday, userpoint, useremail, isFirstIn and the
		// apply-group count are left unchanged.
		editor.putString("session_id","未登录");
		editor.putString("userlogo","");
		editor.putString("username","未登录");
		editor.putString("usergender","0");
		editor.putString("userphone","");
		editor.putInt("is3",3);
		editor.putString("rolename","");
		editor.putString("iscurrent","");
		editor.putString("topic","");
		editor.putString("sign","");
		editor.putString("rolelogo","");
		editor.putString("roleid","");
		// createdate has no getter in this class and is written only here and in setRole.
		editor.putString("createdate","");
		editor.putString("weibocount","0");
		editor.putString("groupcount","0");
		editor.putString("userlevel","0");
        editor.commit();
	}
	
	public void setRole(Role role) {
		// All seven role fields are stored in one commit, so readers never see part of a role
		// change.
		editor.putString("rolename",role.getRolename());
		editor.putString("iscurrent",role.getIscurrent());
		editor.putString("sign",role.getSign());
		editor.putString("topic",role.getTopic());
		editor.putString("rolelogo",role.getRolelogo());
		editor.putString("roleid",role.getRoleid());
		editor.putString("createdate",role.getCreatedate());
        editor.commit();
	}
	
	private String checkNullTo0(String text){
		// text comes from getString with a non-null default. For example, "" becomes "0" and "12"
		// is returned as is.
		if(text.isEmpty()){
			return "0";
		}
		return text;
	}
}
