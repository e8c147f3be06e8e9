/*
 * Each nextString call draws length independent indices into symbols and returns a new String; the
 * char buffer is reused across calls.
 */
package com.solrivan.mobile.utils;

import java.util.Random;

/**
 * Makes random strings of a fixed length from the given symbols (session ids for the player).
 */
public class RandomString {
    private final Random random;
    private final char[] symbols;
    private final char[] buf;

    public RandomString(int length, Random random, String symbols) {
        this.random = random;
        this.symbols = symbols.toCharArray();
        this.buf = new char[length];
    }

    public String nextString() {
        // Empty symbols make nextInt(0) throw; a length of 0 yields "".
        for (int i = 0; i < buf.length; i++) buf[i] = symbols[random.nextInt(symbols.length)];
        return new String(buf);
    }
}
