/*
 * Password-change screen: the confirm tap checks three trimmed fields, and the network is reached
 * only with a non-empty old password and two matching, non-empty new entries. submitRetPwd then
 * posts the session id with MD5 digests of both passwords. Its response handler turns the reply
 * into a tip: success, the server's own detail text, or a failure message when the reply can't be
 * parsed or the request fails.
 */
package com.zalneren.chuanyue.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalneren.chuanyue.R;
import com.zalneren.chuanyue.common.AsyncHttpHelper;
import com.zalneren.chuanyue.common.LoadingAsyncHttpResponseHandler;
import com.zalneren.chuanyue.common.ShowTipHelper;
import com.zalneren.chuanyue.common.URLConstants;
import com.zalneren.chuanyue.utils.ChuanYueUtil;
import com.zalneren.chuanyue.utils.MD5Kit;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 修改密码页面
 */
public class ResetpwdActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Old password, new password and its confirmation, read only when the confirm view is tapped.
     */
    private EditText et_oldpsw, et_newpsw, et_newpsw2;

    private TextView tv_confirm;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_change_password);
    }

    @Override
    public void initView() {
        super.initTitleBarWithTitle("修改密码");
        et_oldpsw = (EditText) findViewById(R.id.et_oldpsw);
        et_newpsw = (EditText) findViewById(R.id.et_newpsw);
        et_newpsw2 = (EditText) findViewById(R.id.et_newpsw2);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
    }

    @Override
    public void setListener() {
        tv_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                changePwd();
                break;
            default:
                break;
        }
    }

    /**
     * The checks run in order, so only the first problem is shown: an empty old password is
     * reported before empty or mismatched new ones. Every field is trimmed first, so "abc " and "
     * abc" both count as "abc", and a field of only spaces counts as empty.
     */
    private void changePwd() {
        String oldPwd = et_oldpsw.getText().toString().trim();
        String password1 = et_newpsw.getText().toString().trim();
        String password2 = et_newpsw2.getText().toString().trim();

        if (TextUtils.isEmpty(oldPwd)) {
            ShowTipHelper.show("原始密码不能为空");
        } else if (TextUtils.isEmpty(password1) || TextUtils.isEmpty(password2)) {
            ShowTipHelper.show("密码不能为空");
        } else {
            // The comparison is exact and case-sensitive, so "abc" against "ABC" ends in the
            // mismatch tip.
            if (password1.equals(password2)) {
                submitRetPwd(oldPwd, password1);
            } else
                ShowTipHelper.show("输入密码不一致");
        }
    }


    /**
     * Both passwords are sent as MD5Kit.md5 digests, not as typed. The method returns true as soon
     * as the post is queued, before any reply, so the result says nothing about whether the change
     * worked.
     */
    public boolean submitRetPwd(String oldPwd, String password1) {
        RequestParams pm = new RequestParams();
        pm.put("session_id", ChuanYueUtil.getSessionId(mContext));
        pm.put("pwd_old", MD5Kit.md5(oldPwd));
        pm.put("pwd_new", MD5Kit.md5(password1));

        AsyncHttpHelper.httpPost(URLConstants.URL_RESET_PWD, pm, new LoadingAsyncHttpResponseHandler(mContext) {
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

                try {
                    // The body is decoded as a String and parsed as one JSON object; malformed
                    // JSON falls into the catch below. optInt and optString give 0 and an empty
                    // string for missing keys, so a reply without "code" counts as a failure
                    // unless REQUEST_OK_CODE is 0.
                    JSONObject jsonObject = new JSONObject(new String(arg2));
                    int code = jsonObject.optInt("code");
                    String detail = jsonObject.optString("detail");

                    if (code == URLConstants.REQUEST_OK_CODE) {
                        ShowTipHelper.show("修改成功");
                    } else {
                        ShowTipHelper.show(detail);
                    }

                } catch (Exception e) {
                    ShowTipHelper.show("修改失败");
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                // The progress message is set before the parent's start handling runs.
                super.setProgressMessage();
                super.onStart();
            }


            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                // The parent's failure handling runs first, then the network-failure tip is shown.
                super.onFailure(arg0, arg1, arg2, arg3);
                ShowTipHelper.show("网络请求失败");
            }
        });
        return true;
    }

}
