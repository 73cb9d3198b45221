// Stands in for com.daimajia.swipe (AndroidSwipeLayout, not served here; its releases are pre-AndroidX).
package com.daimajia.swipe.implments;

import android.view.View;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.daimajia.swipe.util.Attributes;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps which adapter positions are swiped open, so recycled rows show their own state, and in
 * Single mode closes the open row when another opens.
 */
public class SwipeItemMangerImpl {

    private final RecyclerSwipeAdapter<?> adapter;
    private Attributes.Mode mode = Attributes.Mode.Single;
    private final Set<Integer> openPositions = new HashSet<>();
    private final Set<SwipeLayout> shownLayouts = new HashSet<>();

    public SwipeItemMangerImpl(RecyclerSwipeAdapter<?> adapter) {
        this.adapter = adapter;
    }

    public Attributes.Mode getMode() {
        return mode;
    }

    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
        openPositions.clear();
        shownLayouts.clear();
    }

    /** Ties the row's swipe layout to position: shows that position's state and tracks changes. */
    public void bindView(View view, final int position) {
        SwipeLayout layout = view.findViewById(adapter.getSwipeLayoutResourceId(position));
        if (layout == null) {
            throw new IllegalStateException("can not find SwipeLayout in target view");
        }
        layout.setSwipeListener(null);
        if (openPositions.contains(position)) {
            layout.open();
        } else {
            layout.close();
        }
        layout.setSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onOpen(SwipeLayout opened) {
                if (mode == Attributes.Mode.Single) {
                    closeAllExcept(opened);
                }
                openPositions.add(position);
            }

            @Override
            public void onClose(SwipeLayout closed) {
                openPositions.remove(position);
            }
        });
        shownLayouts.add(layout);
    }

    private void closeAllExcept(SwipeLayout keep) {
        for (SwipeLayout layout : new HashSet<>(shownLayouts)) {
            if (layout != keep) layout.close();
        }
        openPositions.clear();
    }

    public void closeAllItems() {
        closeAllExcept(null);
    }

    public void removeShownLayouts(SwipeLayout layout) {
        shownLayouts.remove(layout);
    }
}
