package com.welletec.fatappframework.store;

import android.util.SparseArray;

/**
 * Stores objects under generated positive integer ids.
 */
public class HandleMap<E>
{

	protected SparseArray<E> entries = new SparseArray<E>(64);
	/**
	 * Last id handed out. Ids are always positive, and an id freed by remove is only reused after
	 * the counter wraps.
	 */
	protected int lastId = 0;

	public int add(E obj) {
		// Find the next free id, wrapping back to 1 on overflow
		do {
			lastId++;
			if (lastId < 0) {
				lastId = 1;
			}
		} while (entries.indexOfKey(lastId) >= 0);
		
		// Put the entry into the map, and return its Id...
		entries.put(lastId, obj);
		return lastId;
	} // add
	
	public void remove(int id) {
		entries.delete(id);
	}
	
		/**
		 * Get an object from the store by its id. If no object
		 * is found, then null is returned.
		 * @param id The id that is used to identify the object.
		 * @return Object value contained in the object store.
		 */
	public E get (int id)
	{
		return entries.get(id);
	}
	
} // class HandleMap
