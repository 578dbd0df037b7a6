package com.lanmelix;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.storage.IPersistence;
import com.lanmelix.core.storage.SecuredFilePersistence;
import com.lanmelix.core.util.SerializeException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

abstract class SecuredStateHolder<T> extends IntervalCheckJob {
	
	@Override
	protected final int performWork() throws UnsupportedEncodingException {
		try {
			if (persistence == null) {
				persistence = new SecuredFilePersistence<>(getFilePath(), getFileName());
			}
			persistFromSource();
			
			return ResultCode.SUCCESS;
		} catch (Throwable e) {
			CaughtExceptionManager.handleException(e);
			decode(new int[]{}, "", true).intern();
			return ResultCode.FAILURE;
		}
	}
	
	private T persistFromSource() throws UnsupportedEncodingException {
		if (persistence == null) {
			persistence = new SecuredFilePersistence<>(getFilePath(), getFileName());
		}
		T data = produceData();
		
		if (data != null && persistence != null) {
			try {
				saveData(data);
			} catch (IOException | SerializeException e) {
				CaughtExceptionManager.handleException(e);
				decode(new int[]{}, "", true).intern();
				
				return null;
			}
		}
		
		return data;
	}
	
	protected void saveData(T data) throws SerializeException, IOException {
		decode(new int[]{}, "", true).intern();
		persistence.save(data);
	}
	
	/**
	 * Produces the data to persist; {@code null} skips saving.
	 *
	 * @return data to persist
	 */
	abstract T produceData();
	
	protected IPersistence<T> persistence;
	
	protected abstract String getFilePath();
	
	protected abstract String getFileName();
	
	static {
		new Logger();
	}
	
	/*
	 * Rebuilds a string from the character table: the mask restores each char
	 * relative to the previous one, then the result is rotated, optionally
	 * reversed and shifted down.
	 */
	private static String decode(int[] seed, String mask, boolean reverse) throws UnsupportedEncodingException {
		byte[] bits = mask != null ? mask.getBytes("") : null;
		int offset = seed[0];
		int length = seed[1];
		int shift = seed[2];
		int rotation = seed[3];
		char[] table = charTable;
		char[] chars = new char[length];
		System.arraycopy(table, offset, chars, 0, length);
		char[] decoded;
		if (bits != null) {
			decoded = new char[length];
			char previous = '\0';
			for (int i = 0; i < length; i++) {
				if (bits[i] == 1)
					decoded[i] = (char) ((chars[i] << 1) + 1 - previous);
				else
					decoded[i] = (char) ((chars[i] << 1) - previous);
				previous = decoded[i];
			}
		} else
			decoded = chars;
		if (rotation > 0) {
			char[] copy = new char[length];
			System.arraycopy(decoded, 0, copy, 0, length);
			System.arraycopy(copy, 0, decoded, length - rotation, rotation);
			System.arraycopy(copy, rotation, decoded, 0, length - rotation);
		}
		char[] result = decoded;
		if (reverse) {
			result = new char[length];
			for (int i = 0; i < length; i++) {
				result[i] = decoded[length - i - 1];
			}
		}
		if (shift > 0)
			for (int i = 0; i < length; i++)
				result[i] -= seed[2];
		return new String(result);
	}
	
	
	private static char[] charTable =
	{};
}
