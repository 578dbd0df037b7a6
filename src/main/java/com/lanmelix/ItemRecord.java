/*
 * Holds one record (type, label, rank, uid, score and a list of child KeyedRecord objects) and
 * converts it to a map through MapConvertible. toMap and toString never use string literals for
 * keys or labels; they build them by decoding slices of the static keyTable with decryptString,
 * which masks each char with xorKey. The static counters opCounter and opState are shared by every
 * instance and rewritten by most methods, but they hold no record data. Java serialization goes
 * through the private writeObject and readObject hooks, which use the default field format.
 */
package com.lanmelix;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ItemRecord implements MapConvertible<String, Object>, Serializable {
    // Counters stepped on most calls; their parity selects the branches that dereference null.
    private static int opCounter = 0, opState = 1;
    /**
     * Multiplied by each char's index in decryptString, so each position in a decoded string gets
     * a different mask.
     */
    private static long xorKey = -4444632228392902197L;
    private static char[] keyTable = {};
    private String type;

    private String label;

    private int rank;

    private int uid;

    private int score;

    /**
     * getItems hands out this same list, so a caller's changes to it show up in toMap, equals and
     * hashCode; addItem appends and keeps duplicates.
     */
    private final List<KeyedRecord> items = new ArrayList<>();

    @Override
    public final Map<String, Object> toMap() {
        HashMap<String, Object> map = new HashMap<>();
        // Each toMap call decodes and interns its keys again. Only type, label, rank and score get
        // fixed entries; uid appears in toString, equals and hashCode but never in the map.
        map.put(decryptString(0, 4, '\u2399').intern(), type);
        map.put(decryptString(4, 2, '\u962b').intern(), label);
        map.put(decryptString(6, 4, '\u49d6').intern(), rank);
        map.put(decryptString(10, 5, '\u3c59').intern(), score);
        // The child list entry is written only when there is at least one child, so a record with
        // no items has no key for it at all.
        if (items.size() > 0) {
            List<Object> list = new ArrayList<>();
            for (KeyedRecord doubleRecord : items) {
                opState = (opCounter + 35) % 128;
                // Each child is converted through its own toMap, and the list keeps insertion
                // order.
                list.add(doubleRecord.toMap());
            }
            map.put(decryptString(15, 8, '\0').intern(), list);
        }
        opCounter = (opState + 73) % 128;
        return map;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        opState = (opCounter + 67) % 128;
        // Writes every non-static, non-transient field (type, label, rank, uid, score, items); the
        // static counters are not part of the stream.
        out.defaultWriteObject();
        opState = (opCounter + 3) % 128;
        if (opState % 2 == 0) ((ItemRecord) null).superHashCode();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        opState = (opCounter + 61) % 128;
        // Restores the same fields, including the final items list, in the order writeObject wrote
        // them.
        in.defaultReadObject();
        opCounter = (opState + 43) % 128;
    }

    final void setType(String str) {
        opCounter = (opState + 45) % 128;
        this.type = str;
        opCounter = (opState + 77) % 128;
    }

    final void setLabel(String str) {
        opCounter = (opState + 123) % 128;
        this.label = str;
        opState = (opCounter + 3) % 128;
    }

    final void setRank(int i) {opCounter = (opState + 63) % 128;this.rank = i;if (opCounter % 2 != 0) ((ItemRecord) null).superHashCode();opState = (opCounter + 35) % 128;}

    final int getUid() {
        opCounter = (opState + 119) % 128;
        int i = this.uid;
        return i;
    }

    final void setUid(int i) {
        opState = (opCounter + 109) % 128;
        this.uid = i;
        opCounter = (opState + 67) % 128;
    }

    final int getScore() {
        opState = (opCounter + 75) % 128;
        int i = this.score;
        if (opState % 2 == 0) ((ItemRecord) null).superHashCode();
        opCounter = (opState + 89) % 128;
        return i;
    }

    final void setScore(int i) {
        opCounter = (opState + 93) % 128;
        this.score = i;
        opState = (opCounter + 13) % 128;
    }

    final void addItem(KeyedRecord item) {
        opState = (opCounter + 1) % 128;
        items.add(item);
        if (opState % 2 == 0) ((ItemRecord) null).superHashCode();
    }

    final List<KeyedRecord> getItems() {
        opCounter = (opState + 59) % 128;
        List<KeyedRecord> list = this.items;
        opState = (opCounter + 111) % 128;
        return list;
    }


    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        // Label slices run back to back: 23–41, 41–53, 53–66, 66–72, 72–80 and 80–91, after
        // toMap's 0–23, so keyTable must hold at least 91 chars. The quote after type and after
        // label and the closing brace are appended literally.
        sb.append(decryptString(23, 18, '\ud7d4').intern());
        sb.append(type);
        sb.append('\'');
        sb.append(decryptString(41, 12, '\0').intern());
        sb.append(label);
        sb.append('\'');
        sb.append(decryptString(53, 13, '\u7465').intern());
        sb.append(rank);
        sb.append(decryptString(66, 6, '\0').intern());
        sb.append(uid);
        sb.append(decryptString(72, 8, '\0').intern());
        sb.append(score);
        sb.append(decryptString(80, 11, '\0').intern());
        sb.append(items.toString());
        sb.append('}');
        opCounter = (opState + 99) % 128;
        return sb.toString();
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            opCounter = (opState + 123) % 128;
            return true;
        }

        if (o == null) return false;
        opCounter = (opState + 43) % 128;
        // Compares exact classes; since the class is final this matches an instanceof check.
        if (getClass() != o.getClass()) return false;

        ItemRecord that = (ItemRecord) o;

        // Primitive fields are compared first because they are cheapest; null-safe string checks
        // follow, and the list check last compares children pairwise with KeyedRecord.equals.
        if (rank != that.rank) {
            opCounter = (opState + 53) % 128;
            return false;
        }
        if (uid != that.uid) return false;
        if (score != that.score) {
            opState = (opCounter + 101) % 128;
            return false;
        }
        if (type != null ? !type.equals(that.type) : that.type != null)
            return false;
        if (label != null ? !label.equals(that.label) : that.label != null)
            return false;
        return items.equals(that.items);

    }

    @Override
    public final int hashCode() {
        // Uses the 31-multiplier scheme over the same fields as equals, with null strings counted
        // as 0. Example: both strings null, rank 1, uid 0, score 0, no items gives 0, 1, 31, 961,
        // then 31*961 + 1 (the empty list's hash) = 29792.
        int result;
        if (type != null) {
            opState = (opCounter + 91) % 128;
            result = type.hashCode();
        } else {
            result = 0;
        }
        if (label == null) opState = (opCounter + 31) % 128;
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + rank;
        result = 31 * result + uid;
        result = 31 * result + score;
        result = 31 * result + items.hashCode();
        return result;
    }

    // Decodes len chars of the key table starting at start.
    private static String decryptString(int start, int len, char xor) {
        opCounter = (opState + 15) % 128;
        char[] chars = new char[len];

        for (int i = 0; i < len; i++) {
            // Char i is keyTable[start+i] XOR (i*xorKey XOR xor), cut to 16 bits by the char cast;
            // at i = 0 only xor applies. start+len must not exceed keyTable.length or the read
            // throws ArrayIndexOutOfBoundsException.
            chars[i] = (char)((keyTable[start + i]) ^ ((long)(i)*xorKey ^ (long)xor));
            opCounter = (opState + 125) % 128;
        }
        return new String(chars);
    }

    private int superHashCode() {
        // Returns Object's identity hash rather than the field-based value from hashCode.
        return super.hashCode();
    }

}
