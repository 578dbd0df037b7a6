package com.lanmelix.core.util;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.security.ISecureUtility;
import com.lanmelix.core.security.SecureUtility;

/**
 * A simple cache that is secured.
 * Only packed and encrypted byte[] data
 * will be stored in the cache.
 *
 * @param <V> - Value type, must implement ISizable
 */
public class SecuredCache<V extends ISizable> implements ICache {
	
	private static long decodeKey = 1200540421047731663L;
	private static char[] encodedChars = {};

	/*
	 *  Holds the encrypted entries in an LRU cache.
	 */
	private ICache<String, ByteArrayWrapper> cache;
	
	private final ISecureUtility secureUtility;
	private final ISerialize<V> serializer;

    @Override
    public void put(Object key, Object value){
        put((String)key, (V)value);
    }

    @Override
    public Object get(Object key){
        return get((String) key);
    }

    @Override
    public Object remove(Object key){
       return remove((String)key);
    }

	/**
	 * Instantiate a SecuredCache
	 * with the given cache size and
	 * the password that should be used by
	 * SecureUtility
	 * 
	 * @param maxCacheSize
	 * @param securePassword
	 */
	public SecuredCache(int maxCacheSize, final String securePassword)
	{
		cache = new LruCache<String, ByteArrayWrapper>(maxCacheSize)
		{
            @Override
			protected final int sizeOf(String key, ByteArrayWrapper value)
			{
                return computeSize(value);
			}

            private int computeSize(final ByteArrayWrapper value)
            {
                V decrypted = null;
                try {
                    byte [] decrypt = secureUtility.decrypt(value.getBytes());
                    decrypted = serializer.fromBytes(decrypt);
                } catch (SerializeException e) {
                    CaughtExceptionManager.handleException(e);
                }
                return decrypted != null ? decrypted.sizeOf() : 0;
            }
		};
		
		this.secureUtility = new SecureUtility(securePassword);
		
		this.serializer = new SerializeUtility<V>();
	}
	
	/**
	 * Get a object form the cache via its key
	 * and try to decrypt and unpack it.
	 * 
	 * @param key
	 * @return - null if the key is null or the object could not be found,
	 * decrypted and unpackaged value otherwise.
	 */
	public V get(String key)
	{
		if (key == null)
			return null;
		
		ByteArrayWrapper wrapper = cache.get(key);
		
		if (wrapper == null)
			return null;
		
		V unpackagedValue = null;
		
		try
		{
			byte [] decrypted = secureUtility.decrypt(wrapper.getBytes());
            unpackagedValue = serializer.fromBytes(decrypted);
		}
		catch (SerializeException e) {
			CaughtExceptionManager.handleException(e);
		}
		return unpackagedValue;
	}
	
	/**
	 * Add a value to the cache.
	 * It will get packaged and encrypted
	 * before getting added.
	 * 
	 * @param key - cannot be null
	 * @param value - cannot be null
	 */
	public void put(String key, V value)
	{
		if (key == null || value == null)
			throw new NullPointerException(decode(0, 28, '\0').intern());

		
		//Package
		byte []packaged = null;
		try
		{
            packaged = serializer.toBytes(value);
		}
		catch (SerializeException e) {
			CaughtExceptionManager.handleException(e);
		}
		//Encrypt
		if (packaged != null)
		{
			byte [] encrypted = secureUtility.encrypt(packaged);
			cache.put(key, new ByteArrayWrapper(encrypted));
		}
	}
	
	/**
	 * Remove a value from the cache and try to
	 * decrypt and unpackage it
	 * 
	 * @param key - cannot be null
	 * @return decrypted and unpackaged value or null
	 * if the value could not be found
	 */
	public V remove(String key)
	{
		if (key == null)
			throw new NullPointerException(decode(0, 28, '\0').intern());
		
		ByteArrayWrapper wrapper = cache.remove(key);
		
		if (wrapper == null)
			return null;
		
		V unpackagedValue = null;
		
		try
		{
			byte [] decrypted = secureUtility.decrypt(wrapper.getBytes());
            unpackagedValue = serializer.fromBytes(decrypted);
		}
		catch (SerializeException e) {
			CaughtExceptionManager.handleException(e);
		}
		return unpackagedValue;
	}
	
	@Override
	public int size()
	{
		return cache.size();
	}
	
	@Override
	public void clearAll() {

        cache.clearAll();
	}

	// Builds a string from the encoded character table
	private static String decode(int offset, int length, char key)
	{
		char[] chars = new char[length];
		for (int index = 0; index < length; index++)
		{
			chars[index] = (char) (encodedChars[offset + index] ^ index * decodeKey ^ key);
		}
		return new String(chars);
	}
}
