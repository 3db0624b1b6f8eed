/*
 * Its startApp override only starts BackendServer with the key store. The test builds whatever
 * activity the package manager names as launcher and makes it visible so its window is laid out.
 * It then idles the main looper in 50 ms steps for three seconds, so late results show, before
 * reading the texts and drawing the decor view into a bitmap of its size.
 */
package com.zalneren.chuanyue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import backend.BackendServer;

/**
 * The start command (README): brings up the backend replacement, launches the manifest's launcher
 * activity, prints the texts on screen and writes target/screen.png. Not part of the test suite.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Override
	public void startApp() throws Exception {
		BackendServer.start("stubs/net/server.p12");
	}

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The cast is unchecked because the class is loaded by the name in the launch intent.
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(cls, launch).setup().visible().get();
		long until = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < until) {
			Thread.sleep(50);
			idle();
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + cls.getName() + " shows:");
		for (String text : texts(root)) {
			System.out.println("  " + text);
		}
		// The bitmap takes the root's laid-out size; createBitmap throws if either side is zero.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== screen written to " + png.getAbsolutePath());
	}
}
