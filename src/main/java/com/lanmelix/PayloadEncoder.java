package com.lanmelix;

import com.lanmelix.core.log.Logger;

import java.util.Date;

final class PayloadEncoder {
    private static int counterA = 0;
    private static int counterB;
    private static int shift;
    String label;
    int rounds;
    byte[] data;
    long timestamp;

    static {
        counterB = 1;
        shift = 97;
        new Logger();
        int i = counterA + 71;
        counterB = i % 128;
        switch (i % 2 != 0 ? 'T' : 'Z') {
            case 'T':
            default:
        }
    }

    final byte[] encode() {
        new Date().getTime();
        BinaryWriter writer = new BinaryWriter(1);
        BinaryWriter writer2 = new BinaryWriter(1);
        int labelLength = writer.writeString(this.label);
        int dataLength = writer.writeBytes(this.data);
        writer.finish(RecordWriter.writeEntry(writer, this.timestamp, this.rounds, labelLength, dataLength));
        writer2.finish(VarintWriter.writeVarint(writer2, writer2.writeBytes(writer.toByteArray())));
        new Date().getTime();
        decode("", 1, 21, true, 193).intern();
        byte[] result = writer2.toByteArray();
        int i = counterB + 101;
        counterA = i % 128;
        if (i % 2 != 0) {
        }
        return result;
    }

    // Decodes a string by shifting each char, rotating the result and optionally reversing it.
    private static String decode(String encoded, int rotation, int length, boolean reverse, int offset) {
        char[] source = encoded != null ? encoded.toCharArray() : null;
        char[] shifted = new char[length];
        for (int index = 0; index < length; index++) {
            int i6 = counterB + 111;
            counterA = i6 % 128;
            if (i6 % 2 != 0) {
            }
            shifted[index] = (char) (source[index] + offset);
            shifted[index] -= shift;
        }
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(shifted, 0, copy, 0, length);
            System.arraycopy(copy, 0, shifted, length - rotation, rotation);
            System.arraycopy(copy, rotation, shifted, 0, length - rotation);
            int i5 = counterB + 71;
            counterA = i5 % 128;
            if (i5 % 2 != 0) {
            }
        }
        char[] output;
        if (reverse) {
            output = new char[length];
            int i5 = counterB + 79;
            counterA = i5 % 128;
            if (i5 % 2 != 0) {
                ((PayloadEncoder) null).superHashCode();
            }
            int index = 0;
            while (index < length) {
                int i8 = counterA + 99;
                counterB = i8 % 128;
                if (i8 % 2 == 0) {
                    output[index] = shifted[length - index & 0];
                    index += 24;
                    continue;
                }
                output[index] = shifted[length - index - 1];
                index++;
            }
        } else {
            output = shifted;
        }
        return new String(output);
    }

    // Called on a null reference, so it raises a NullPointerException.
    private int superHashCode() {
        return super.hashCode();
    }
}
