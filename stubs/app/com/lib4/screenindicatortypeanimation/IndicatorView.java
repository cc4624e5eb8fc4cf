/*
 * Stand-in for IndicatorView of the screen indicator library com.lib4.screenindicatortypeanimation,
 * which no registry serves: a row of one mark a page over the background drawable, the current
 * page's mark in the active drawable and the others in the inactive one. Pages count from 1.
 */
package com.lib4.screenindicatortypeanimation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class IndicatorView extends LinearLayout {

    private int activeDrawable;
    private int inactiveDrawable;

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setDrawables(int activeDrawable, int backgroundDrawable, int inactiveDrawable) {
        this.activeDrawable = activeDrawable;
        this.inactiveDrawable = inactiveDrawable;
        setBackgroundResource(backgroundDrawable);
    }

    public void setNumberofScreens(int numberOfScreens) {
        removeAllViews();
        for (int i = 0; i < numberOfScreens; i++) {
            ImageView mark = new ImageView(getContext());
            mark.setImageResource(inactiveDrawable);
            mark.setPadding(4, 0, 4, 0);
            addView(mark);
        }
    }

    public void switchToScreen(int fromScreen, int toScreen) {
        setMark(fromScreen, inactiveDrawable);
        setMark(toScreen, activeDrawable);
    }

    private void setMark(int screen, int drawable) {
        if (screen >= 1 && screen <= getChildCount()) {
            ((ImageView) getChildAt(screen - 1)).setImageResource(drawable);
        }
    }
}
