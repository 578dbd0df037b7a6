/*
 * Holds one application's name, package name and permission set, and builds its text form in
 * toString. That text joins the field values with three slices of a static char table, each
 * decoded by decodeChars and then interned.
 */
package com.lanmelix;

import java.util.HashSet;
import java.util.Set;

final class AppInfo {

    private static long mask = 3409294936282354457L;
    private static char[] encoded = {};

    private String name;
    private String packageName;
    private Set<String> permissions;

    /**
     * The empty defaults are replaced at once, so the fields hold exactly the passed references.
     * The stored set is the caller's own set, and null arguments are kept as null.
     */
    AppInfo(String name, String packName, Set<String> permissions) {
        this.name = "";
        this.packageName = "";
        this.permissions = new HashSet<>();
        this.name = name;
        this.packageName = packName;
        this.permissions = permissions;
    }

    public String getName() {
        return this.name;
    }

    public Set<String> getPermissions() {
        return this.permissions;
    }

    @Override
    public String toString() {
        return new StringBuilder().append(decodeChars(0, 33, '\0').intern()).append(this.name).append('\'').append(decodeChars(33, 17, '\u4885').intern()).append(this.packageName).append('\'').append(decodeChars(50, 25, '\0').intern()).append(this.permissions).append('}').toString();
    }

    // Decodes a slice of the encoded table by xor-ing each char with its masked position and the key
    private static String decodeChars(int offset, int length, char key) {
        char[] ca = new char[length];
        for (int index = 0; index < length; index++) {
            // index * mask is a long, so the xor is computed in 64 bits and only the low 16 bits
            // survive the cast to char.
            ca[index] = (char) (int) (encoded[offset + index] ^ index * mask ^ key);
        }
        return new String(ca);
    }

}
