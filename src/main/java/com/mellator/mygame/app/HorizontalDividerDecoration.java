/*
 * Draws one divider drawable below each child currently laid out in a RecyclerView, spanning the
 * list's width inside its left and right padding.
 */
package com.mellator.mygame.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mellator.mygame.R;

public class HorizontalDividerDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;

    public HorizontalDividerDecoration(Context context){
        // The drawable is loaded once and reused for every child by moving its bounds.
        divider= context.getResources().getDrawable(R.drawable.recycler_horizontal_divider);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int left=parent.getPaddingLeft();
        final int right=parent.getWidth()-parent.getPaddingRight();
        final int childCount=parent.getChildCount();

        for(int i=0; i<childCount; i++){
            final View child=parent.getChildAt(i);
            final RecyclerView.LayoutParams params=(RecyclerView.LayoutParams)child.getLayoutParams();
            // The divider starts just below the child's bottom margin and is as tall as the
            // drawable's intrinsic height. A child ending at 200 with a margin of 4 and a 2-pixel
            // drawable gets a band from 204 to 206.
            final int top=child.getBottom()+params.bottomMargin;
            final int bottom=top+divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
