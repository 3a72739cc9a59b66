/*
 * Lets a screen report its portal string and be marked with a dimension-change reason,
 * "dimension_change" by default.
 */
package dev.telvevik.client;

public interface PortalTransition {
    String telvevik$portal();

    void telvevik$markDimensionChange(String reason);

    default void telvevik$markDimensionChange() {
        telvevik$markDimensionChange("dimension_change");
    }
}
