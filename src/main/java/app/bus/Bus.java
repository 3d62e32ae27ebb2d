/*
 * Declares a bus on which receivers subscribe for values of a given class token.
 */
package app.bus;

public interface Bus {
    <T> void subscribe(final Class<T> token, final ValueReceiver<? super T> receiver);
}
