/*
 * Stores typed values in an Android SharedPreferences file as strings, passing every value through
 * the supplied ISecureUtility's encrypt before writing and its decrypt after reading. Keys are
 * transformed too, but only when encryptionEnabled is set. Each put, get, containsKey and
 * removeValue applies the same key transform, so one plain key always reaches one stored entry.
 * Numbers and booleans are written as their String.valueOf text and parsed back with the matching
 * valueOf on read. Getters return the caller's default when the key is absent, and decode rebuilds
 * strings from a character table for exception messages.
 */
package com.lanmelix.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.Exceptions.SecurePreferencesException;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.security.ISecureUtility;
import com.lanmelix.core.security.SecureUtility;

public class SecuredPreferences implements ISharedPreferences {
    // Internal SharedPreference
    private final SharedPreferences mPreferences;
    // Secure Utility
    private final ISecureUtility secureUtility;
    // Storage encryption
    private final boolean encryptionEnabled;

    /**
     * Multiplier used in decode: character i of a slice is XORed with i times this value, so the
     * character at position 0 is left unchanged by it.
     */
    private static long xorKey = -7059193103850001721L;
    /**
     * Source table for decode; a call with offset o and length n reads entries o through o+n-1.
     */
    private static char[] encodedChars = new char[] {
    };

    static {
        // A Logger is constructed once when the class loads; the instance is not kept.
        new Logger();
    }

    /**
     * Opens the named preferences file in MODE_PRIVATE, so only this app can read it; a null
     * context, name or utility is rejected before anything is opened.
     */
    public SecuredPreferences(Context context, String name, ISecureUtility secureUtility, boolean encryptionEnabled) {
        if (context == null || secureUtility == null || name == null) {
            throw new SecurePreferencesException(decode(0, 14, '\u7ebe').intern());
        }
        this.mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.secureUtility = secureUtility;
        this.encryptionEnabled = encryptionEnabled;
    }

    /**
     * Wraps an existing SharedPreferences instance directly and performs none of the null checks
     * of the other constructor.
     */
    public SecuredPreferences(SharedPreferences mPreferences, SecureUtility secureUtility, boolean encryptionEnabled) {
        this.mPreferences = mPreferences;
        this.secureUtility = secureUtility;
        this.encryptionEnabled = encryptionEnabled;
    }

    @Override
    public void putString(String key, String value) {
        decode(14, 31, '\u3cab').intern();
        // Only the value is checked for null; the key goes on to encrypt or SharedPreferences as
        // given.
        if (value == null) {
            throw new NullPointerException(decode(45, 22, '\ude8a').intern());
        }
        if (encryptionEnabled) {
            key = secureUtility.encrypt(key);
        }
        // The value is encrypted whatever encryptionEnabled says; the flag decides only whether
        // the key is transformed.
        storeEncrypted(key, value);
    }

    @Override
    public void putInt(String key, Integer value) {
        decode(67, 34, '\0').intern();
        if (value == null) {
            throw new NullPointerException(decode(45, 22, '\ude8a').intern());
        }
        if (encryptionEnabled) {
            key = secureUtility.encrypt(key);
        }
        // Stored as text, so 42 becomes encrypt("42"), which getInt later parses back.
        storeEncrypted(key, String.valueOf(value));
    }

    @Override
    public void putBoolean(String key, Boolean value) {
        decode(101, 38, '\u6121').intern();
        if (value == null) {
            throw new NullPointerException(decode(45, 22, '\ude8a').intern());
        }
        if (encryptionEnabled) {
            key = secureUtility.encrypt(key);
        }
        storeEncrypted(key, String.valueOf(value));
    }

    @Override
    public void putLong(String key, Long value) {
        decode(139, 35, '\0').intern();
        if (value == null) {
            throw new NullPointerException(decode(45, 22, '\ude8a').intern());
        }
        if (encryptionEnabled) {
            key = secureUtility.encrypt(key);
        }
        storeEncrypted(key, String.valueOf(value));
    }

    @Override
    public void putDouble(String key, Double value) {
        decode(174, 37, '\ub6f2').intern();
        if (value == null) {
            throw new NullPointerException(decode(45, 22, '\ude8a').intern());
        }
        if (encryptionEnabled) {
            key = secureUtility.encrypt(key);
        }
        storeEncrypted(key, String.valueOf(value));
    }

    @Override
    public boolean containsKey(String key) {
        if (encryptionEnabled) {
            key = secureUtility.encrypt(key);
        }

        // Finds an entry only if encrypt maps the same key to the same output every time, since
        // the stored key is the encrypted form.
        return mPreferences.contains(key);
    }

    @Override
    public void removeValue(String key) {
        SharedPreferences.Editor editor = mPreferences.edit();
        if (encryptionEnabled) {
            key = secureUtility.encrypt(key);
        }
        // commit writes synchronously; its boolean result is ignored.
        editor.remove(key).commit();
    }

    @Override
    public String getString(String key, String defValue) {
        decode(211, 37, '\u2ad6').intern();
        if (encryptionEnabled) {
            key = secureUtility.encrypt(key);
        }

        // Absent keys skip decryption entirely and fall through to defValue, so the default passed
        // to getString below is not what normally gets decrypted.
        if (mPreferences.contains(key)) {
            String securedEncodedValue = mPreferences.getString(key, defValue);
            try {
                return secureUtility.decrypt(securedEncodedValue);
            } catch (SecurePreferencesException padding) {
                CaughtExceptionManager.handleException(padding);
                decode(248, 27, '\0').intern();
                // This exception type and null pointer errors are reported and then rethrown to
                // the caller; any other throwable is reported and swallowed, so the method returns
                // defValue.
                throw padding;
            } catch (NullPointerException e) {
                CaughtExceptionManager.handleException(e);
                decode(248, 27, '\0').intern();
                throw e;
            } catch (Throwable e) {
                CaughtExceptionManager.handleException(e);
                decode(248, 27, '\0').intern();
            }
        }

        return defValue;
    }

    @Override
    public Integer getInt(String key, Integer defValue) {
        decode(275, 34, '\uf744').intern();
        if (encryptionEnabled) {
            key = secureUtility.encrypt(key);
        }

        if (mPreferences.contains(key)) {
            // String.valueOf of a null Integer gives "null", so a null default does not throw
            // here.
            String securedEncodedValue = mPreferences.getString(key, String.valueOf(defValue));
            try {
                // Non-numeric decrypted text makes Integer.valueOf throw NumberFormatException,
                // which the Throwable branch reports before defValue is returned.
                return Integer.valueOf(secureUtility.decrypt(securedEncodedValue));
            } catch (SecurePreferencesException padding) {
                CaughtExceptionManager.handleException(padding);
                decode(309, 24, '\0').intern();
                throw padding;
            } catch (NullPointerException e) {
                CaughtExceptionManager.handleException(e);
                decode(309, 24, '\0').intern();
                throw e;
            } catch (Throwable e) {
                CaughtExceptionManager.handleException(e);
                decode(309, 24, '\0').intern();
            }
        }
        return defValue;
    }

    @Override
    public Boolean getBoolean(String key, Boolean defValue) {
        decode(333, 38, '\ubbd7').intern();
        if (encryptionEnabled) {
            key = secureUtility.encrypt(key);
        }

        if (mPreferences.contains(key)) {
            String securedEncodedValue = mPreferences.getString(key, String.valueOf(defValue));
            try {
                // Boolean.valueOf yields true only for "true" in any letter case, so unexpected
                // decrypted text reads as false instead of failing.
                return Boolean.valueOf(secureUtility.decrypt(securedEncodedValue));
            } catch (SecurePreferencesException padding) {
                CaughtExceptionManager.handleException(padding);
                decode(371, 28, '\ueaac').intern();
                throw padding;
            } catch (NullPointerException e) {
                CaughtExceptionManager.handleException(e);
                decode(371, 28, '\ueaac').intern();
                throw e;
            } catch (Throwable e) {
                CaughtExceptionManager.handleException(e);
                decode(371, 28, '\ueaac').intern();
            }
        }

        return defValue;
    }

    @Override
    public Long getLong(String key, Long defValue) {
        decode(399, 35, '\0').intern();
        if (encryptionEnabled) {
            key = secureUtility.encrypt(key);
        }

        if (mPreferences.contains(key)) {
            String securedEncodedValue = mPreferences.getString(key, String.valueOf(defValue));
            try {
                // Text outside the long range, such as "9223372036854775808", throws
                // NumberFormatException and ends in the default being returned.
                return Long.valueOf(secureUtility.decrypt(securedEncodedValue));
            } catch (SecurePreferencesException padding) {
                CaughtExceptionManager.handleException(padding);
                decode(434, 25, '\u7117').intern();
                throw padding;
            } catch (NullPointerException e) {
                CaughtExceptionManager.handleException(e);
                decode(434, 25, '\u7117').intern();
                throw e;
            } catch (Throwable e) {
                CaughtExceptionManager.handleException(e);
                decode(434, 25, '\u7117').intern();
            }
        }

        return defValue;
    }

    @Override
    public Double getDouble(String key, Double defValue) {
        decode(459, 37, '\0').intern();
        if (encryptionEnabled) {
            key = secureUtility.encrypt(key);
        }

        if (mPreferences.contains(key)) {
            String securedEncodedValue = mPreferences.getString(key, String.valueOf(defValue));
            try {
                return Double.valueOf(secureUtility.decrypt(securedEncodedValue));
            } catch (Throwable e) {
                CaughtExceptionManager.handleException(e);
                decode(496, 27, '\0').intern();
            }
        }

        return defValue;
    }

    @Override
    public void clear() {
        decode(523, 68, '\0').intern();
        // Removes every entry in the file, including ones not written through this wrapper.
        mPreferences.edit().clear().commit();
    }

    private void storeEncrypted(String key, String value) {
        // Keys arrive here already transformed by the caller; only the value is encrypted at this
        // point.
        String secureValueEncoded = secureUtility.encrypt(value);
        mPreferences.edit().putString(key, secureValueEncoded).commit();
    }

    // Rebuilds a string from the encoded character table by XOR with the key and factor
    private static String decode(int offset, int length, char factor) {
        char[] result;
        int index;
        result = new char[length];
        index = 0;
        for (; index < length; ) {
            // Each output char is the table char XOR index*xorKey XOR factor, cut to 16 bits; for
            // index 0 the product is 0, so the first char is just the table char XOR factor, and a
            // factor of '\0' leaves only the index term.
            result[index] = (char) (int) (((long) (encodedChars[offset + index]) ^ (long) index * xorKey) ^ factor);
            index++;
        }

        return new String(result);
    }

}
