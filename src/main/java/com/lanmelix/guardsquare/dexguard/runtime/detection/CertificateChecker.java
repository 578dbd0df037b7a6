/*
 * Obtains an array from the given Context through a chain of reflective calls, derives a byte
 * array from each entry, and compares it with an expected value given as four ints, two longs or a
 * hex string. The public overloads funnel inward: the String form parses into two longs, the
 * Context-only form supplies a built-in four-int value, and every path ends in verifyIntDigest or
 * verifyLongDigest. Those two run the same lookups with the same decodeString arguments and differ
 * only in how the bytes are viewed for comparison. Every method except superHashCode reads and
 * overwrites the shared counters opCounter and stepCounter. Their parity mostly picks between
 * branches that behave alike, but in two overloads it decides the mask passed down or whether a
 * call on a null reference throws NullPointerException.
 */
package com.lanmelix.guardsquare.dexguard.runtime.detection;

import android.content.Context;

import java.math.BigInteger;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;

/*
 * Compares the digests of a Context's signing certificates with expected values.
 * Every check returns the given mask with bit 0 toggled when no certificate matches
 * and bit 1 toggled when the reflective lookup fails; on a match the mask comes back unchanged.
 * Class, method and field names used for reflection are decoded at runtime from encodedBytes.
 */
public class CertificateChecker
{
    /**
     * Scratch state shared with stepCounter; each update stores a sum of a counter and a positive
     * constant modulo 128, so both stay within 0 to 127 from their starting values of 0 and 1.
     */
    private static int opCounter = 0;
    private static int stepCounter = 1;
    /**
     * Read in two ways: single entries picked by index serve as keys and lengths for decodeString,
     * and runs starting at offset + 4 supply its per-character deltas.
     */
    private static final byte[] encodedBytes = {48, 66, 21, 66, 16, -7, 17, 0, -3, -2, -51, 56, 15, 2, 9, -12, 12, 9, -67, 24, 47,
            2, 9, -12, 22, -1, 16, -7, 17, 0, -3, -2, -51, 56, 15, 2, 9, -12, 12, 9, -67, 69, 0, -60, 37, 20, 5, 11, -7,
            9, 1, -21, 23, 16, -10, 9, 1, 16, -6, 24, -18, -48, 72, -11, 1, 21, 0, -6, 14, 8, -72, 34, 27, 17, 3, -15,
            9, 1, -30, 40, 1, 1, 17, 4, 16, -7, 17, 0, -3, -2, -51, 56, 15, 2, 9, -12, 12, 9, -67, 69, 0, -60, 37, 20,
            5, 11, -7, 9, 1, -25, 40, -5, 12, -7, 1, 10, -10, 22, 4, 0, -10, 17, 8, 1, 1, 17, 4, 1, 18, -33, 20, 5, 11,
            -7, 9, 1, -25, 40, -5, 12, -2, -42, 58, -2, -12, -33, 52, 3, -14, 27, 1, 18, -33, 20, 5, 11, -7, 9, 1, -21,
            23, 16, -10, 9, 1, 16, 1, 18, -33, 20, 5, 11, -7, 9, 1, -20, 22, 15, -5, 1, 18, -40, 40, 8, 4, -16, 16, -8,
            5, -6, -12, 16, -7, 17, 0, -3, -2, -51, 56, 15, 2, 9, -12, 12, 9, -67, 69, 0, -60, 40, 25, 1, 10, -10, 22,
            4, 0, -10};
    /**
     * Only read, never assigned in this class; masked with 0x3bf it gives 162 and with 0x38 it
     * gives 32, its only two uses.
     */
    private static int seedValue = 226;

    /*
     * Checks a {@link Context}'s signing certificate against the built-in expected digest.
     *
     * @param context     A {@link Context}.
     */
    public static int checkCertificate(Context context)
    {
        int counterValue = stepCounter;
        // (v | 1) + (v & 1) equals v + 1, so with the starting stepCounter of 1 the step is 2 and
        // opCounter becomes 2; only the counters change, never the result.
        int step = (counterValue | 1) + (counterValue & 1);
        opCounter = step % 128;
        if (step % 2 != 0) {}
        // Passing mask 0 means a match returns 0, no matching entry returns 1, and a failed lookup
        // returns 2.
        int result = checkCertificate(context, 0);
        int counterAfter = stepCounter;
        // Same identity as above with 0x75, so this adds 117 to stepCounter.
        int stepAfter = (counterAfter | 0x75) + (counterAfter & 0x75);
        opCounter = stepAfter % 128;
        if (stepAfter % 2 == 0) {}
        return result;
    }


    /*
     * Checks a {@link Context}'s signing certificate against the built-in expected digest.
     *
     * @param context     A {@link Context}.
     * @param onFailMask  The mask whose bits are toggled and returned on failure
     */
    public static int checkCertificate(Context context, int onFailMask) {
        int counterValue = stepCounter;
        // ((v & 0x27) << 1) + (v ^ 0x27) equals v + 39; for example stepCounter 1 gives 40 and
        // opCounter 40.
        int step = ((counterValue & 0x27) << 1) + (counterValue ^ 0x27);
        opCounter = step % 128;
        int result;
        // The expected digest, as four ints
        switch (step % 2 == 0 ? 1 : 0) {
            case 1:
                // Both branches make the same call, so the parity of the step has no effect on the
                // result.
                result = checkCertificate(context, -84407605, 650709213, 1071948918, 456605377, onFailMask);
                break;
            default:
                result = checkCertificate(context, -84407605, 650709213, 1071948918, 456605377, onFailMask);
                break;
        }
        // Adds 121 to opCounter and stores the remainder in stepCounter; both switch arms below
        // return the same result.
        int stepAfter = opCounter + 122 - 1;
        stepCounter = stepAfter % 128;
        switch (stepAfter % 2 != 0 ? 2 : 49) {
            default:
                return result;
        }
    }


    /*
     * Checks a {@link Context}'s signing certificate against a digest given as ints.
     *
     * @param context     A {@link Context}.
     * @param lari1       An integer-based representation of the signing certificate digest (int 0)
     * @param lari2       An integer-based representation of the signing certificate digest (int 1)
     * @param lari3       An integer-based representation of the signing certificate digest (int 2)
     * @param lari4       An integer-based representation of the signing certificate digest (int 3)
     */
    public static int checkCertificate(Context context, int lari1, int lari2, int lari3, int lari4)
    {
        int zero = 0;
        int step = stepCounter + 1;
        opCounter = step % 128;
        if (step % 2 != 0) {}
        // Delegates with mask 0, so the possible results are 0 for a match, 1 for no match and 2
        // for a failed lookup.
        int result = checkCertificate(context, lari1, lari2, lari3, lari4, 0);
        // Adds 47 to opCounter; the switch below returns result whichever parity comes out.
        int stepAfter = opCounter + 47;
        stepCounter = stepAfter % 128;
        switch (stepAfter % 2 != 0 ? 1 : zero) {
            default:
                return result;
        }
    }

    /*
     * Checks a {@link Context}'s signing certificate against a digest given as ints.
     *
     * @param context     A {@link Context}.
     * @param lari1       An integer-based representation of the signing certificate digest (int 0)
     * @param lari2       An integer-based representation of the signing certificate digest (int 1)
     * @param lari3       An integer-based representation of the signing certificate digest (int 2)
     * @param lari4       An integer-based representation of the signing certificate digest (int 3)
     * @param onFailMask  The mask whose bits are toggled and returned on failure
     */
    public static int checkCertificate(Context context, int lari1, int lari2, int lari3, int lari4, int onFailMask) {
        // Adds 97 to opCounter; the empty branches leave the counters as the only effect.
        int step = opCounter + 97;
        stepCounter = step % 128;
        if (step % 2 == 0) {}
        // The four puts advance the buffer position to its limit, and verifyIntDigest rewinds it
        // before each comparison; lari1 is compared with the first four bytes read big-endian.
        int result = verifyIntDigest(context, IntBuffer.allocate(4).put(lari1).put(lari2).put(lari3).put(lari4), onFailMask);
        int counterValue = stepCounter;
        // (v | 0x2f) + (v & 0x2f) adds 47 to stepCounter.
        int stepAfter = (counterValue | 0x2f) + (counterValue & 0x2f);
        opCounter = stepAfter % 128;
        if (stepAfter % 2 == 0) {}
        return result;
    }

    /*
     * Checks a {@link Context}'s signing certificate against a digest given as longs.
     *
     * @param context   A {@link Context}.
     * @param larl1     A long-based representation of the signing certificate digest (bytes 0 to 7)
     * @param larl2     A long-based representation of the signing certificate digest (bytes 8 to 15)
     */
    public static int checkCertificate(Context context, long larl1, long larl2)
    {
        int counterValue = stepCounter;
        // ((v | 0x57) << 1) - (v ^ 0x57) equals v + 87.
        int step = ((counterValue | 0x57) << 1) - (counterValue ^ 0x57);
        opCounter = step % 128;
        int result;
        // Parity picks the mask passed down: stepCounter 0 gives step 87, odd, so mask 1 is used
        // and a match returns 1, no match 0, failure 3; stepCounter 1 gives 88, even, so mask 0 is
        // used.
        switch (step % 2 == 0 ? 0 : 1) {
            case 1:
                result = checkCertificate(context, larl1, larl2, 1);
                break;
            default:
                result = checkCertificate(context, larl1, larl2, 0);
                break;
        }
        // Reads stepCounter after the nested calls have changed it and adds 87.
        int stepAfter = stepCounter + 87;
        opCounter = stepAfter % 128;
        // An even sum breaks out and returns the result; an odd sum reaches the default branch,
        // where the call on a null reference throws NullPointerException to the caller and the
        // result is lost.
        switch (stepAfter % 2 == 0 ? 61 : 76) {
            case 61:
                break;
            default:
                {
                    ((CertificateChecker) null).superHashCode();
                    break;
                }
        }
        return result;
    }

    /**
     * Packs the two longs into a buffer and hands them to verifyLongDigest with the caller's mask;
     * larl1 is compared with bytes 0 to 7 read big-endian.
     */
    public static int checkCertificate(Context context, long larl1, long larl2, int onFailMask)
    {
        int counterValue = stepCounter;
        // ((v & 0x47) << 1) + (v ^ 0x47) equals v + 71.
        int step = ((counterValue & 0x47) << 1) + (counterValue ^ 0x47);
        opCounter = step % 128;
        if (step % 2 != 0) {}
        // The buffer's position sits at its end after the puts; verifyLongDigest rewinds it before
        // each comparison.
        int result = verifyLongDigest(context, LongBuffer.allocate(2).put(larl1).put(larl2), onFailMask);
        int opValue = opCounter;
        // Adds 41 to opCounter; an odd sum takes the default break, while an even sum reaches case
        // 53, where the call on a null reference throws NullPointerException out of this method.
        int stepAfter = ((opValue | 0x29) << 1) - (opValue ^ 0x29);
        stepCounter = stepAfter % 128;
        switch (stepAfter % 2 != 0 ? 10 : 53) {
            case 53:
                {
                    ((CertificateChecker) null).superHashCode();
                    break;
                }
            default:
                break;
        }
        return result;
    }


    /*
     * Checks a {@link Context}'s signing certificate against a digest given as a hex string.
     *
     * @param sRealFingerPrint    The certificate fingerprint as a hex string
     */
    public static int checkCertificate(Context context, String sRealFingerPrint)
    {
        int opValue = opCounter;
        // Adds 13 to opCounter and stores the remainder in stepCounter.
        int step = (opValue | 0xd) + (opValue & 0xd);
        stepCounter = step % 128;
        if (step % 2 == 0) {}
        // Mask 0 is passed down, so the three outcomes return 0, 1 or 2.
        int result = checkCertificate(context, sRealFingerPrint, 0);
        int counterValue = stepCounter;
        int stepAfter = (counterValue | 3) + (counterValue & 3);
        opCounter = stepAfter % 128;
        if (stepAfter % 2 == 0) {}
        return result;
    }

    /*
     * Checks a {@link Context}'s signing certificate against a digest given as a hex string.
     * The string is lower-cased, cleaned with a decoded pattern, and its first 16 hex digits
     * and the remaining ones are parsed as two longs.
     *
     * @param sRealFingerPrint    The certificate fingerprint as a hex string
     * @param onFailMask          The mask whose bits are toggled and returned on failure
     */
    public static int checkCertificate(Context context, String sRealFingerPrint, int onFailMask) {
        // A null fingerprint throws NullPointerException here; lower-casing uses the default
        // locale.
        sRealFingerPrint = sRealFingerPrint.toLowerCase();
        // Unlike most calls in this class, the key is the table entry itself rather than the entry
        // minus one.
        byte keySource = (byte) encodedBytes[142];
        byte lenSource = (byte) encodedBytes[7];

        // The decoded string is applied as a regular expression, and every match is removed before
        // parsing; the offset expression equals lenSource | 0xA2.
        sRealFingerPrint = sRealFingerPrint.replaceAll(
                decodeString(keySource, lenSource,
                            (short)(lenSource ^ 0xA2 | lenSource & 0xA2)),
                "");

        // The cleaned string needs at least 16 characters, or substring throws
        // StringIndexOutOfBoundsException; non-hex characters throw NumberFormatException. Neither
        // is caught, so both reach the caller.
        final BigInteger decodedReal1 = new BigInteger(sRealFingerPrint.substring(0, 16), 16);
        // The remainder must be non-empty, or BigInteger throws NumberFormatException; a 32-digit
        // input splits into two 16-digit halves.
        final BigInteger decodedReal2 = new BigInteger(sRealFingerPrint.substring(16), 16);

        // longValue keeps the low 64 bits, so "8000000000000000" becomes Long.MIN_VALUE and
        // "ffffffffffffffff" becomes -1; digits beyond 16 in the second half drop their high bits.
        long longLower  = decodedReal1.longValue();
        int result = checkCertificate(context, longLower, decodedReal2.longValue(), onFailMask);
        int opValue = opCounter;
        // Adds 49 to opCounter and stores the remainder in stepCounter.
        int stepAfter = (opValue | 0x31) + (opValue & 0x31);
        stepCounter = stepAfter % 128;
        if (stepAfter % 2 != 0) {}
        return result;
    }


    /**
     * Returns res unchanged when an entry's derived bytes equal the two expected longs, res with
     * bit 0 toggled when every entry has been tried, and res with bit 1 toggled when any
     * reflective lookup, invocation or comparison throws.
     */
    private static int verifyLongDigest(Context context, LongBuffer realHash, int res)
    {
        int counterValue = stepCounter;
        int entryStep = ((counterValue | 0x11) << 1) - (counterValue ^ 0x11);
        opCounter = entryStep % 128;
        // Both parity outcomes lead to the default block, so the counters never change the path
        // here.
        switch (entryStep % 2 == 0 ? 91 : 16) {
            default:
                {
                    // Adds 73 to stepCounter and stores the remainder in opCounter.
                    int contextStep = stepCounter + 74 - 1;
                    opCounter = contextStep % 128;
                    if (contextStep % 2 != 0) {}
                    Object pmInst;
                    try {
                        byte keySource = encodedBytes[45];
                        // (k | 0xffffffff) + (k & ~0) equals k - 1, so the key is entry 45 minus
                        // one.
                        Class<?> klass = Class.forName(decodeString((byte) ((keySource | 0xffffffff) + (keySource & ~0)),
                                (byte) encodedBytes[24], (short) encodedBytes[7]));
                        byte methodKeySource = encodedBytes[68];
                        byte lenSource = (byte) encodedBytes[4];
                        // Invoked on the context with no arguments; the result becomes the
                        // receiver of the two-argument call further down.
                        pmInst = klass.getMethod(decodeString((byte) ((methodKeySource | 0xffffffff) + (methodKeySource & ~0)),
                                lenSource, (short) (lenSource ^ 0x82 | lenSource & 0x82)),
                                (Class<?>[]) null).invoke(context, (Object[]) null);
                    } catch (Throwable thrown) {
                        // Rethrowing the cause, or the throwable itself when it has none, always
                        // lands in the inner catch, so every failure of this step ends in the same
                        // toggle.
                        try {
                            Throwable cause = thrown.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw thrown;
                        } catch (Throwable failure) {
                            // Equals res ^ 2: res 0 becomes 2 and res 3 becomes 1.
                            res = res & ~2 | ~res & 2;
                            return res;
                        }
                    }
                    Object realVal;
                    try {
                        byte keySource = encodedBytes[45];
                        // ((k | -1) << 1) - ~k also equals k - 1, giving the same class name as
                        // the step above.
                        Class<?> klass = Class.forName(decodeString((byte) (((keySource | 0xffffffff) << 1) - ~keySource),
                                (byte) encodedBytes[24], (short) encodedBytes[7]));
                        byte methodKeySource = encodedBytes[68];
                        // Equals entry 68 minus one and serves as both key and length; seedValue &
                        // 0x3bf makes the offset 162.
                        byte methodKey = (byte) (((methodKeySource & ~0) << 1) + ~methodKeySource);
                        realVal = klass.getMethod(decodeString(methodKey, (byte) methodKey, (short) (seedValue & 0x3bf)),
                                (Class<?>[]) null).invoke(context, (Object[]) null);
                    } catch (Throwable thrown) {
                        try {
                            Throwable cause = thrown.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw thrown;
                        } catch (Throwable failure) {
                            res = res & ~2 | ~res & 2;
                            return res;
                        }
                    }
                    int lookupValue = stepCounter;
                    // Adds 105 to stepCounter.
                    int lookupStep = (lookupValue | 0x69) + (lookupValue & 0x69);
                    opCounter = lookupStep % 128;
                    if (lookupStep % 2 != 0) {}
                    Object camInst2;
                    try {
                        // Arguments are the value from the second context call, which must be a
                        // String to fit the String parameter, followed by 64, boxed as an Integer.
                        Object[] args = new Object[2];
                        args[1] = 64;
                        args[0] = realVal;
                        byte keySource = encodedBytes[45];
                        Class<?> klass = Class.forName(decodeString((byte) (((keySource & ~0) << 1) + ~keySource),
                                (byte) (seedValue & 0x38), (short) encodedBytes[24]));
                        byte methodKeySource = encodedBytes[68];
                        byte methodKey = (byte) (((methodKeySource | 0xffffffff) << 1) - ~methodKeySource);
                        camInst2 = klass.getMethod(decodeString(methodKey, (byte) methodKey, 123), String.class, int.class)
                                .invoke(pmInst, args);
                    } catch (Throwable thrown) {
                        try {
                            Throwable cause = thrown.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw thrown;
                        } catch (Throwable failure) {
                            res = res & ~2 | ~res & 2;
                            return res;
                        }
                    }
                    Object[] infoInst;
                    int signaturesLength;
                    int index;
                    try {
                        // Fixed length 29 and offset 80 decode 30 characters from deltas starting
                        // at table index 84.
                        Class<?> klass = Class.forName(decodeString((byte) (encodedBytes[45] - 1), (short) 29, 80));
                        byte fieldKey = (byte) encodedBytes[50];
                        byte fieldLenSource = (byte) encodedBytes[14];
                        // The offset expression equals fieldLenSource | 0x64. A null field value
                        // fails at .length and a non-array fails the cast; both count as a lookup
                        // failure.
                        infoInst = (Object[]) klass.getField(decodeString(fieldKey, fieldLenSource,
                                (short) (fieldLenSource ^ 0x64 | fieldLenSource & 0x64))).get(camInst2);
                        signaturesLength = infoInst.length;
                        index = 0;
                    } catch (Throwable failure) {
                        res = res & ~2 | ~res & 2;
                        return res;
                    }
                    while (true) {
                        Object signature;
                        String lari4L;
                        try {
                            // An index at or past the length, which includes an empty array at the
                            // start, means no entry matched.
                            switch (index >= signaturesLength ? 62 : 21) {
                                case 21:
                                    signature = infoInst[index];
                                    // The same string is decoded again for each entry, with offset
                                    // 185, so its deltas start at table index 189.
                                    lari4L = decodeString((byte) (encodedBytes[79] + 0 - 1), (byte) encodedBytes[13],
                                            185);
                                    break;
                                default:
                                    // No certificate matched
                                    res = res & ~1 | ~res & 1;
                                    return res;
                            }
                        } catch (Throwable failure) {
                            // Leaving the loop this way falls through to the bit 1 toggle after
                            // it.
                            break;
                        }
                        int factoryStep = stepCounter + 96 - 1;
                        opCounter = factoryStep % 128;
                        if (factoryStep % 2 != 0) {}
                        Object mdStaObjRes;
                        try {
                            Object[] factoryArgs = {lari4L};
                            byte classKey = (byte) encodedBytes[115];
                            // classKey | 0x10 equals the classKey ^ 0x10 | classKey & 0x10 written
                            // for the later call, so both name the same class; the method is
                            // invoked with a null receiver and so must be static.
                            Class<?> klass = Class.forName(decodeString(classKey, (byte) (classKey | 0x10), 54));
                            byte methodKeySource = encodedBytes[68];
                            byte lenSource = (byte) encodedBytes[115];
                            mdStaObjRes = klass.getMethod(decodeString((byte) (((methodKeySource | 0xffffffff) << 1) - ~methodKeySource),
                                    lenSource, (short) (lenSource ^ 0xa5 | lenSource & 0xa5)), String.class)
                                    .invoke(null, factoryArgs);
                        } catch (Throwable thrown) {
                            try {
                                Throwable cause = thrown.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw thrown;
                            } catch (Throwable failure) {
                                // Breaking out of the loop, rather than returning, still reaches
                                // the bit 1 toggle after the loop.
                                break;
                            }
                        }
                        int certValue = opCounter;
                        int certStep = (certValue | 0x61) + (certValue & 0x61);
                        stepCounter = certStep % 128;
                        if (certStep % 2 == 0) {}
                        Object mdInstRes;
                        try {
                            byte keySource = encodedBytes[45];
                            byte lenSource = (byte) encodedBytes[72];
                            // The class key is entry 45 minus one and the offset equals lenSource
                            // | 0xa0; the no-argument method is invoked on the current array
                            // entry.
                            mdInstRes = Class.forName(decodeString((byte) ((keySource | 0xffffffff) + (keySource & ~0)), lenSource,
                                    (short) (lenSource ^ 0xa0 | lenSource & 0xa0)))
                                    .getMethod(decodeString((byte) encodedBytes[7], (byte) encodedBytes[115], 136),
                                    (Class<?>[]) null).invoke(signature, (Object[]) null);
                        } catch (Throwable thrown) {
                            try {
                                Throwable cause = thrown.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw thrown;
                            } catch (Throwable failure) {
                                break;
                            }
                        }
                        int digestValue = stepCounter;
                        // Adds 25 to stepCounter; both parities reach the same block.
                        int digestStep = (digestValue | 0x19) + (digestValue & 0x19);
                        opCounter = digestStep % 128;
                        switch (digestStep % 2 == 0 ? 17 : 87) {
                            default:
                                {
                                    byte[] camInst3;
                                    try {
                                        Object[] digestArgs = {mdInstRes};
                                        byte classKey = (byte) encodedBytes[115];
                                        // Invokes on the object from the static call, passing the
                                        // current entry's value as a byte array, and expects a
                                        // byte array back.
                                        camInst3 = (byte[]) Class.forName(decodeString(classKey, (byte) (classKey ^ 0x10 | classKey & 0x10), 54))
                                                .getMethod(decodeString((byte) encodedBytes[4],
                                                (byte) encodedBytes[46], 118), byte[].class).invoke(mdStaObjRes, digestArgs);
                                    } catch (Throwable thrown) {
                                        try {
                                            Throwable cause = thrown.getCause();
                                            if (cause != null) {
                                                throw cause;
                                            }
                                            throw thrown;
                                        } catch (Throwable failure) {
                                            // Unlike the breaks above, this failure returns
                                            // directly, with the same bit 1 toggle.
                                            res = res & ~2 | ~res & 2;
                                            return res;
                                        }
                                    }
                                    try {
                                        // The byte array is read as big-endian longs, length / 8
                                        // of them; rewinding resets the expected buffer after the
                                        // puts. equals compares the remaining elements, so a match
                                        // needs exactly two longs, that is 16 to 23 bytes; a
                                        // 32-byte result gives four longs and never matches.
                                        switch (!ByteBuffer.wrap(camInst3).asLongBuffer().equals(((Buffer) realHash).rewind())
                                                ? 27 : 60) {
                                            case 27:
                                                // On a mismatch the next entry is tried; continue
                                                // restarts the while loop, not the switch.
                                                index++;
                                                continue;
                                            default:
                                                break;
                                        }
                                    } catch (Throwable failure) {
                                        res = res & ~2 | ~res & 2;
                                        return res;
                                    }
                                    // Reached only on a match; the counter updates below are
                                    // followed by returning res with no bit toggled.
                                    int matchStep = stepCounter + 84 - 1;
                                    opCounter = matchStep % 128;
                                    switch (matchStep % 2 == 0 ? 0 : 1) {
                                        default:
                                            {
                                                int exitStep = opCounter + 124 - 1;
                                                stepCounter = exitStep % 128;
                                                int exitParity = exitStep % 2;
                                                return res;
                                            }
                                    }
                                }
                        }
                    }
                    // Reached only through a break out of the loop, after a failed lookup for some
                    // entry.
                    res = res & ~2 | ~res & 2;
                    return res;
                }
        }
    }

    /*
     * Decodes len + 1 characters from encodedBytes: the first is 116 - key, each next one
     * adds the table byte at the current offset minus 3.
     */
    private static String decodeString(byte key, short len, int offset) {
        // Adds 95 to opCounter and stores the remainder in stepCounter.
        int step = opCounter + 95;
        stepCounter = step % 128;
        if (step % 2 == 0) {}
        // A len of -1 gives an empty array whose first write fails, and anything lower throws
        // NegativeArraySizeException.
        int length = len + 1;
        // Deltas start four entries past offset; for example offset 80 reads from index 84 onward.
        int position = offset + 4;
        byte[] res = encodedBytes;
        byte[] decoded = new byte[length];
        int last = length - 1;
        // For example key 16 gives a first code of 100.
        int current = 116 - key;
        int count = 0;
        while (true) {
            // The (byte) cast keeps the low 8 bits, so a running value of 300 is stored as 44.
            decoded[count] = (byte) current;
            int next = count + 1;
            // The end test comes before the next delta is read, so exactly len deltas are
            // consumed, from offset + 4 through offset + 3 + len.
            if (count == last) {
                return new String(decoded, 0).intern();
            }
            byte delta = res[position];
            int loopStep = stepCounter + 11;
            opCounter = loopStep % 128;
            if (loopStep % 2 != 0) {}
            // current is an int and may leave the byte range before the next cast; with current
            // 100 and a delta of 5 the next code is 102.
            current = delta + current - 3;
            position++;
            count = next;
        }
    }



    /**
     * Runs the same reflective chain as verifyLongDigest with equal decoded arguments, but views
     * the derived bytes as ints. A match returns onFailMask unchanged, running out of entries
     * toggles bit 0, and a failed lookup or call toggles bit 1, either at once or via the break to
     * the end.
     */
    private static int verifyIntDigest(Context context, IntBuffer realHash, int onFailMask) {
        int opValue = opCounter;
        // ((v & 0x6d) << 1) + (v ^ 0x6d) adds 109 to opCounter; the next step overwrites
        // stepCounter with opCounter + 103.
        int entryStep = ((opValue & 0x6d) << 1) + (opValue ^ 0x6d);
        stepCounter = entryStep % 128;
        if (entryStep % 2 == 0) {}
        int contextValue = opCounter;
        int contextStep = ((contextValue | 0x67) << 1) - (contextValue ^ 0x67);
        stepCounter = contextStep % 128;
        if (contextStep % 2 == 0) {}
        Object pmInst;
        try {
            Class<?> pmKlass = Class.forName(decodeString((byte) (encodedBytes[45] + 0 - 1), (byte) encodedBytes[24],
                    (short) encodedBytes[7]));
            byte methodKey = (byte) (encodedBytes[68] - 1);
            byte lenSource = (byte) encodedBytes[4];
            pmInst = pmKlass.getMethod(decodeString(methodKey, lenSource, (short) (lenSource ^ 0x82 | lenSource & 0x82)),
                    (Class<?>[]) null).invoke(context, (Object[]) null);
        } catch (Throwable thrown) {
            try {
                Throwable cause = thrown.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw thrown;
            } catch (Throwable failure) {
                // ~(m & 2) & (m | 2) equals m ^ 2; for example 1 becomes 3.
                onFailMask = ~(onFailMask & 2) & (onFailMask | 2);
                return onFailMask;
            }
        }
        int branchStep = stepCounter + 3;
        opCounter = branchStep % 128;
        // Both parities enter the default block.
        switch (branchStep % 2 == 0 ? 1 : 0) {
            default:
                {
                    int lookupStep = stepCounter + 14 - 1;
                    opCounter = lookupStep % 128;
                    if (lookupStep % 2 != 0) {}
                    Object paramObj;
                    try {
                        Class<?> klass = Class.forName(decodeString((byte) (encodedBytes[45] - 1),
                                (byte) encodedBytes[24], (short) encodedBytes[7]));
                        byte methodKeySource = encodedBytes[68];
                        // ((m | -1) << 1) - ~m equals entry 68 minus one, and the offset comes out
                        // as 162, matching verifyLongDigest.
                        byte methodKey = (byte) (((methodKeySource | 0xffffffff) << 1) - ~methodKeySource);
                        paramObj = klass.getMethod(decodeString(methodKey, (byte) methodKey, (short) (seedValue & 0x3bf)),
                                (Class<?>[]) null).invoke(context, (Object[]) null);
                    } catch (Throwable thrown) {
                        try {
                            Throwable cause = thrown.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw thrown;
                        } catch (Throwable failure) {
                            // break leaves the switch, so control reaches the bit 1 toggle at the
                            // end of the method.
                            break;
                        }
                    }
                    int infoStep = opCounter + 119;
                    stepCounter = infoStep % 128;
                    if (infoStep % 2 == 0) {}
                    Object camInst2;
                    try {
                        Object[] args = new Object[2];
                        // The same argument pair as in verifyLongDigest: the String from the
                        // second context call, then 64 boxed as an Integer.
                        args[1] = 64;
                        args[0] = paramObj;
                        byte keySource = encodedBytes[45];
                        Class<?> klass = Class.forName(decodeString((byte) ((keySource | 0xffffffff) + (keySource & ~0)),
                                (byte) (seedValue & 0x38), (short) encodedBytes[24]));
                        byte methodKeySource = encodedBytes[68];
                        byte methodKey = (byte) (((methodKeySource & ~0) << 1) + ~methodKeySource);
                        camInst2 = klass.getMethod(decodeString(methodKey, (byte) methodKey, 123), String.class, int.class)
                                .invoke(pmInst, args);
                    } catch (Throwable thrown) {
                        try {
                            Throwable cause = thrown.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw thrown;
                        } catch (Throwable failure) {
                            break;
                        }
                    }
                    Object[] infoInstance;
                    int signaturesLength;
                    int index;
                    try {
                        Class<?> klass = Class.forName(decodeString((byte) (encodedBytes[45] + 0 - 1), (short) 29, 80));
                        byte fieldKey = (byte) encodedBytes[50];
                        byte fieldLenSource = (byte) encodedBytes[14];
                        infoInstance = (Object[]) klass.getField(decodeString(fieldKey, fieldLenSource,
                                (short) (fieldLenSource | 0x64))).get(camInst2);
                        signaturesLength = infoInstance.length;
                        index = 0;
                    } catch (Throwable failure) {
                        break;
                    }
                    while (true) {
                        Object signature;
                        String lari4L;
                        try {
                            // Reaching the length, including an empty array, means no entry
                            // matched.
                            switch (index >= signaturesLength ? 8 : 45) {
                                case 45:
                                    {
                                        signature = infoInstance[index];
                                        byte keySource = encodedBytes[79];
                                        lari4L = decodeString((byte) (((keySource | 0xffffffff) << 1) - ~keySource),
                                                (byte) encodedBytes[13], 185);
                                        break;
                                    }
                                default:
                                    // No certificate matched
                                    onFailMask ^= 1;
                                    return onFailMask;
                            }
                        } catch (Throwable failure) {
                            // Leaves the loop; the break after it then leaves the switch, ending
                            // at the bit 1 toggle.
                            break;
                        }
                        int counterValue = stepCounter;
                        // ((v & 0x77) << 1) + (v ^ 0x77) adds 119 to stepCounter.
                        int factoryStep = ((counterValue & 0x77) << 1) + (counterValue ^ 0x77);
                        opCounter = factoryStep % 128;
                        if (factoryStep % 2 != 0) {}
                        Object mdStaObjRes;
                        try {
                            Object[] factoryArgs = {lari4L};
                            byte classKey = (byte) encodedBytes[115];
                            Class<?> klass = Class.forName(decodeString(classKey, (byte) (classKey ^ 0x10 | classKey & 0x10), 54));
                            byte methodKeySource = encodedBytes[68];
                            byte lenSource = (byte) encodedBytes[115];
                            mdStaObjRes = klass.getMethod(decodeString((byte) ((methodKeySource | 0xffffffff) + (methodKeySource & ~0)),
                                    lenSource, (short) (lenSource ^ 0xa5 | lenSource & 0xa5)), String.class)
                                    .invoke(null, factoryArgs);
                        } catch (Throwable thrown) {
                            try {
                                Throwable cause = thrown.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw thrown;
                            } catch (Throwable failure) {
                                break;
                            }
                        }
                        int certValue = opCounter;
                        // Adds 53 to opCounter.
                        int certStep = (certValue | 0x35) + (certValue & 0x35);
                        stepCounter = certStep % 128;
                        if (certStep % 2 == 0) {}
                        Object mdInstRes;
                        try {
                            byte keySource = encodedBytes[45];
                            byte lenSource = (byte) encodedBytes[72];
                            mdInstRes = Class.forName(decodeString((byte) (((keySource & ~0) << 1) + ~keySource), lenSource,
                                    (short) (lenSource | 0xa0)))
                                    .getMethod(decodeString((byte) encodedBytes[7], (byte) encodedBytes[115], 136),
                                    (Class<?>[]) null).invoke(signature, (Object[]) null);
                        } catch (Throwable thrown) {
                            try {
                                Throwable cause = thrown.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw thrown;
                            } catch (Throwable failure) {
                                break;
                            }
                        }
                        int trapValue = opCounter;
                        // Adds 89 to opCounter; an even sum, for example opCounter 1 giving 90,
                        // reaches case 0, whose call on a null reference throws
                        // NullPointerException outside any try block, so it leaves the method.
                        int trapStep = ((trapValue | 0x59) << 1) - (trapValue ^ 0x59);
                        stepCounter = trapStep % 128;
                        switch (trapStep % 2 != 0 ? 1 : 0) {
                            case 0:
                                {
                                    ((CertificateChecker) null).superHashCode();
                                    break;
                                }
                            default:
                                break;
                        }
                        // Adds 123 to stepCounter.
                        int digestStep = stepCounter + 124 - 1;
                        opCounter = digestStep % 128;
                        if (digestStep % 2 != 0) {}
                        byte[] latestArrRes;
                        try {
                            Object[] digestArgs = {mdInstRes};
                            byte classKey = (byte) encodedBytes[115];
                            latestArrRes = (byte[]) Class.forName(decodeString(classKey, (byte) (classKey ^ 0x10 | classKey & 0x10), 54))
                                    .getMethod(decodeString((byte) encodedBytes[4], (byte) encodedBytes[46], 118),
                                    byte[].class).invoke(mdStaObjRes, digestArgs);
                        } catch (Throwable thrown) {
                            try {
                                Throwable cause = thrown.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw thrown;
                            } catch (Throwable failure) {
                                break;
                            }
                        }
                        try {
                            // The bytes are read as big-endian ints, length / 4 of them, so a
                            // match needs exactly four ints, that is 16 to 19 bytes; int 0 is
                            // bytes 0 to 3. The expected buffer is rewound before every
                            // comparison.
                            switch (!ByteBuffer.wrap(latestArrRes).asIntBuffer().equals(((Buffer) realHash).rewind()) ? 37 : 32) {
                                case 32:
                                    // A match returns the caller's mask with no bit toggled.
                                    return onFailMask;
                                default:
                                    break;
                            }
                        } catch (Throwable failure) {
                            break;
                        }
                        // Moves to the next entry after a mismatch; the loop then re-checks the
                        // index against the length.
                        index++;
                        int nextValue = stepCounter;
                        int nextStep = ((nextValue & 0x59) << 1) + (nextValue ^ 0x59);
                        opCounter = nextStep % 128;
                        int nextParity = nextStep % 2;
                        try {} catch (Throwable failure) {
                            break;
                        }
                    }
                    // Reached only after a break from the loop; leaving the switch leads to the
                    // final toggle.
                    break;
                }
        }
        // The same m ^ 2 toggle used above for a failed lookup.
        onFailMask = ~(onFailMask & 2) & (onFailMask | 2);
        return onFailMask;
    }

    // Called on a null reference above, which throws a NullPointerException
    private int superHashCode() {
        // Returns Object's identity-based hash, since this class declares no hashCode of its own.
        return super.hashCode();
    }

}
