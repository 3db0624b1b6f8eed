/*
 * Shows or hides the tv_noNet view according to whether the mobile or wifi network is connected.
 * The NetState receiver is registered with the activity in onCreate and run once by hand in
 * onActivityCreated, when the view exists. It is unregistered in onDestroy. Tapping the notice
 * opens the wireless settings and recreates the activity.
 */
package com.zalneren.chuanyue.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.zalneren.chuanyue.R;

public class BaseFragment extends Fragment {

    private NetState netreceiver;
    private TextView tv_noNet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        netreceiver = new NetState();
        // 注册网络监听广播
        IntentFilter netfilter = new IntentFilter();
        netfilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Registered on the hosting activity, so onDestroy must unregister it from that same
        // activity.
        getActivity().registerReceiver(netreceiver, netfilter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 判断网络是否连接，此时才有视图
        netreceiver.onReceive(getActivity(), null);
    }

    /*
     * 网络状态广播监听
     */
    class NetState extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent arg1) {
            try {
                ConnectivityManager manager =
                        (ConnectivityManager) context
                                .getSystemService(Context.CONNECTIVITY_SERVICE);
                // Indexes 0 and 1 are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI. Other network
                // types are not checked.
                NetworkInfo gprs = manager.getNetworkInfo(0);
                NetworkInfo wifi = manager.getNetworkInfo(1);
                // The view is looked up and its listener attached only once, then cached. Without
                // a view, the exception is caught below.
                if (tv_noNet == null) {
                    tv_noNet = (TextView) getView().findViewById(
                            R.id.tv_noNet);
                    tv_noNet.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Intent wifiSettingsIntent = new Intent(
                                    Settings.ACTION_WIRELESS_SETTINGS);
                            startActivity(wifiSettingsIntent);
                            // The activity is recreated so that its fragments are rebuilt and
                            // connectivity is checked again.
                            getActivity().recreate();

                        }
                    });
                }
                if ((gprs != null && gprs.isConnected()) || (wifi != null && wifi.isConnected())) {
                    if (tv_noNet != null) {
                        tv_noNet.setVisibility(View.GONE);
                    }
                } else {
                    if (tv_noNet != null) {
                        tv_noNet.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (netreceiver != null) {
            getActivity().unregisterReceiver(netreceiver);
        }
    }

}
