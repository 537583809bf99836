/*
 * A plain CheckBox subclass, inflated from layout attributes only.
 */
package com.brivanix.wificlient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * The settings screen's on/off switch.
 */
public class DmSwitchBox extends CheckBox {

    public DmSwitchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
