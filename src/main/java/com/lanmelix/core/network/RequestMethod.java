/*
 * Redeclares Volley's Request.Method codes with the same values, so these constants and Volley's
 * constants can be used interchangeably wherever a method code is expected.
 */
package com.lanmelix.core.network;

import com.android.volley.Request;

public interface RequestMethod extends Request.Method {

    int GET = 0;

    int POST = 1;

    int PUT = 2;

    int DELETE = 3;

    int HEAD = 4;

    int OPTIONS = 5;

    int TRACE = 6;

    int PATCH = 7;
}
