/*
 * A Provider subtype that declares no methods of its own.
 */
package app.scope;

import app.inject.Provider;

public interface ScopedFactory extends Provider {
}
