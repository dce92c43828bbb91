/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.Scope (Play services are
 * not served on Maven Central): an access scope a sign-in asks for, equal by its URI.
 */
package com.google.android.gms.common.api;

public final class Scope {
    private final String scopeUri;

    /**
     * Unchecked here; the real constructor rejects a null or empty URI.
     */
    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }

    public String getScopeUri() {
        return scopeUri;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Scope && ((Scope) o).scopeUri.equals(scopeUri);
    }

    @Override
    public int hashCode() {
        return scopeUri.hashCode();
    }
}
