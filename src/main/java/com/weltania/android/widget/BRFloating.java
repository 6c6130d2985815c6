/*
 * A TextView preset as a floating menu button: centered white "菜单" text on a solid blue
 * background.
 */
package com.weltania.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 悬浮球
 */
public class BRFloating extends TextView {

    public BRFloating(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText("菜单");
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF1E88E5);
    }
}
