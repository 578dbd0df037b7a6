package ixravel.gamebooster.entity;

/**
 * Application object carrying a numeric value (used as its database id).
 */
public class AppsApp extends App {

    /**
     * Boxed so it can be unset, but getValue unboxes it and throws if setValue was never called.
     */
    private Long value;

    public AppsApp() {
        // Empty constructor default
    }

    public long getValue() {
        return this.value;
    }

    public void setValue(Long value) {
        this.value = value;
    }

    @Override
    public long getDisplayedSize() {
        return 0;
    }
    
}
