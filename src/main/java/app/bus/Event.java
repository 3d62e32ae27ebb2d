package app.bus;

/**
 * An event whose payload type is T; it declares no members.
 */
public interface Event<T> {
}
