package com.lanmelix;

import com.cipher.stream.KeyStream;

import java.util.HashMap;
import java.util.Map;

final class Snapshot implements ConfigItem {
    private static int counterA = 0;
    private static int counterB = 1;
    private static char key;

    private final String label;
    private final long timestamp;

    static {
        key = '\ucbcf';
    }

    Snapshot(String label) {
        this.label = label;
        this.timestamp = System.currentTimeMillis();
    }

    @Override // com.lanmelix.ConfigItem
    public final Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put(decode("", 0, '\u81cb', "", "").intern(), decode("", 759778923, '\u5871', "", "").intern());
        map.put(decode("", 494083385, '\u2006', "", "").intern(), decode("", 165848982, '\u873b', "", "").intern());
        map.put(decode("", 1696756873, '\u18d9', "", "").intern(), this.label);
        map.put(decode("", 0, '\u9b40', "", "").intern(), this.timestamp);
        int i = counterA + 23;
        counterB = i % 128;
        if (i % 2 == 0) {
        }
        return map;
    }

    @Override
    public final boolean equals(Object other) {
        int i = counterB + 61;
        counterA = i % 128;
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        Snapshot snapshot = (Snapshot) other;
        if (this.timestamp == snapshot.timestamp && this.label.equals(snapshot.label)) {
            int i4 = counterA + 53;
            counterB = i4 % 128;
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int hashCode;
        int i = counterA + 11;
        counterB = i % 128;
        switch (i % 2 == 0 ? 'U' : 'D') {
            case 'D':
                hashCode = (this.label.hashCode() * 31) + ((int) (this.timestamp ^ (this.timestamp >>> 32)));
                break;
            default:
                hashCode = this.label.hashCode() / 125 >>> ((int) (this.timestamp % (this.timestamp << 110)));
                break;
        }
        int i2 = counterA + 119;
        counterB = i2 % 128;
        if (i2 % 2 == 0) {
        }
        return hashCode;
    }

    // Decodes a string by XOR-ing it with a keystream built from the seed and state.
    private static String decode(String encoded, int seedOffset, char stateMask, String seed, String state) {
        int i6 = counterB + 3;
        counterA = i6 % 128;
        char[] stateChars = state == null ? null : state.toCharArray();
        char[] seedChars;
        if (seed != null) {
            seedChars = seed.toCharArray();
            int i4 = counterA + 109;
            counterB = i4 % 128;
        } else {
            seedChars = null;
        }
        char[] encodedChars = encoded == null ? null : encoded.toCharArray();
        char[] stateCopy = (char[]) stateChars.clone();
        char[] seedCopy = (char[]) seedChars.clone();
        stateCopy[0] ^= stateMask;
        seedCopy[2] += (char) seedOffset;
        int length = encodedChars.length;
        char[] result = new char[length];
        for (int index = 0; index < length; index++) {
            int i7 = counterA + 121;
            counterB = i7 % 128;
            KeyStream.step(stateCopy, seedCopy, index);
            result[index] = (char) (int) ((long) (encodedChars[index] ^ stateCopy[(index + 3) % 4]) ^ key);
        }
        return new String(result);
    }
}
