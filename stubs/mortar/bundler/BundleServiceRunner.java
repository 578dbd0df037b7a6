/*
 * Stand-in for Square's Mortar (not served): the scope service that hands each scope its own
 * BundleService, so presenters of one scope share one bundle.
 */
package mortar.bundler;

import java.util.HashMap;
import java.util.Map;

import mortar.MortarScope;

public class BundleServiceRunner {

    public static final String SERVICE_NAME = BundleServiceRunner.class.getName();

    private final Map<MortarScope, BundleService> services = new HashMap<>();

    BundleService requireBundleService(MortarScope scope) {
        BundleService service = services.get(scope);
        if (service == null) {
            service = new BundleService();
            services.put(scope, service);
        }
        return service;
    }
}
