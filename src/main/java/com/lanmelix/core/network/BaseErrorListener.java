package com.lanmelix.core.network;

import com.lanmelix.core.volley.Response;

public abstract class BaseErrorListener implements Response.ErrorListener {

}
