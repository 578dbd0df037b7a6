package com.lanmelix;

/**
 * An action found by a {@link NodeFilter}; only its type is used.
 */
interface ActionRecord {
}
