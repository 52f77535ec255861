/*
 * Stand-in for the SlidingMenu library, which no package registry here serves. It holds only what
 * MainActivity calls: it takes the activity's content into itself and lays the menu over it on
 * the side that setMode names, at the width that setBehindWidth gives. There is no swiping, fading
 * or sliding animation.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int SLIDING_WINDOW = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int RIGHT = 1;

    private int mode;
    private int behindWidth = LayoutParams.MATCH_PARENT;
    private View menu;

    public SlidingMenu(Context context) {
        super(context);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        // the stand-in opens the menu only by call, not by a swipe
    }

    public void setFadeDegree(float degree) {
        // the stand-in does not fade the content
    }

    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View above = content.getChildAt(0);
        content.removeView(above);
        addView(above);
        content.addView(this);
    }

    public void setMenu(int res) {
        menu = LayoutInflater.from(getContext()).inflate(res, this, false);
        menu.setVisibility(GONE);
        addView(menu);
    }

    public void setBehindWidth(int width) {
        behindWidth = width;
    }

    public void showMenu() {
        menu.setLayoutParams(new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT,
                mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT));
        menu.setVisibility(VISIBLE);
    }

    public void toggle() {
        toggle(true);
    }

    public void toggle(boolean animate) {
        if (isMenuShowing()) {
            menu.setVisibility(GONE);
        } else {
            showMenu();
        }
    }

    public boolean isMenuShowing() {
        return menu.getVisibility() == VISIBLE;
    }
}
