/*
 * Draws a vertical drag handle at the right edge with a round label bubble to its left, both built
 * in code. setRecyclerView must be called before dragging works: it stores the list and adds a
 * scroll listener that moves the handle to the list's scroll proportion. A drag sets the dragging
 * flag, which stops that listener from moving the handle, and each touch height becomes a
 * proportion that places the handle and picks the row to scroll to.
 */
package com.selmetec.name.ringtone.maker.helpers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A handle along the right edge of a list. It follows the list's scroll position; dragging it
 * scrolls the list to the matching row and shows that row's label (from an adapter that is a
 * LabelProvider) in a bubble beside the handle.
 */
public class FastScroller extends LinearLayout {

    private final TextView bubble;
    private final View handle;
    private RecyclerView recyclerView;
    private boolean dragging;

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.END | Gravity.TOP);
        // Sizes below are dp times density; at density 2 the bubble is 96 px square and the handle
        // 16 by 80 px with an 8 px gap before it.
        float density = getResources().getDisplayMetrics().density;

        GradientDrawable bubbleShape = new GradientDrawable();
        bubbleShape.setShape(GradientDrawable.OVAL);
        bubbleShape.setColor(Color.DKGRAY);
        bubble = new TextView(context);
        bubble.setGravity(Gravity.CENTER);
        bubble.setTextColor(Color.WHITE);
        bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        bubble.setBackground(bubbleShape);
        bubble.setVisibility(INVISIBLE);
        addView(bubble, new LayoutParams((int) (48 * density), (int) (48 * density)));

        GradientDrawable handleShape = new GradientDrawable();
        handleShape.setCornerRadius(4 * density);
        handleShape.setColor(Color.GRAY);
        handle = new View(context);
        handle.setBackground(handleShape);
        LayoutParams handleParams = new LayoutParams((int) (8 * density), (int) (40 * density));
        handleParams.leftMargin = (int) (4 * density);
        addView(handle, handleParams);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // While dragging, the handle stays under the finger.
                if (!dragging) {
                    int range = view.computeVerticalScrollRange() - view.computeVerticalScrollExtent();
                    // Proportion is offset / (range − extent): content 2000 px tall with 500 px
                    // shown, scrolled 750 px, gives 0.5. A list that fits on screen has a range of
                    // 0 and puts the handle at the top.
                    setHandlePosition(range > 0 ? (float) view.computeVerticalScrollOffset() / range : 0f);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touches left of the handle's column go on to the list below.
                if (recyclerView == null || event.getX() < handle.getLeft() - handle.getWidth()) {
                    return false;
                }
                dragging = true;
                bubble.setVisibility(VISIBLE);
                scrollToTouch(event.getY());
                // Returning true claims the gesture, so the move and up events that follow come
                // here too.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    scrollToTouch(event.getY());
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                bubble.setVisibility(INVISIBLE);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void scrollToTouch(float y) {
        float proportion = Math.max(0f, Math.min(1f, y / getHeight()));
        setHandlePosition(proportion);
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        // With 50 rows, a touch halfway gives row 25 and a touch at the bottom gives 50, clamped
        // to the last row 49. The cast requires a LinearLayoutManager, and offset 0 puts the row
        // at the top.
        int position = Math.min(adapter.getItemCount() - 1, (int) (proportion * adapter.getItemCount()));
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        // An adapter that is not a LabelProvider leaves the bubble's text unchanged.
        if (adapter instanceof LabelProvider) {
            bubble.setText(((LabelProvider) adapter).getLabel(position));
        }
    }

    private void setHandlePosition(float proportion) {
        // In a 1000 px view with an 80 px handle, proportion 0.5 puts the handle at 460 and a 96
        // px bubble at 452, clamped to 0 to 904.
        handle.setY((getHeight() - handle.getHeight()) * proportion);
        // The bubble is centred on the handle but kept inside this view.
        float bubbleY = handle.getY() + (handle.getHeight() - bubble.getHeight()) / 2f;
        bubble.setY(Math.max(0f, Math.min(getHeight() - bubble.getHeight(), bubbleY)));
    }
}
