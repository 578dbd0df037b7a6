package com.alrano.android.listener;

import java.util.ArrayList;

/**
 * Answer of a request to the AlraNo server.
 */
public interface AppListener {

    /**
     * Called with the server's response, whose first item is the content, or with null on a
     * network error.
     *
     * @param response the response
     */
    void onServerSync(ArrayList response);
}
