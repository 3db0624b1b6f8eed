/*
 * Settings screen whose password row is enabled only when the stored session id is not the "未登录"
 * marker. Taps are routed by view id to the password-change screen, an update check that needs a
 * network connection, the one-field editor reused for feedback, or a logout confirmation.
 * Confirming logout clears the QQ authorization and greys the account rows. It then clears the
 * stored login and the chat login, replaces any running MainActivity with a new one and closes
 * this screen.
 */
package com.zalneren.chuanyue.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.zalneren.chuanyue.R;
import com.zalneren.chuanyue.common.Consts;
import com.zalneren.chuanyue.common.ShowTipHelper;
import com.zalneren.chuanyue.utils.LoginUtil;
import com.zalneren.chuanyue.utils.SharedPreferenceUtil;
import com.zalneren.chuanyue.utils.Utils;
import com.zalneren.chuanyue.view.CustomDialog;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 设置页面,当用户选择退出时关闭当前activity
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private TextView title, back;
    private SharedPreferenceUtil sp;
    private RelativeLayout setting_pwd, setting_about, setting_update, setting_suggestion;
    private TextView exit;
    protected static HttpClient httpClient = new DefaultHttpClient();
    private TextView setting_pwd_tv, setting_id_tv, tv_version;
    private ImageView setting_pwd_iv, setting_id_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Preferences in the file named by Consts.SPFILE, read here for the session id and cleared
        // on logout.
        sp = new SharedPreferenceUtil(this, Consts.SPFILE);
        initview();
    }

    private void initview() {
        title = (TextView) findViewById(R.id.title);
        back = (TextView) findViewById(R.id.back);
        findViewById(R.id.btn_right).setVisibility(View.GONE);
        title.setText("设置");

        setting_pwd = (RelativeLayout) findViewById(R.id.setting_pwd);
        setting_id_tv = (TextView) findViewById(R.id.setting_id_tv);
        setting_id_iv = (ImageView) findViewById(R.id.setting_id_iv);
        setting_pwd_tv = (TextView) findViewById(R.id.setting_pwd_tv);
        setting_pwd_iv = (ImageView) findViewById(R.id.setting_pwd_iv);
        tv_version = (TextView) findViewById(R.id.tv_version);
        // The version label is filled once, from Utils.getVersionName.
        tv_version.setText("当前版本 :" + Utils.getVersionName(getBaseContext()));

        setting_about = (RelativeLayout) findViewById(R.id.setting_about);
        setting_update = (RelativeLayout) findViewById(R.id.setting_update);
        setting_suggestion = (RelativeLayout) findViewById(R.id.setting_suggestion);
        exit = (TextView) findViewById(R.id.exit);

        //判断如果未登录屏蔽修改密码按钮
        if (!sp.getSession_id().equals("未登录")) {
            // Logged in: the password row gets a listener and opens ResetpwdActivity.
            setting_pwd.setClickable(true);
            setting_pwd.setOnClickListener(this);
        } else {
            // Not logged in: no listener is attached. #44000000 is black at alpha 0x44 (68 of 255,
            // about 27% opacity), which dims the rows, and their arrows are hidden.
            setting_id_tv.setTextColor(Color.parseColor("#44000000"));
            setting_id_iv.setVisibility(View.INVISIBLE);

            setting_pwd_tv.setTextColor(Color.parseColor("#44000000"));
            setting_pwd_iv.setVisibility(View.INVISIBLE);
        }

        setting_about.setOnClickListener(this);
        setting_update.setOnClickListener(this);
        setting_suggestion.setOnClickListener(this);
        back.setOnClickListener(this);
        exit.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.setting_pwd: {
                Intent intent = new Intent(this, ResetpwdActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.setting_update:
                // The update check starts only when a network connection exists; otherwise only a
                // toast is shown.
                if (Utils.isNetConnected(this)) {
                    UmengUpdateAgent.update(this);
                    // Status 1 is the only reply that gets a tip from this listener; other
                    // statuses produce none here.
                    UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

                        @Override
                        public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                            // 1: 没有可用更新
                            if (updateStatus == 1) {
                                ShowTipHelper.show("你当前已经是最新版本了。");
                            }
                        }
                    });
                } else {
                    Toast.makeText(this, "没有网络,请稍后再试!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.setting_suggestion: {
                Intent intent = new Intent(this, SetInfoActivity.class);
                intent.putExtra("name", "意见");
                intent.putExtra("content", "");
                // Feedback reuses SetInfoActivity with the label "意见", empty starting text and
                // request code 0; the entered text comes back as the "text" extra.
                startActivityForResult(intent, 0);
            }
            break;
            case R.id.exit:
                showOKDialog();

                break;
            default:
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showOKDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("是否退出账号");
        builder.setTitle("温馨提示");
        // The "退出" confirm is wired as the negative button and "取消" as the positive one.
        builder.setNegativeButton("退出", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The QQ sign-out runs inside a try whose exceptions are ignored, so a failure
                    // there still lets the local logout below go on.
                    Platform qq = ShareSDK.getPlatform(SettingActivity.this, QQ.NAME);
                    qq.SSOSetting(true);
                    qq.removeAccount(true);
                    ShareSDK.removeCookieOnAuthorize(true);

                } catch (Exception e) {
                }

                dialog.dismiss();
                // The rows are dimmed the same way as in initview's logged-out branch, and
                // setting_pwd stops taking clicks.
                setting_pwd.setClickable(false);

                setting_id_tv.setTextColor(Color.parseColor("#44000000"));
                setting_id_iv.setVisibility(View.INVISIBLE);

                setting_pwd_tv.setTextColor(Color.parseColor("#44000000"));
                setting_pwd_iv.setVisibility(View.INVISIBLE);

                // The stored login is cleared first, then the chat login, before any navigation.
                sp.logout();
                // 退出登录到环信
                LoginUtil.logoutHX();
                // MainActivity exposes its running instance through a static field. Finishing that
                // instance and starting a new one brings the app back to a freshly created
                // MainActivity.
                if (MainActivity.mainActivity != null) {
                    MainActivity.mainActivity.finish();
                }
                Intent intent = new Intent(SettingActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("取消", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Left empty: this screen builds its layout and listeners in onCreate and initview instead.
     */
    @Override
    public void setContentLayout() {
    }

    @Override
    public void initView() {
    }

    @Override
    public void setListener() {
    }
}
