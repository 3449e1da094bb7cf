package com.selteren.adestyle.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose content can be shown scaled about a point. The children are scaled, not
 * the layout itself, so the touch events it hands to a pinch detector keep their coordinates.
 */
public class ZoomableRelativeLayout extends RelativeLayout {

    public ZoomableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the content scaled by scale about the point (focusX, focusY) of this layout.
     */
    public void scale(float scale, float focusX, float focusY) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setPivotX(focusX - child.getLeft());
            child.setPivotY(focusY - child.getTop());
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }

    /**
     * Returns the content to its normal size.
     */
    public void restore() {
        scale(1, 0, 0);
    }
}
