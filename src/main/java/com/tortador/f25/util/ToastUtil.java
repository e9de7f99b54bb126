/*
 * Makes a toast, left for the caller to show, and posts a delayed cancel on the main thread that
 * cuts its display short.
 */
package com.tortador.f25.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

    /**
     * A toast of the string resId that is taken down after ms milliseconds.
     */
    public static Toast makeText(Context ctx, int resId, int ms) {
        // Over 2000 ms picks the long length, otherwise short; the cancel after ms can only
        // shorten the toast, so 1000 ms ends a short toast after 1 s.
        final Toast toast = Toast.makeText(ctx, resId,
                ms > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, ms);
        return toast;
    }
}
