/*
 * Gives each screen a shared startup order, a title bar and a no-network banner. onCreate calls
 * setContentLayout, locks portrait, tints the status bar, then calls initView and setListener, so
 * subclasses must set their layout in setContentLayout before any view lookup. A NetState receiver
 * shows or hides tv_noNet on connectivity changes, and onDestroy unregisters it.
 */
package com.zalneren.chuanyue.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalneren.chuanyue.R;
import com.zalneren.chuanyue.utils.SystemBarTintManager;

/**
 * 顶部有返回 有title时的homeactivity
 * 
 */
@SuppressLint("NewApi")
public abstract class BaseActivity extends Activity implements View.OnClickListener {
	private Button btn_right;
	private TextView back;
	private TextView title;
	/**
	 * Set in onCreate; subclasses use it as their Context for adapters, helpers and requests.
	 */
	public Context mContext = null;
	private NetState netreceiver;
	private TextView tv_noNet;
	private boolean flag = true;
    private BaseActivity activity;
	/**
	 * Becomes true in onDestroy, so asynchronous callbacks can check whether the screen is gone.
	 */
	public boolean isDestoryed;
	public SystemBarTintManager tintManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
        activity = this;
		isDestoryed = false;
		setContentLayout();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 锁定竖屏
		if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
		}

		tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.title_bar_default_bg);
        tintManager.setStatusBarDarkMode(true, this);//设置状态栏文字为黑色字体
		// A setup exception is printed and swallowed, so the activity still opens and registers
		// its receiver.
		try {
			initView();
			setListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Looked up after initView because the banner lives in the subclass layout; a layout
		// without it leaves this null, which the receiver tolerates.
		tv_noNet = (TextView) this.findViewById(R.id.tv_noNet);
		netreceiver = new NetState();
		IntentFilter netfilter = new IntentFilter();
		netfilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		this.registerReceiver(netreceiver, netfilter);
		// Runs the receiver once by hand to set the banner's initial state; onReceive never reads
		// its intent, so null is accepted.
		netreceiver.onReceive(this, null);
	}

    public void setStatusBarColor(int colorResId) {
        tintManager.setStatusBarTintResource(colorResId);
        tintManager.setStatusBarDarkMode(true, this);//设置状态栏文字为黑色字体
    }

    /**
     * 设置状态栏透明
     *
     * @param on
     */
	@TargetApi(19)
    private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// Sets or clears only the translucent-status bit and keeps the other window flags.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

    public abstract void setContentLayout();

    public abstract void initView() throws Exception;

    public abstract void setListener() throws Exception;

    /**
     * Expects back, title and btn_right in the layout. If back is missing, the exception is
     * printed and the back listener is never attached.
     */
    public void initTitleBar() {
		try {
			back = (TextView) findViewById(R.id.back);
			title = (TextView) findViewById(R.id.title);
			btn_right = (Button) findViewById(R.id.btn_right);
			back.setVisibility(View.VISIBLE);
			setRightButtonVisible(false);
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					back();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public void initTitleBarWithTitle(String title) {
		initTitleBar();
		setTitle(title);
	}

    /**
     * Overloads Activity.setTitle(CharSequence) for String arguments. If called before
     * initTitleBar, title is null and the exception is only printed.
     */
    public void setTitle(String title) {
		try {
			this.title.setText(title);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setRightButton(String title) {
		try {
			btn_right.setText(title);
			btn_right.setVisibility(View.VISIBLE);
			// Right-button clicks go to the subclass's onClick, which can match R.id.btn_right.
			btn_right.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setRightButtonVisible(boolean flag) {
		try {
			if (flag) {
				btn_right.setVisibility(View.VISIBLE);
				btn_right.setOnClickListener(this);
			} else {
				btn_right.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean back() {

		finish();
		return true;
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		if (netreceiver != null) {
			unregisterReceiver(netreceiver);
		}
		this.isDestoryed = true;
	}

	class NetState extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				ConnectivityManager manager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo gprs = manager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifi = manager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// If the banner was not found earlier, looks it up again and re-arms flag so that
				// a click listener gets attached.
				if (tv_noNet == null) {
					tv_noNet = (TextView) findViewById(R.id.tv_noNet);
					flag = true;
				}
				if (tv_noNet != null && flag) {
					// Tapping opens wireless settings, clears flag so this instance stops
					// re-attaching the listener, and recreates the activity.
					tv_noNet.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent wifiSettingsIntent = new Intent(
									android.provider.Settings.ACTION_WIRELESS_SETTINGS);
							startActivity(wifiSettingsIntent);
							flag = false;
                            activity.recreate();
						}
					});
				}
				// 设备可能没有移动网络或 WiFi，对应的 NetworkInfo 为 null
				if ((gprs == null || !gprs.isConnected())
						&& (wifi == null || !wifi.isConnected())) {

					if (tv_noNet != null) {
						tv_noNet.setVisibility(View.VISIBLE);
					}
				} else {
					// Any connected network hides the banner; for example, a connected wifi with
					// no mobile interface (gprs null) takes this branch.
					if (tv_noNet != null) {

						tv_noNet.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
