/*
 * Declares an empty marker interface with no methods to implement.
 */
package app.bus;

public interface Marker {
}
