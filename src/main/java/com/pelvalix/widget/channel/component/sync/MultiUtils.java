package com.pelvalix.widget.channel.component.sync;

import android.content.Context;

/**
 * 子屏播放（TODO: issue 3 fills it in）
 */
public class MultiUtils {

    public static void play(Context context, String data) {
    }
}
