/*
 * Keeps a list of IAppInfo entries in an ArrayList and forwards each List operation to it. toMap
 * gathers every entry's own map into one list and stores it under a single key built by decode.
 * decode turns characters into text through a static table, and the two static flags choose which
 * of its arguments it reads. Custom serialization writes and reads only the backing list.
 */
package com.lanmelix;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

final class AppInfoList implements IAppInfoList, MapConvertible<String, Map<String, Object>>, Serializable {

    /**
     * Lookup used by decode: an input value plus or minus the shift selects an entry, and that
     * entry minus modulus becomes an output char.
     */
    private static char[] table = {};
    private static int modulus = 256;
    /**
     * While true, decode reads only its raw argument. When it is false, useFirstPath picks text,
     * and otherwise codes is used.
     */
    private static boolean useMainPath = true;
    private static boolean useFirstPath = true;

    /**
     * The only instance state, and the only thing written by writeObject.
     */
    private ArrayList<IAppInfo> apps;

    AppInfoList() {
        apps = new ArrayList<>();
    }

    /**
     * A negative capacity makes the ArrayList constructor throw IllegalArgumentException.
     */
    AppInfoList(int initialCapacity) {
        apps = new ArrayList<>(initialCapacity);
    }

    /**
     * Convert application list to a map holding the map of every application
     *
     * @return map with the list of application maps under a single key
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Map<String, Map<String, Object>> toMap() {
        // Presized to size() so the list does not regrow, and entries keep the backing list's
        // order.
        List<Object> entries = new ArrayList<>(size()); for (IAppInfo app : this) entries.add(app.toMap());
        // The raw type lets a List sit where the declared value type is Map<String, Object>, which
        // the unchecked suppression covers.
        Map appMap = new HashMap<>();
        // With useMainPath set, only the raw argument is read, so the null codes and text are
        // never touched. The shift passed is 127.
        appMap.put(decode(null, null, 127, "").intern(), entries);
        return appMap;
    }

    /**
     * add app info to list
     *
     * @param appInfo application info
     * @return boolean, true if added successfully
     */
    public boolean addInfo(IAppInfo appInfo) {
        // Same effect as add(IAppInfo). For an ArrayList the result is always true.
        return apps.add(appInfo);
    }

    @Override
    public void add(int index, IAppInfo appInfo) {
        // An index outside 0..size() throws IndexOutOfBoundsException.
        apps.add(index, appInfo);
    }

    @Override
    public boolean add(IAppInfo appInfo) {
        return apps.add(appInfo);
    }

    @Override
    public IAppInfo set(int index, IAppInfo appInfo) {
        return apps.set(index, appInfo);
    }

    @Override
    public boolean addAll(int i, Collection<? extends IAppInfo> collection) {
        return apps.addAll(i, collection);
    }

    @Override
    public boolean addAll(Collection<? extends IAppInfo> collection) {
        return apps.addAll(collection);
    }

    @Override
    public void clear() {
        apps.clear();
    }

    @Override
    public boolean contains(Object o) {
        return apps.contains(o);
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return apps.containsAll(c);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AppInfoList)) {
            // Any other type falls back to Object's identity comparison.
            return super.equals(o);
        } else {
            AppInfoList list = (AppInfoList) o;
            return this.apps.equals(list);
        }
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public int indexOf(Object o) {
        return apps.indexOf(o);
    }

    @Override
    public boolean isEmpty() {
        return apps.isEmpty();
    }

    @Override
    public Iterator<IAppInfo> iterator() {
        return apps.iterator();
    }

    @Override
    public int lastIndexOf(Object o) {
        return apps.lastIndexOf(o);
    }

    @Override
    public ListIterator<IAppInfo> listIterator() {
        return apps.listIterator();
    }

    @Override
    public ListIterator<IAppInfo> listIterator(int i) {
        return apps.listIterator(i);
    }

    @Override
    public boolean remove(Object o) {
        return apps.remove(o);
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        return apps.removeAll(collection);
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        return apps.retainAll(collection);
    }

    @Override
    public int size() {
        return apps.size();
    }

    @Override
    public List<IAppInfo> subList(int i, int i1) {
        // The returned view is backed by apps, so changes through it write through, and structural
        // changes to apps made outside the view invalidate it.
        return apps.subList(i, i1);
    }

    @Override
    public Object[] toArray() {
        return apps.toArray();
    }

    @Override
    public <T> T[] toArray(T[] ts) {
        return apps.toArray(ts);
    }

    private void writeObject(ObjectOutputStream s) throws IOException {
        // Only the list goes to the stream, and readObject must read back that same single object.
        s.writeObject(apps);
    }

    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        // A stream holding a non-list object fails here with ClassCastException.
        apps = (ArrayList<IAppInfo>) s.readObject();
    }

    @Override
    public IAppInfo remove(int index) {
        return apps.remove(index);
    }

    @Override
    public IAppInfo get(int index) {
        return apps.get(index);
    }

    // Decodes an obfuscated string by reading the input backwards through the lookup table
    private static String decode(int[] codes, String text, int shift, String raw) {
        try {
            // ISO-8859-1 maps each char to one byte, but Java bytes are signed. A byte of -1 plus
            // shift 127 therefore selects table[126].
            byte[] bytes = raw != null ? raw.getBytes("ISO-8859-1") : null;
            char[] chars = text != null ? text.toCharArray() : null;
            String result;
            if (useMainPath) {
                // The output is reversed relative to the input. For length 3, decoded[0] comes
                // from bytes[2].
                int length = bytes.length;
                char[] decoded = new char[length];
                for (int index = 0; index < length; index++) {
                    decoded[index] = (char) (table[bytes[length - 1 - index] + shift] - modulus);
                }
                result = new String(decoded);
            } else if (useFirstPath) {
                // A null text reaching this path throws NullPointerException, which the catch
                // below passes on. The same holds for codes.
                int length = chars.length;
                char[] decoded = new char[length];
                for (int index = 0; index < length; index++) {
                    decoded[index] = (char) (table[chars[length - 1 - index] - shift] - modulus);
                }
                result = new String(decoded);
            } else {
                int length = codes.length;
                char[] decoded = new char[length];
                for (int index = 0; index < length; index++) {
                    decoded[index] = (char) (table[codes[length - 1 - index] - shift] - modulus);
                }
                result = new String(decoded);
            }
            return result;
        } catch (Throwable thrown) {
            // Any Throwable, including the checked exception getBytes declares, leaves unwrapped.
            // The throw keyword tells the compiler this branch never returns.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged with
        // no checked exception declared by callers.
        throw (T) thrown;
    }

}
