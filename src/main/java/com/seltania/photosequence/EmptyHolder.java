/*
 * Stateless final class whose only member is a public no-argument constructor.
 */
package com.seltania.photosequence;

public final class EmptyHolder {
    public EmptyHolder() {
    }
}
