package com.lanmelix;

import com.cipher.stream.KeyStream;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class PackageInfo2 implements MapConvertible<String, Object>, Serializable {
    private static int counterA = 0;
    private static int counterB = 1;
    private static int key;

    private String packageName;
    private ArrayList<EventTrace> traces;

    static {
        key = -1496094701;
    }

    PackageInfo2(String pkg) {
        if (pkg == null) {
            throw new NullPointerException(decode("", 0, '\0', "", "").intern());
        }
        this.packageName = pkg;
        this.traces = new ArrayList<>();
    }

    final ArrayList<EventTrace> getEntries() {
        int i = counterB + 123;
        counterA = i % 128;
        ArrayList<EventTrace> entries;
        if (i % 2 != 0) {
            entries = this.traces;
            ((PackageInfo2) null).superHashCode();
        } else {
            entries = this.traces;
        }
        return entries;
    }

    final void mergeFrom(PackageInfo2 other) {
        int i = counterB + 99;
        counterA = i % 128;
        if (other == null) {
            return;
        }
        this.traces.addAll(other.traces);
        int i2 = counterB + 59;
        counterA = i2 % 128;
        switch (i2 % 2 != 0 ? ' ' : '%') {
            case '%':
                return;
            default:
                ((PackageInfo2) null).superHashCode();
                return;
        }
    }

    final void setLastTimestamp(long ts) {
        int i = counterA + 11;
        counterB = i % 128;
        EventTrace lastTrace;
        if (i % 2 == 0) {
            lastTrace = this.traces.get(this.traces.size() ^ 0);
        } else {
            lastTrace = this.traces.get(this.traces.size() - 1);
        }
        if (lastTrace != null) {
            lastTrace.closeSpan(ts);
        }
        int i2 = counterA + 75;
        counterB = i2 % 128;
        if (i2 % 2 == 0) {
        }
    }

    public final EventTrace getLast() {
        int i = counterB + 99;
        counterA = i % 128;
        if (i % 2 == 0) {
        }
        EventTrace eventTrace = this.traces.get(this.traces.size() - 1);
        int i2 = counterB + 83;
        counterA = i2 % 128;
        if (i2 % 2 != 0) {
        }
        return eventTrace;
    }

    final void addEntry(EventTrace trace) {
        int i = counterA + 101;
        counterB = i % 128;
        if (i % 2 == 0) {
        }
        this.traces.add(trace);
        int i2 = counterA + 75;
        counterB = i2 % 128;
        switch (i2 % 2 == 0 ? '*' : 28) {
            case '*':
            default:
        }
    }

    @Override // com.lanmelix.MapConvertible
    public final Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put(decode("", -1261999342, '\u5aa3', "", "").intern(), this.packageName);
        ArrayList arrayList = new ArrayList();
        Iterator<EventTrace> it = this.traces.iterator();
        while (it.hasNext()) {
            int i3 = counterB + 63;
            counterA = i3 % 128;
            if (i3 % 2 != 0) {
            }
            arrayList.add(it.next().toMap());
        }
        map.put(decode("", 0, '\u171b', "", "").intern(), arrayList);
        int i = counterA + 97;
        counterB = i % 128;
        return map;
    }

    public final String getPackage() {
        int i = counterB + 31;
        counterA = i % 128;
        switch (i % 2 == 0 ? '+' : 'M') {
            case 'M':
                return this.packageName;
            default:
                return this.packageName;
        }
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        int i = counterA + 25;
        counterB = i % 128;
        stream.defaultWriteObject();
        if (i % 2 == 0) {
            ((PackageInfo2) null).superHashCode();
        }
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        int i = counterB + 107;
        counterA = i % 128;
        stream.defaultReadObject();
        int i2 = counterA + 125;
        counterB = i2 % 128;
        if (i2 % 2 == 0) {
            ((PackageInfo2) null).superHashCode();
        }
    }

    @Override
    public final boolean equals(Object other) {
        int i = counterB + 13;
        counterA = i % 128;
        if (this == other) {
            return true;
        }
        if (other == null) {
            int i2 = counterA + 57;
            counterB = i2 % 128;
            return false;
        }
        if (getClass() != other.getClass()) {
            int i2 = counterA + 57;
            counterB = i2 % 128;
            return false;
        }
        PackageInfo2 that = (PackageInfo2) other;
        if (this.traces != null ? !this.traces.equals(that.traces) : that.traces != null) {
            return false;
        }
        if (this.packageName == null) {
            if (that.packageName == null) {
                int i2 = counterB + 105;
                counterA = i2 % 128;
                return true;
            }
            return false;
        }
        int i3 = counterA + 103;
        counterB = i3 % 128;
        return this.packageName.equals(that.packageName);
    }

    @Override
    public final int hashCode() {
        int i;
        if (this.traces != null) {
            int i3 = counterA + 119;
            counterB = i3 % 128;
            if (i3 % 2 == 0) {
                i = this.traces.hashCode();
                ((PackageInfo2) null).superHashCode();
            } else {
                i = this.traces.hashCode();
            }
        } else {
            i = 0;
        }
        int traces = i * 31;
        int pkg = 0;
        if (this.packageName != null) {
            int i4 = counterA + 33;
            counterB = i4 % 128;
            pkg = this.packageName.hashCode();
            int i5 = counterA + 1;
            counterB = i5 % 128;
            if (i5 % 2 == 0) {
            }
        }
        return pkg + traces;
    }

    // Decodes a string by XOR-ing it with a keystream built from the seed and state.
    private static String decode(String encoded, int seedOffset, char stateMask, String seed, String state) {
        int i4 = counterA + 53;
        counterB = i4 % 128;
        if (i4 % 2 == 0) {
        }
        char[] stateChars = state != null ? state.toCharArray() : null;
        char[] seedChars = seed != null ? seed.toCharArray() : null;
        char[] encodedChars;
        if (encoded != null) {
            int i2 = counterB + 89;
            counterA = i2 % 128;
            encodedChars = encoded.toCharArray();
            if (i2 % 2 != 0) {
                ((PackageInfo2) null).superHashCode();
            }
        } else {
            encodedChars = null;
        }
        char[] stateCopy = (char[]) stateChars.clone();
        char[] seedCopy = (char[]) seedChars.clone();
        stateCopy[0] ^= stateMask;
        seedCopy[2] += (char) seedOffset;
        int length = encodedChars.length;
        char[] result = new char[length];
        int i5 = counterB + 21;
        counterA = i5 % 128;
        if (i5 % 2 != 0) {
            ((PackageInfo2) null).superHashCode();
        }
        for (int index = 0; index < length; index++) {
            KeyStream.step(stateCopy, seedCopy, index);
            result[index] = (char) (int) ((long) (encodedChars[index] ^ stateCopy[(index + 3) % 4]) ^ key);
        }
        return new String(result);
    }

    // Called on a null reference, so it raises a NullPointerException.
    private int superHashCode() {
        return super.hashCode();
    }
}
