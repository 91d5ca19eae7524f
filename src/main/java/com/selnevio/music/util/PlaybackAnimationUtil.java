/*
 * Spins two views in opposite directions without end, one full turn every 18 seconds at constant
 * speed, and lets the caller pause at the current angle, resume from it, restart from zero or
 * stop. The two animators come from the two-view constructor, are built on first use in
 * startRotation after the no-argument constructor, or are rebuilt for new views by
 * startRotationOn. pause saves each animator's play time into the shared fields, and resume seeks
 * back to it. stop ends both animators and zeroes the saved times, so a later resume starts again
 * from angle 0.
 */
package com.selnevio.music.util;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class PlaybackAnimationUtil {
	/**
	 * Turns primaryView from 0 to 360 degrees, while secondaryAnimator turns secondaryView from
	 * 360 to 0, so the two views spin against each other.
	 */
	private ObjectAnimator primaryAnimator;
	private ObjectAnimator secondaryAnimator;

	/**
	 * Elapsed play time in milliseconds that pause saved and resume seeks back to; stop resets
	 * both to 0.
	 */
	private long primaryPlayTime;
	private long secondaryPlayTime;

	private View primaryView;
	private View secondaryView;

	public PlaybackAnimationUtil() {
	}

	public PlaybackAnimationUtil(View primaryView, View secondaryView) {
		this.primaryView = primaryView;
		this.secondaryView = secondaryView;

		// An 18000 ms turn with a linear interpolator gives a steady 20 degrees per second;
		// RESTART jumps from 360 back to 0, which is the same angle, so the loop shows no visible
		// jump.
		secondaryAnimator = ObjectAnimator.ofFloat(this.secondaryView, "rotation", 360, 0);
		secondaryAnimator.setDuration(18000);
		secondaryAnimator.setInterpolator(new LinearInterpolator());
		secondaryAnimator.setRepeatCount(ValueAnimator.INFINITE);
		secondaryAnimator.setRepeatMode(ValueAnimator.RESTART);

		primaryAnimator = ObjectAnimator.ofFloat(this.primaryView, "rotation", 0, 360);
		primaryAnimator.setDuration(18000);
		primaryAnimator.setInterpolator(new LinearInterpolator());
		primaryAnimator.setRepeatCount(ValueAnimator.INFINITE);
		primaryAnimator.setRepeatMode(ValueAnimator.RESTART);
	}

	/**
	 * Builds an animator only while it is null, so animators already made by the constructor are
	 * reused rather than replaced.
	 */
	public void startRotation() {
		if (primaryAnimator == null) {
			primaryAnimator = ObjectAnimator.ofFloat(primaryView, "rotation", 0, 360);
			primaryAnimator.setDuration(18000);
			primaryAnimator.setInterpolator(new LinearInterpolator());
			primaryAnimator.setRepeatCount(ValueAnimator.INFINITE);
			primaryAnimator.setRepeatMode(ValueAnimator.RESTART);
		}
		// Rewinding to 0 before start makes every call begin a fresh turn, even after a pause.
		primaryAnimator.setCurrentPlayTime(0);
		primaryAnimator.start();

		if (secondaryAnimator == null) {
			secondaryAnimator = ObjectAnimator.ofFloat(secondaryView, "rotation", 360, 0);
			secondaryAnimator.setDuration(18000);
			secondaryAnimator.setInterpolator(new LinearInterpolator());
			secondaryAnimator.setRepeatCount(ValueAnimator.INFINITE);
			secondaryAnimator.setRepeatMode(ValueAnimator.RESTART);
		}
		secondaryAnimator.setCurrentPlayTime(0);
		secondaryAnimator.start();
	}

	public void startRotationOn(View primaryView, View secondaryView) {
		// Ends the animators on the old views before the fields are repointed, so the old views
		// are not left spinning.
		stop();

		this.primaryView = primaryView;
		this.secondaryView = secondaryView;

		primaryAnimator = ObjectAnimator.ofFloat(this.primaryView, "rotation", 0, 360);
		primaryAnimator.setDuration(18000);
		primaryAnimator.setInterpolator(new LinearInterpolator());
		primaryAnimator.setRepeatCount(ValueAnimator.INFINITE);
		primaryAnimator.setRepeatMode(ValueAnimator.RESTART);
		primaryAnimator.setCurrentPlayTime(0);
		primaryAnimator.start();

		secondaryAnimator = ObjectAnimator.ofFloat(this.secondaryView, "rotation", 360, 0);
		secondaryAnimator.setDuration(18000);
		secondaryAnimator.setInterpolator(new LinearInterpolator());
		secondaryAnimator.setRepeatCount(ValueAnimator.INFINITE);
		secondaryAnimator.setRepeatMode(ValueAnimator.RESTART);
		secondaryAnimator.setCurrentPlayTime(0);
		secondaryAnimator.start();
	}

	public void resume() {
		// The isRunning check keeps a running animator from being seeked back to an older saved
		// time.
		if (primaryAnimator != null && !primaryAnimator.isRunning()) {
			primaryAnimator.setCurrentPlayTime(primaryPlayTime);
			primaryAnimator.start();
		}
		if (secondaryAnimator != null && !secondaryAnimator.isRunning()) {
			secondaryAnimator.setCurrentPlayTime(secondaryPlayTime);
			secondaryAnimator.start();
		}
	}

	public void pause() {
		if (primaryAnimator != null && primaryAnimator.isRunning()) {
			// cancel is used rather than end because end would snap the view to the final value,
			// while cancel leaves it at the angle reached.
			primaryPlayTime = primaryAnimator.getCurrentPlayTime();
			primaryAnimator.cancel();
		}
		if (secondaryAnimator != null && secondaryAnimator.isRunning()) {
			secondaryPlayTime = secondaryAnimator.getCurrentPlayTime();
			secondaryAnimator.cancel();
		}

	}

	public void stop() {
		// end sets the final values, 0 for the secondary view and 360 for the primary, which are
		// the same visible angle, so both views come to rest upright.
		if (secondaryAnimator != null) {
			secondaryAnimator.end();
		}
		if (primaryAnimator != null) {
			primaryAnimator.end();
		}

		if (secondaryView != null) {
			secondaryView.clearAnimation();
		}

		if (primaryView != null) {
			primaryView.clearAnimation();
		}
		primaryPlayTime = secondaryPlayTime = 0;
	}
}
