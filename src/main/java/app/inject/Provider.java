package app.inject;

/**
 * Supplies a value on each call to get.
 */
public interface Provider<T> {
    T get();
}
