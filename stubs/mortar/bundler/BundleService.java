/*
 * Stand-in for Square's Mortar (not served): the saved-state service of one scope, found through
 * the BundleServiceRunner registered in that scope or one of its parents.
 */
package mortar.bundler;

import android.content.Context;

import mortar.MortarScope;

public class BundleService {

    BundleService() {
    }

    public static BundleService getBundleService(Context context) {
        MortarScope scope = MortarScope.getScope(context);
        BundleServiceRunner runner = scope.getService(BundleServiceRunner.SERVICE_NAME);
        return runner.requireBundleService(scope);
    }
}
