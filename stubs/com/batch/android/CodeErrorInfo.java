/*
 * Stand-in for the Batch SDK's details of a failed redeem (see Batch); the app reads none.
 */
package com.batch.android;

public class CodeErrorInfo {
}
