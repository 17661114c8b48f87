package app.listener;

/**
 * An empty interface used only to tag types.
 */
public interface Marker {
}
