package com.lanmelix;

/**
 * Callback for async results.
 */
public interface IGARC {

    /**
     * {@link IGARC#onResult(Object...)} called when async do get results
     *
     * @param results as objects. Attention: can to be zero
     */
    void onResult(Object... results);

}
