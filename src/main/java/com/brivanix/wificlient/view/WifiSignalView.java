package com.brivanix.wificlient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A network's signal: bars for the level (0 to 4), the strength in percent, and a lock mark for a
 * secured network.
 */
public class WifiSignalView extends TextView {
    private static final String BARS = "\u2582\u2584\u2586\u2588";

    public WifiSignalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** connected and saved mark the row; the detail screen passes false for both. */
    public void setValues(int level, int strength, boolean secured, boolean connected, boolean saved) {
        StringBuilder text = new StringBuilder();
        int shown = Math.max(0, Math.min(BARS.length(), level));
        text.append(BARS, 0, shown);
        for (int i = shown; i < BARS.length(); i++) {
            text.append('\u2581');
        }
        text.append(' ').append(strength).append('%');
        if (secured) {
            text.append(" \uD83D\uDD12");
        }
        if (connected || saved) {
            text.append(" \u2713");
        }
        setText(text);
    }
}
