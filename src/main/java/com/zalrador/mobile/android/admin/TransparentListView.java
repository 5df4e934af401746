/*
 * A ListView whose background and cache colour hint are both transparent, so rows scroll over
 * whatever lies behind it.
 */
package com.zalrador.mobile.android.admin;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that lets the screen's background show through, while scrolling too.
 */
public class TransparentListView extends ListView {

    public TransparentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
        // Without this, the scrolling cache fills the background with the opaque hint colour.
        setCacheColorHint(Color.TRANSPARENT);
    }
}
