/*
 * Checks that the main activity records itself in MainActivity.mainActivity and holds three
 * fragments tagged Square, MY and MESSAGE, showing only the Square at start; button2 then shows
 * the message tab and button3 the My tab.
 */
package com.zalneren.chuanyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.support.v4.app.Fragment;

import com.zalneren.chuanyue.activity.MainActivity;
import com.zalneren.chuanyue.fragment.HomeFragment;
import com.zalneren.chuanyue.fragment.MessageFragment;
import com.zalneren.chuanyue.fragment.MyFragment;

public class StartTest extends AppTestBase {

	@Test
	public void mainShowsTheSquareAndSwitchesTabs() {
		assertEquals(main, MainActivity.mainActivity);
		Fragment square = main.getSupportFragmentManager().findFragmentByTag("Square");
		Fragment my = main.getSupportFragmentManager().findFragmentByTag("MY");
		Fragment message = main.getSupportFragmentManager().findFragmentByTag("MESSAGE");
		assertTrue(square instanceof HomeFragment && my instanceof MyFragment && message instanceof MessageFragment);
		assertTrue(square.isVisible() && !message.isVisible() && !my.isVisible());

		click(main, android.R.id.button2);
		assertTrue(message.isVisible() && !square.isVisible());
		click(main, android.R.id.button3);
		assertTrue(my.isVisible() && !message.isVisible());
	}
}
