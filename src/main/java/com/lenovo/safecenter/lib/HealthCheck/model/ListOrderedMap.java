/*
 * Stores health-check results under an int key and serves them by position from a sorted snapshot.
 * put and remove mark the snapshot stale. The next getValueByIndex rebuilds it from the map's
 * values, ordered by weight and then by key. Every method locks on the map, so the map, the
 * snapshot and the flag change together.
 */
package com.lenovo.safecenter.lib.HealthCheck.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * An ordered map using arrays
 */
public class ListOrderedMap
{

	public ListOrderedMap()
	{}

	private HashMap<Integer, HealthItemResult> map = new HashMap<Integer, HealthItemResult>();
	/**
	 * True while list matches the map's current contents; getValueByIndex checks it before
	 * indexing.
	 */
	private boolean isRefreshed;
	/**
	 * Stays null until the first getValueByIndex, which builds it through refresh().
	 */
	private ArrayList<HealthItemResult> list;

	public HealthItemResult put(int key, HealthItemResult value)
	{
		synchronized(map)
		{
			isRefreshed = false;
			return map.put(key, value);
		}
	}

	public HealthItemResult remove(int key)
	{
		synchronized(map)
		{
			isRefreshed = false;
			return map.remove(key);
		}
	}

	public void clear()
	{
		synchronized(map)
		{
			map.clear();
			if (list != null)
				list.clear();
		}
	}

	public HealthItemResult getValueByIndex(int index)
	{
		synchronized(map)
		{
			// refresh() sets isRefreshed, so this loop runs at most once per call; an index
			// outside the snapshot makes list.get throw IndexOutOfBoundsException.
			while (!isRefreshed)
				refresh();
			return list.get(index);
		}
	}

	public HealthItemResult getValueByKey(int key)
	{
		synchronized(map)
		{
			return map.get(key);
		}
	}

	private void refresh()
	{
		synchronized(map)
		{
			Collection<HealthItemResult> c = map.values();
			// Sorting a fresh copy leaves the map's own values view untouched, and the snapshot is
			// swapped in whole.
			ArrayList<HealthItemResult> l = new ArrayList<HealthItemResult>(c);
			Collections.sort(l,mSortComparator);
			list = l;
			isRefreshed = true;
		}
	}

	public int size()
	{
		synchronized(map)
		{
			return map.size();
		}
	}
	
	private Comparator<HealthItemResult> mSortComparator = new Comparator<HealthItemResult>() {
		
		@Override
		public int compare(HealthItemResult lhs, HealthItemResult rhs) {
			// Lower weight sorts first; on equal weights the lower key wins, so weights 3 and 3
			// with keys 7 and 2 put key 2 first.
			int w = lhs.getWeight() - rhs.getWeight();
			if (w == 0)
				return lhs.getKey() - rhs.getKey();
			return w;
		}
	};
}
