/*
 * Plays one short animation, with three animators started together by an AnimatorSet.
 */
package com.selnevio.music.ui.share;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;

/**
 * Draws the eye to the drawer's share entry: the icon pulses while its background fades in and
 * out.
 */
public class ShareAnimationUtils {

    public static void startShareAnimation(ImageView icon, View background) {
        AnimatorSet set = new AnimatorSet();
        // The icon grows to 1.3 times its size and back while the background fades in and back
        // out, so both peak at the same moment.
        set.playTogether(
                ObjectAnimator.ofFloat(icon, View.SCALE_X, 1f, 1.3f, 1f),
                ObjectAnimator.ofFloat(icon, View.SCALE_Y, 1f, 1.3f, 1f),
                ObjectAnimator.ofFloat(background, View.ALPHA, 0f, 1f, 0f));
        // The 800 ms applies to each animator, so the peak comes at 400 ms; the set plays once and
        // does not repeat.
        set.setDuration(800);
        set.start();
    }
}
