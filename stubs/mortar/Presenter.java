/*
 * Stand-in for Square's Mortar (not served): the base of a presenter that keeps its state in the
 * bundle of the scope it lives in. Only the members the app calls or overrides are here.
 */
package mortar;

import android.os.Bundle;

import mortar.bundler.BundleService;

public abstract class Presenter<V> {

    /** Finds the bundle service of the scope that the given view lives in. */
    protected abstract BundleService extractBundleService(V view);

    /** Called with the saved state, or null on a first load. */
    protected void onLoad(Bundle savedInstanceState) {
    }

    /** Called to write the presenter's state into the scope's bundle. */
    protected void onSave(Bundle outState) {
    }
}
