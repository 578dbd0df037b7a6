/*
 * Finds the WindowNodes entry for a package and screen orientation, reading candidates from an
 * EventBuffer and keeping one orientation map per package in an LRU cache of 20 entries. lookup
 * keeps the nodes that pass isVersionAtLeast(tPackage), keys them by orientation and caches the
 * map, while resetSource swaps the buffer and empties the cache so maps built from the old buffer
 * are not served.
 */
package com.lanmelix;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.log.ILogger;
import com.lanmelix.core.util.LruCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class EventMapper {

    private EventBuffer source = null;
    private LruCache<String, Map<Integer, WindowNodes>> cache = null;
    private final ILogger logger = new SimpleLogger(getClass().getSimpleName());

    EventMapper(EventBuffer source) {
        this.source = source;
        this.cache = new LruCache<String, Map<Integer, WindowNodes>>(20);
    }

    final void resetSource(EventBuffer source) {
        this.source = source;
        if (this.cache != null) {
            this.cache.clearAll();
        }
    }

    final WindowNodes lookup(String packageName, String tPackage, int orientation) {
        try {
            Map<Integer, WindowNodes> nodesMap = cache.get(packageName);
            // Build and cache the orientation map when nothing usable is cached yet
            if (nodesMap == null || nodesMap.size() == 0) {
                nodesMap = new HashMap<Integer, WindowNodes>();
                List<WindowNodes> nodes = this.source.listByPackage(packageName);
                if (nodes == null) {
                    nodesMap = null;
                } else {
                    List<WindowNodes> filteredNodes = new ArrayList<WindowNodes>();
                    for (WindowNodes node : nodes) {
                        if (node.isVersionAtLeast(tPackage)) {
                            filteredNodes.add(node);
                        }
                    }
                    if (filteredNodes.size() > 0) {
                        for (WindowNodes node : filteredNodes) {
                            // When two kept nodes share an orientation, the later one in the list
                            // overwrites the earlier.
                            nodesMap.put(node.getOrientation(), node);
                        }
                    } else {
                        nodesMap = null;
                    }
                }
                // Nothing is cached when the source has no list or no node passes the filter, so
                // the next call reads the source again.
                if (nodesMap == null) {
                    return null;
                }
                cache.put(packageName, nodesMap);
            }

            WindowNodes nodesCollection;
            // Fall back to the orientation-independent entry (-1)
            if (orientation != -1 && nodesMap.containsKey(orientation)) {
                nodesCollection = nodesMap.get(orientation);
            } else {
                nodesCollection = nodesMap.get(-1);
            }
            return nodesCollection;
        } catch (Exception e) {
            // Any exception from the cache, source or nodes is handed to the handler, and null is
            // returned.
            CaughtExceptionManager.handleException(e);
        }

        return null;
    }
}
