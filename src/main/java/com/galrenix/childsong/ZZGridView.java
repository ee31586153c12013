/*
 * A grid that eats every move event in dispatch, so drags never reach the grid or its items, while
 * down, up and cancel events pass through normally.
 */
package com.galrenix.childsong;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.GridView;

public class ZZGridView extends GridView {
    public ZZGridView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
