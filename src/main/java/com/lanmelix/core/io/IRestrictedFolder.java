package com.lanmelix.core.io;

import com.lanmelix.core.util.SerializeException;

import java.io.FileNotFoundException;
import java.util.Set;

/**
 * A restricted folder is a folder in which we can put items, each item is saved as a file.
 * An item can become invalid (stale), after which it is considered non valid.
 */
public interface IRestrictedFolder<T extends IRestrictedFolderItem> {
	/**
	 * @return the total keys (irrespective of whether or not the objects are stale)
	 */
	public Set<String> keysSet();

	/**
	 * @return the valid keys (i.e., for objects that are not stale)
	 */
	public Set<String> validKeysSet();
	
	/**
	 * @param key a key
	 * @return check for whether we have the given key
	 */
	public boolean contains(String key);

	/**
	 * @param item an item
	 * @return check for whether we have the given item
	 */
	public boolean contains(T item);

	/**
	 * @param item an item
	 * @return the key under which the item was stored
	 */
	public String put(T item);
	
	/**
	 * @return and remove the top item
	 */
	public T remove();

	/**
	 * returns and removes the item from the folder
	 * @param key the key the item is stored in
	 * @return the removed item
	 */
	public T remove(String key);

	/**
	 * @param item the item that we want to remove
	 * @return the item that was removed
	 */
	public T remove(T item);

	/**
	 * removes the item at the given key without returning it
	 * @param key the key that you want to remove
	 */
	public void silentRemove(String key);
	
	/**
	 * removes the top item without returning it
	 */
	public void silentRemove();

	/**
	 * removes the given item without returning it
	 * @param item
	 */
	public void silentRemove(T item);

	/**
	 * @param key a key of the file we want the item at
	 * @return the item at file with name 'key'
	 * @throws SerializeException 
	 */
	public T peek(String key) throws SerializeException;
	
	/**
	 * @return the item at the head (top) of the collection
	 * @throws SerializeException 
	 */
	
	public T peek() throws SerializeException;

	/**
	 * overwrites a file at key with a given item
	 * @param key
	 * @param item
	 * @throws FileNotFoundException 
	 */
	public String replace(T item, String key) throws FileNotFoundException;
	
	public String replace(T item) throws FileNotFoundException;

	/**
	 * @return the key of the oldest file in the directory
	 */
	public String getOldestKey();
	
	/**
	 * @return the key of the oldest file in the directory that holds a valid (not stale) item
	 */
	public String getOldestValidKey() throws SerializeException;
}
