/*
 * DrawerLayout subclass that remembers its ListView child as the drawer and adjusts touch
 * handling. Interception swallows an ArrayIndexOutOfBoundsException from the base class and treats
 * the event as not intercepted. onTouchEvent always passes the event to the base class first. It
 * then reports the event as consumed only for a down press past x 30 while the list drawer is open
 * or visible.
 */
package com.android.customviews;

import android.content.Context;
import androidx.drawerlayout.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.android.utils.Logger;

public class NavigationDrawer extends DrawerLayout {
    /**
     * The most recently added ListView child; null until one is added.
     */
    private ListView drawerListView;
    public NavigationDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // The drawer's list is the ListView child, whether inflated or added in code.
        if (child instanceof ListView) {
            drawerListView = (ListView) child;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = false;
        try {
            intercepted = super.onInterceptTouchEvent(ev);
        } catch (ArrayIndexOutOfBoundsException e) {
            // ignored, the event is not intercepted
        }
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean intercepted = false;
        super.onTouchEvent(ev);
        try {
            // Returns true only for a down press more than 30 pixels from the view's left edge
            // while the drawer list is open or partly visible. Every other event reports false,
            // whatever the base class returned. Exceptions from the drawer checks are logged and
            // also give false.
            if (ev.getX() > 30 && ev.getAction() == MotionEvent.ACTION_DOWN) {
                if ((isDrawerOpen(drawerListView) || isDrawerVisible(drawerListView))) {
                    intercepted = true;
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return intercepted;
    }
}
