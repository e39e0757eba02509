/*
 * Keeps a list of items with no duplicates by equals. setItems merges new items in, updateItems
 * replaces matching items in place, and removeItems drops them, each one notifying the view.
 * getView inflates a row only when no recycled view is handed in, then has the subclass build a
 * holder and bind the item together with the one before it.
 */
package com.fenrenor.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter that inflates the layout of each row's view type (0 or 1) and binds the row
 * with the item before it.
 */
public abstract class ListAdapter<T> extends BaseAdapter
{
	private Context mcontext;
	/**
	 * getItemViewType indexes this two-entry array, so it must return 0 or 1.
	 */
	private int[] mlayouts;
	private List<T> mitems = new ArrayList<T>();

	public static class ViewHolder
	{
	}

	public ListAdapter(Context context, int layoutType0, int layoutType1)
	{
		mcontext = context;
		mlayouts = new int[] {layoutType0, layoutType1};
	}

	/**
	 * Adds the items not held yet and keeps the rest.
	 */
	public void setItems(List<T> items)
	{
		for (T item : items)
		{
			// contains compares by equals, so held [a, b] merged with [b, c] becomes [a, b, c],
			// and the held b is kept rather than the new one.
			if (!mitems.contains(item))
				mitems.add(item);
		}
		notifyDataSetChanged();
	}

	public void updateItems(List<T> items)
	{
		for (T item : items)
		{
			int i = mitems.indexOf(item);
			// Unlike setItems, an item that is not already held is ignored here rather than added.
			if (i >= 0)
				mitems.set(i, item);
		}
		notifyDataSetChanged();
	}

	public void removeItems(List<T> items)
	{
		mitems.removeAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mitems.size();
	}

	@Override
	public T getItem(int position)
	{
		return mitems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the position, so ids shift whenever earlier items are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
			convertView = LayoutInflater.from(mcontext).inflate(mlayouts[getItemViewType(position)], parent, false);
		// A holder is created on every call, recycled view or not, and the first row is bound with
		// a null previous item.
		onBindViewHolder(onCreateViewHolder(convertView), getItem(position), position > 0 ? getItem(position - 1) : null);
		return convertView;
	}

	public abstract ViewHolder onCreateViewHolder(View convertView);

	public abstract void onBindViewHolder(ViewHolder viewHolder, T item, T previousItem);
}
