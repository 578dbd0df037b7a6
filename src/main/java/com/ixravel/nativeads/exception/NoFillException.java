package com.ixravel.nativeads.exception;

/**
 * The ad server answered without a native ad for the zone.
 */
public class NoFillException extends Exception {
}
