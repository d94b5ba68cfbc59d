/*
 * Stand-in for the ad SDK's PlayHavenView, which no registry serves: a plain FrameLayout that can
 * hold a LockView, with just the two members that LockView calls.
 */
package com.playhaven.android.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class PlayHavenView extends FrameLayout {

	public PlayHavenView(Context context) {
		super(context);
	}

	public void hideLock(LockView lock) {
		lock.setVisibility(View.GONE);
	}

	public void deactivateLock(LockView lock) {
		removeView(lock);
	}
}
