/*
 * Wraps a delegate Provider so that the delegate's get runs at most once. The first get calls the
 * delegate while holding this object's lock, caches the result in a volatile field and drops the
 * delegate. Later calls read the field without locking. A private sentinel, not null, marks the
 * value as not yet computed, so a null result is cached as well. scope returns an existing
 * ScopedProvider as it is instead of wrapping it again.
 */
package app.scope;

import app.inject.Provider;

/**
 * Provides a scoped singleton: the delegate provider's value is computed once and cached.
 */
@SuppressWarnings({"unchecked", "rawtypes", "ConstantConditions"})
public final class ScopedProvider implements Provider {
    private static final Object unset = new Object();

    private volatile Object instance = unset;

    private volatile Provider provider;

    private ScopedProvider(Provider provider) {
        this.provider = provider;
    }

    public static Provider scope(Provider delegate) {
        Checks.checkNotNull(delegate);
        if (delegate instanceof ScopedProvider) {
            return delegate;
        }
        return new ScopedProvider(delegate);
    }

    public static Object checkResult(Object instance, Object result) {
        // A recursive get on the same thread re-enters the lock and stores a value first; the
        // outer call then throws if its own result differs.
        if (instance != unset && instance != result) {
            throw new IllegalStateException(
                    "Scoped provider was invoked recursively returning " +
                            "different results: " + instance + " & " + result + ". This is likely " +
                            "due to a circular dependency.");
        }
        return result;
    }

    @Override
    public Object get() {
        Object result = instance;
        if (result == unset) {
            synchronized (this) {
                // Read again under the lock, because another thread may have stored the value in
                // the meantime.
                result = instance;
                if (result == unset) {
                    result = provider.get();
                    instance = checkResult(instance, result);
                    // instance is no longer the sentinel, so provider is never read again.
                    provider = null;
                }
            }
        }
        return result;
    }
}
