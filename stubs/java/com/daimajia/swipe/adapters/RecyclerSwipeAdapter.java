// Stands in for com.daimajia.swipe (AndroidSwipeLayout, not served here; its releases are pre-AndroidX).
package com.daimajia.swipe.adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.implments.SwipeItemMangerImpl;
import com.daimajia.swipe.util.Attributes;

/**
 * A RecyclerView adapter whose rows hold a SwipeLayout; subclasses call mItemManger.bindView at
 * the end of onBindViewHolder.
 */
public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public SwipeItemMangerImpl mItemManger = new SwipeItemMangerImpl(this);

    /** Id of the SwipeLayout inside the row at position. */
    public abstract int getSwipeLayoutResourceId(int position);

    public Attributes.Mode getMode() {
        return mItemManger.getMode();
    }

    public void setMode(Attributes.Mode mode) {
        mItemManger.setMode(mode);
    }
}
