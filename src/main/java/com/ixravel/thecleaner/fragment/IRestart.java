/*
 * Single-method callback interface whose restartTheActivity takes no parameters and returns
 * nothing.
 */
package com.ixravel.thecleaner.fragment;

public interface IRestart {

    void restartTheActivity();

}
