/*
 * Wraps View.postOnAnimation, available from API 16, to run r on the next animation frame.
 */
package com.zalneren.chuanyue.huanxin.widget.photoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
    public static void postOnAnimation(final View view, final Runnable r) {
        view.postOnAnimation(r);
    }
}
