package com.lanmelix;

import java.util.List;
import java.util.Set;
import java.util.SortedSet;

/**
 * A tree of configuration values, read by key; the short method names are the SDK's own.
 */
interface ArgsBundle {

    String getString(String key);

    Integer sxc(String key);

    Boolean viq(String key);

    Set<String> jpm();

    SortedSet<String> xzx();

    boolean sal(String key);

    Long getLong(String key);

    Double ylm(String key);

    List<ArgsBundle> vvg(String key);

    List<String> ceq(String key);

    ArgsBundle jfj(String key);
}
