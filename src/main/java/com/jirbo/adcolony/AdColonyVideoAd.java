/*
 * Represents a video ad for a zone. Both constructors call ej.d(). isReady picks a zone if none is
 * set and asks ej.c whether it is ready. show either reports a finished attempt when not ready or,
 * while the flag ej.k is set, clears it and starts playback through ej.c.a(this). a() notifies the
 * listener, may recycle the bitmaps in ej.J, and sets ej.k again.
 */
package com.jirbo.adcolony;

import android.graphics.Bitmap;

import unnamed.ej;
import unnamed.er;

public class AdColonyVideoAd extends AdColonyAd
{
    public AdColonyVideoAd()
    {
        ej.j = false;
        ej.d();
    }
    
    /**
     * Stores the zone id in b; the no-argument constructor leaves b for isReady to fill.
     */
    public AdColonyVideoAd(String zone_id)
    {
        ej.d();
        b = zone_id;
    }
    
    public AdColonyVideoAd withListener(AdColonyAdListener l)
    {
        e = l;
        return this;
    }
    
    @Override
    public boolean isReady()
    {
        // With no zone set, takes one from ej.c.d() and keeps it in b for later calls; if none
        // comes back, the ad is not ready.
        if (b == null) {
            b = ej.c.d();
            if (b == null)
                {
                    return false;
                }
        }
        return ej.c.e(b);
    }
    
    public void show()
    {
        // When not ready, the listener hears only that the attempt finished, never that it
        // started.
        if (!isReady())
            {
                new er(ej.c) {
                    @Override
                    final void a() {
                        if (AdColonyVideoAd.this.b != null)
                            {
                                m.d.a(AdColonyVideoAd.this.b);
                            }
                    }
                };
                a = 2;
                if (e != null)
                    {
                        e.onAdColonyAdAttemptFinished(this);
                    }
            }
        else
            {
                // ej.k gates playback: it is cleared before an attempt and set again on failure or
                // in a(); while it is false, show skips playback and only sets a to 4.
                if (ej.k) {
                    new er(ej.c) {
                        @Override
                        final void a() {
                            m.d.a(AdColonyVideoAd.this.b);
                        }
                    };
                    ej.k = false;
                    c();
                    // A false result ends the attempt at once: the listener is told, the flag is
                    // restored, and the method returns before a is set to 4.
                    if (!ej.c.a(this))
                        {
                            if (e != null)
                                {
                                    e.onAdColonyAdAttemptFinished(this);
                                }
                            ej.k = true;
                            return;
                        } else {
                            if (e != null)
                                {
                                    e.onAdColonyAdStarted(this);
                                }
                        }
                }
                a = 4;
            }
    }
    
    @Override
    final boolean b() {
        return false;
    }
    
    @Override
    final void a() {
        if (e != null)
            {
                e.onAdColonyAdAttemptFinished(this);
            }
        ej.e();
        System.gc();
        // The bitmaps are recycled and the list emptied only when both flags are false.
        if (!ej.j && !AdColonyBrowser.A) {
            for (int i = 0; i < ej.J.size(); i++) {
                ((Bitmap) (ej.J.get(i))).recycle();
            }
            ej.J.clear();
        }
        ej.v = null;
        ej.k = true;
    }
    
    /**
     * Holds the listener set by withListener; it may be null, and every use checks for that.
     */
    AdColonyAdListener e;
}
