package dev.telvevik.client.studio;

/**
 * Lets studio code read a list row's id, so the row's widgets keep their keys whatever their label.
 */
public interface StudioRowAccess {
    String studioRow();
}
