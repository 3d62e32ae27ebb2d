/*
 * Declares a callback that accepts each Event carrying a value of type T.
 */
package app.bus;

public interface ValueReceiver<T> {
    void accept(final Event<T> event);
}
