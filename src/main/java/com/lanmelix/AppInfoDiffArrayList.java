/*
 * Wraps an ArrayList of AppInfoDiff items and forwards each list operation to it, so the type can
 * serve as an IAppInfoDiffList while also being convertible to a map and serializable. toMap walks
 * the items through this class's own iterator and collects each item's own map form into one list
 * stored under a single key. Methods also advance two static counters that all instances share,
 * each held in 0..127 by the modulo. Serialization writes and reads only the backing list.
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

final class AppInfoDiffArrayList implements IAppInfoDiffList, MapConvertible<String, Map<String, Object>>, Serializable {
    // Rolling counters; on some parities a null receiver is dereferenced on purpose.
    private static int step = 0;
    /**
     * Each update adds a constant to one counter and stores the sum modulo 128 in a counter; for
     * example add(int, Object) with step 0 and _step 1 sets step to (1 + 65) % 128 = 66, then
     * _step to (66 + 43) % 128 = 109.
     */
    private static int _step = 1;

    /**
     * The four key chars are passed together to PairCipher.decryptPair by decodeString, in the
     * order first, second, third, fourth.
     */
    private static char fourthKey = '\u5bf8';
    private static char thirdKey = '\u539b';
    private static char secondKey = '\ua441';
    private static char firstKey = '\u8495';

    /**
     * Backing list that holds every element; it is not final because readObject replaces it with
     * the deserialized list.
     */
    private ArrayList<AppInfoDiff> items = new ArrayList<>();

    @Override
    public final void add(int i, Object o) {
        int next = _step + 65;
        step = next % 128;
        // The cast makes an element of any other type fail with ClassCastException before the list
        // changes, while null passes the cast and is stored; i must lie in 0..size().
        items.add(i, (AppInfoDiff) o);
        int after = step + 43;
        _step = after % 128;
    }

    @Override
    public final boolean add(Object o) {
        int next = step + 39;
        _step = next % 128;
        // Same cast as the indexed add; ArrayList.add always returns true here.
        boolean added = items.add((AppInfoDiff) o);
        int after = _step + 27;
        step = after % 128;
        return added;
    }

    @Override
    public final Object set(int i, Object o) {
        int next = step + 53;
        _step = next % 128;
        // Returns the element previously at i; i must lie in 0..size()-1.
        AppInfoDiff previous = items.set(i, (AppInfoDiff) o);
        int after = step + 35;
        _step = after % 128;
        return previous;
    }

    @Override
    public final Map<String, Map<String, Object>> toMap() {
        // Presized with size() so the list does not grow while collecting; size() and iterator()
        // go through this class and advance the counters too.
        List<Object> entries = new ArrayList<>(size());
        Iterator<AppInfoDiff> iterator = iterator();
        int next = step + 117;
        _step = next % 128;
        while (iterator.hasNext()) {
            int inner = step + 7;
            _step = inner % 128;
            // Each element contributes its own toMap result in list order, so an empty list yields
            // an empty entries list.
            entries.add(iterator.next().toMap());
        }
        Map map = new HashMap<>();
        // The result is a raw HashMap with exactly one entry, whose key is the interned decoded
        // string and whose value is the entries list.
        map.put(decodeString("").intern(), entries);
        return map;
    }

    /**
     * Typed counterpart of add(Object) that skips the cast and returns ArrayList.add's result.
     */
    public final boolean addItem(AppInfoDiff appInfoDiff) {
        int next = _step + 17;
        step = next % 128;
        return items.add(appInfoDiff);
    }

    @Override
    public final boolean addAll(int i, Collection<? extends AppInfoDiff> collection) {
        int next = _step + 39;
        step = next % 128;
        // Inserts the collection's elements starting at i in its iteration order, shifting later
        // elements right; i must lie in 0..size().
        return items.addAll(i, collection);
    }

    @Override
    public final boolean addAll(Collection<? extends AppInfoDiff> collection) {
        int next = _step + 99;
        step = next % 128;
        // Appends in the collection's iteration order and returns true only when the collection
        // was non-empty.
        boolean added = items.addAll(collection);
        if (next % 2 != 0) {
            ((AppInfoDiffArrayList) null).hashCodeOf();
        }
        int after = _step + 93;
        step = after % 128;
        return added;
    }

    @Override
    public final void clear() {
        int next = _step + 71;
        step = next % 128;
        items.clear();
        int after = _step + 65;
        step = after % 128;
    }

    @Override
    public final boolean contains(Object o) {
        int next = _step + 95;
        step = next % 128;
        // Matching uses the argument's equals against each element in turn.
        boolean contained = items.contains(o);
        if (next % 2 != 0) {
            ((AppInfoDiffArrayList) null).hashCodeOf();
        }
        return contained;
    }

    @Override
    public final boolean containsAll(Collection<?> collection) {
        int next = _step + 101;
        step = next % 128;
        boolean res = items.containsAll(collection);
        if (next % 2 != 0) {
            ((AppInfoDiffArrayList) null).hashCodeOf();
        }
        int after = step + 89;
        _step = after % 128;
        return res;
    }

    @Override
    public final boolean equals(Object o) {
        boolean result;
        if (o instanceof AppInfoList) {
            int next = step + 5;
            _step = next % 128;
            // ArrayList.equals is true only when the argument is a List with equal elements in the
            // same order; any other argument, including another instance of this class unless it
            // is an AppInfoList, falls back to identity.
            result = items.equals((AppInfoList) o);
        } else {
            result = super.equals(o);
            int next = _step + 115;
            step = next % 128;
        }
        return result;
    }

    @Override
    public final int hashCode() {
        int next = _step + 27;
        step = next % 128;
        int after = _step + 53;
        step = after % 128;
        // A constant zero keeps hashCode consistent with equals for every content, so equal
        // objects always share a hash, and every instance lands in the same hash bucket.
        return 0;
    }

    @Override
    public final int indexOf(Object o) {
        int next = _step + 47;
        step = next % 128;
        // Returns the first matching position, or -1 when no element matches.
        int index = items.indexOf(o);
        int after = step + 109;
        _step = after % 128;
        return index;
    }

    @Override
    public final boolean isEmpty() {
        int next = _step + 53;
        step = next % 128;
        boolean empty = items.isEmpty();
        int after = step + 91;
        _step = after % 128;
        if (after % 2 == 0) {
            ((AppInfoDiffArrayList) null).hashCodeOf();
        }
        return empty;
    }

    @Override
    public final Iterator<AppInfoDiff> iterator() {
        int next = step + 95;
        _step = next % 128;
        // Returns the backing list's own iterator, so removals through it change this list and
        // structural changes made elsewhere make it fail fast.
        Iterator<AppInfoDiff> iterator = items.iterator();
        int after = _step + 59;
        step = after % 128;
        return iterator;
    }

    @Override
    public final int lastIndexOf(Object o) {
        int next = step + 21;
        _step = next % 128;
        // Returns the last matching position, or -1 when no element matches.
        int index = items.lastIndexOf(o);
        int after = _step + 97;
        step = after % 128;
        return index;
    }

    @Override
    public final ListIterator<AppInfoDiff> listIterator() {
        int next = step + 73;
        _step = next % 128;
        ListIterator<AppInfoDiff> iterator = items.listIterator();
        int after = _step + 43;
        step = after % 128;
        return iterator;
    }

    @Override
    public final ListIterator<AppInfoDiff> listIterator(int i) {
        int next = _step + 31;
        step = next % 128;
        // The iterator starts before position i, which must lie in 0..size().
        return items.listIterator(i);
    }

    @Override
    public final boolean remove(Object o) {
        int next = _step + 23;
        step = next % 128;
        // Removes only the first matching element, if any.
        boolean removed = items.remove(o);
        int after = step + 41;
        _step = after % 128;
        return removed;
    }

    @Override
    public final boolean removeAll(Collection<?> collection) {
        int next = step + 121;
        _step = next % 128;
        boolean removed = items.removeAll(collection);
        if (next % 2 == 0) {
            ((AppInfoDiffArrayList) null).hashCodeOf();
        }
        int after = step + 65;
        _step = after % 128;
        return removed;
    }

    @Override
    public final boolean retainAll(Collection<?> collection) {
        int next = step + 55;
        _step = next % 128;
        // Keeps only elements that the given collection contains, returning true if any were
        // removed.
        return items.retainAll(collection);
    }

    @Override
    public final int size() {
        int next = step + 99;
        _step = next % 128;
        return items.size();
    }

    @Override
    public final List<AppInfoDiff> subList(int fromIndex, int toIndex) {
        int next = step + 71;
        _step = next % 128;
        // The sublist is a view backed by items; structural changes made to items outside the view
        // invalidate it.
        List<AppInfoDiff> list = items.subList(fromIndex, toIndex);
        if (next % 2 == 0) {
            ((AppInfoDiffArrayList) null).hashCodeOf();
        }
        int after = step + 27;
        _step = after % 128;
        return list;
    }

    @Override
    public final Object[] toArray() {
        int next = _step + 65;
        step = next % 128;
        Object[] array = items.toArray();
        if (next % 2 != 0) {
            ((AppInfoDiffArrayList) null).hashCodeOf();
        }
        return array;
    }

    @Override
    public final <T> T[] toArray(T[] ts) {
        int next = step + 89;
        _step = next % 128;
        // If ts is large enough it is filled and the slot after the last element set to null;
        // otherwise a new array of ts's runtime type is returned.
        T[] res = items.toArray(ts);
        if (next % 2 == 0) {
            ((AppInfoDiffArrayList) null).hashCodeOf();
        }
        return res;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        int next = _step + 49;
        step = next % 128;
        // Only the backing list is written, with no defaultWriteObject call, so readObject must
        // read exactly this one object back.
        out.writeObject(items);
        int after = _step + 105;
        step = after % 128;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        int next = step + 63;
        _step = next % 128;
        // The cast is unchecked, so element types are only checked when elements are later used as
        // AppInfoDiff.
        items = (ArrayList<AppInfoDiff>) in.readObject();
        int after = _step + 15;
        step = after % 128;
    }

    @Override
    public final Object remove(int i) {
        int next = step + 95;
        _step = next % 128;
        // Returns the removed element and shifts later elements left; i must lie in 0..size()-1.
        return items.remove(i);
    }

    @Override
    public final Object get(int i) {
        int next = _step + 113;
        step = next % 128;
        AppInfoDiff item = items.get(i);
        int after = step + 81;
        _step = after % 128;
        return item;
    }

    // Decodes the input two chars at a time; the first decoded char holds the result length.
    private static String decodeString(String input) {
        int next = step + 113;
        _step = next % 128;

        char[] chars;
        if (input == null) {
            chars = null;
        } else {
            int inner = _step + 79;
            step = inner % 128;
            chars = input.toCharArray();
            if (inner % 2 != 0) {
                ((AppInfoDiffArrayList) null).hashCodeOf();
            }
        }

        // Input length must be even, because each pass reads chars[i] and chars[i + 1] and
        // decrypts them together in place in pair.
        char[] decoded = new char[chars.length];
        char[] pair = new char[2];
        for (int i = 0; i < chars.length; i += 2) {
            pair[0] = chars[i];
            pair[1] = chars[i + 1];
            com.strings.cipher.PairCipher.decryptPair(pair, firstKey, secondKey, thirdKey, fourthKey);
            decoded[i] = pair[0];
            decoded[i + 1] = pair[1];
        }
        char length = decoded[0];
        // The string starts after the length char, so that length must not exceed the decoded
        // length minus one.
        return new String(decoded, 1, length);
    }

    private int hashCodeOf() {
        // Returns Object's identity-based hash, not the constant from the overridden hashCode.
        return super.hashCode();
    }
}
