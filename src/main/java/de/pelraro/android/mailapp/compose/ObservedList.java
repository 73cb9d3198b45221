/*
 * Wraps ArrayList so that its overridden add, addAll, remove and clear methods call the given
 * Runnable after the content has changed, so the callback sees the new content.
 */
package de.pelraro.android.mailapp.compose;

import java.util.ArrayList;
import java.util.Collection;

/** A list that runs onChange after every change of its content. */
class ObservedList<E> extends ArrayList<E> {
    private final Runnable onChange;

    ObservedList(Runnable onChange) {
        this.onChange = onChange;
    }

    @Override
    public boolean add(E e) {
        super.add(e);
        onChange.run();
        return true;
    }

    @Override
    public void add(int index, E element) {
        super.add(index, element);
        onChange.run();
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        boolean changed = super.addAll(c);
        // An empty collection changes nothing and triggers no callback.
        if (changed) {
            onChange.run();
        }
        return changed;
    }

    @Override
    public E remove(int index) {
        E removed = super.remove(index);
        onChange.run();
        return removed;
    }

    @Override
    public boolean remove(Object o) {
        boolean changed = super.remove(o);
        if (changed) {
            onChange.run();
        }
        return changed;
    }

    @Override
    public void clear() {
        super.clear();
        // Runs even when the list was already empty.
        onChange.run();
    }
}
