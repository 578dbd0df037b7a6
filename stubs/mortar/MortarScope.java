/*
 * Stand-in for Square's Mortar (not served): a tree of named scopes, each holding services by
 * name and falling back to its parent. A scope serves itself under its class name, which is how a
 * Context whose getSystemService consults a scope leads back to that scope.
 */
package mortar;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MortarScope {

    private static final String SERVICE_NAME = MortarScope.class.getName();

    private final MortarScope parent;
    private final Map<String, Object> services;
    private final Map<String, MortarScope> children = new HashMap<>();

    private MortarScope(MortarScope parent, Map<String, Object> services) {
        this.parent = parent;
        this.services = services;
    }

    public static Builder buildRootScope() {
        return new Builder(null);
    }

    public static Builder buildChild(Context context) {
        return new Builder(getScope(context));
    }

    public static MortarScope findChild(Context context, String name) {
        return getScope(context).children.get(name);
    }

    public static MortarScope getScope(Context context) {
        return (MortarScope) context.getSystemService(SERVICE_NAME);
    }

    public boolean hasService(String name) {
        return SERVICE_NAME.equals(name) || services.containsKey(name)
                || (parent != null && parent.hasService(name));
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(String name) {
        if (SERVICE_NAME.equals(name)) {
            return (T) this;
        }
        if (services.containsKey(name)) {
            return (T) services.get(name);
        }
        if (parent != null) {
            return parent.getService(name);
        }
        throw new IllegalArgumentException("No service " + name);
    }

    /** Leaves the parent scope, so a later findChild by this name finds nothing. */
    public void destroy() {
        if (parent != null) {
            parent.children.values().remove(this);
        }
    }

    public static class Builder {
        private final MortarScope parent;
        private final Map<String, Object> services = new HashMap<>();

        private Builder(MortarScope parent) {
            this.parent = parent;
        }

        public Builder withService(String name, Object service) {
            services.put(name, service);
            return this;
        }

        public MortarScope build(String name) {
            MortarScope scope = new MortarScope(parent, services);
            if (parent != null) {
                parent.children.put(name, scope);
            }
            return scope;
        }
    }
}
