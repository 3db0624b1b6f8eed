package com.zalneren.chuanyue.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zalneren.chuanyue.fragment.AddWeidoFragment;

/**
 * The new-post screen; AddWeidoFragment is its content.
 */
public class AddWeidoActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new AddWeidoFragment(), "AddWeido").commit();
		}
	}
}
