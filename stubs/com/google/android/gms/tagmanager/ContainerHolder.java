/*
 * Stand-in for the Tag Manager container holder: it holds the one container loaded, since no
 * newer container can arrive here.
 */
package com.google.android.gms.tagmanager;

public class ContainerHolder {

    public interface ContainerAvailableListener {
        void onContainerAvailable(ContainerHolder containerHolder, String containerVersion);
    }

    private final Container container;

    ContainerHolder(Container container) {
        this.container = container;
    }

    public Container getContainer() {
        return container;
    }

    public void setContainerAvailableListener(ContainerAvailableListener listener) {
    }
}
