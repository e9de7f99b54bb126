/*
 * Moves a selection mark along a row of image views: the view at index shows select1, the one at
 * preIndex shows select0, and the rest are left as they are. When both indexes match, index wins;
 * an index outside the list changes nothing.
 */
package com.tortador.f25.util;

import android.widget.ImageView;

import com.leo.jg270.Controler.jgremoter.R;

import java.util.ArrayList;

public class ImgNotifyUtil {
    public static void notify(ArrayList<ImageView> list, int preIndex, int index) {
        for (int i = 0; i < list.size(); i++) {
            ImageView imageView = list.get(i);
            if (i == index) {
                imageView.setImageResource(R.drawable.select1);
            } else if (i == preIndex) {
                imageView.setImageResource(R.drawable.select0);
            }
        }
    }
}
