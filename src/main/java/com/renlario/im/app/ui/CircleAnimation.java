/*
 * Rotates an ImageView about its own centre in two ways: an instant turn to a given angle that
 * stays in place, and an endless spin that clearing the view's animation stops.
 */
package com.renlario.im.app.ui;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * Turns the pull-to-refresh circle: by the pull's distance while dragging, then round and round
 * while loading.
 */
public class CircleAnimation {

	public static void startCWAnimation(ImageView view, int fromDegrees, int toDegrees) {
		RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// A zero duration with fill-after makes the view jump to toDegrees and stay there, so
		// repeated calls can follow a changing angle.
		animation.setDuration(0);
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}

	public static void startRotateAnimation(ImageView view) {
		RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(800);
		animation.setRepeatCount(Animation.INFINITE);
		// Linear timing keeps the speed even through each 800 ms turn, so one repeat runs into the
		// next without easing.
		animation.setInterpolator(new LinearInterpolator());
		view.startAnimation(animation);
	}

	public static void stopRotateAnmiation(ImageView view) {
		view.clearAnimation();
	}
}
