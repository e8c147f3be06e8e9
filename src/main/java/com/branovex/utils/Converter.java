/*
 * It has a single abstract method, so a lambda or method reference can serve as a converter.
 */
package com.branovex.utils;

/** Turns a value into another form (e.g. a track into its label). */
public interface Converter<S, T> {
    T convert(S source);
}
