/*
 * Base for list adapters: getView inflates the row layout only when no recycled view is given,
 * then calls convert, which subclasses implement to fill the row from the item.
 */
package com.britevik.fmd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** A list adapter over the given list (kept, not copied) rendering one item layout per item. */
public abstract class CommonAdapter<T> extends BaseAdapter {
    private final Context context;
    private final List<T> list;
    private final int layout;

    public CommonAdapter(Context context, List<T> list, int layout) {
        this.context = context;
        // Held by reference, so changes to the caller's list show after notifyDataSetChanged.
        this.list = list;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items move.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Reuses a recycled row, so convert must set every field and listener it uses or the
        // previous item's values remain.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        convert(view, getItem(position));
        return view;
    }

    protected abstract void convert(View view, T item);

    /**
     * The id must name a TextView in the row, or the cast fails.
     */
    protected static void setText(View view, int id, CharSequence text) {
        ((TextView) view.findViewById(id)).setText(text);
    }
}
