/*
 * Stand-in for the update-check service: see UmengUpdateAgent.
 */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse response);
}
