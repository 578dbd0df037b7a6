/*
 * Empty abstract base for Volley error listeners; subclasses implement onErrorResponse.
 */
package com.lanmelix.core.network;

import com.android.volley.Response;

public abstract class BaseErrorListener implements Response.ErrorListener {

}
