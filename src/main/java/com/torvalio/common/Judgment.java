/*
 * Single-method predicate: test answers true or false for a value of type O.
 */
package com.torvalio.common;

public interface Judgment<O> {
    boolean test(O o);
}
