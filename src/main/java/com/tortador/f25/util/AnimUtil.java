/*
 * Loads four view animations from the app's anim resources once and hands back the same Animation
 * objects on every call, so views that use one share it. getInstance keeps one shared instance.
 */
package com.tortador.f25.util;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.leo.jg270.Controler.jgremoter.R;

public class AnimUtil {
    private Animation backEnterAnim;
    private Animation backExitAnim;
    private Animation bottomEnterAnim;
    private Animation bottomExitAnim;

    private static AnimUtil animUtil;

    /**
     * Each call builds a new instance; only getInstance reuses one.
     */
    public AnimUtil(Context context) {
        backEnterAnim = AnimationUtils.loadAnimation(context, R.anim.uptodown_enter);
        backExitAnim = AnimationUtils.loadAnimation(context, R.anim.uptodown_exit);
        bottomEnterAnim = AnimationUtils.loadAnimation(context, R.anim.downtoup_enter);
        bottomExitAnim = AnimationUtils.loadAnimation(context, R.anim.downtoup_exit);
    }

    /**
     * Built from the first caller's context; later context arguments are ignored.
     */
    public static AnimUtil getInstance(Context context) {
        if (animUtil == null) {
            animUtil = new AnimUtil(context);
        }
        return animUtil;
    }

    public Animation getBackEnterAnim() {
        return backEnterAnim;
    }

    public Animation getBackExitAnim() {
        return backExitAnim;
    }

    public Animation getBottomEnterAnim() {
        return bottomEnterAnim;
    }

    public Animation getBottomExitAnim() {
        return bottomExitAnim;
    }
}
