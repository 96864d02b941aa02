/*
 * Produces random strings of a fixed length by drawing each character uniformly from the given
 * symbols with the supplied Random.
 */
package com.md.stickerkade.utils;

import java.util.Random;

/**
 * Random strings of a fixed length drawn from the given symbols.
 */
public class RandomString {
    private final Random random;
    private final char[] symbols;
    /**
     * One buffer is reused across calls, and each call copies it into a new String.
     */
    private final char[] buf;

    public RandomString(int length, Random random, String symbols) {
        this.random = random;
        this.symbols = symbols.toCharArray();
        this.buf = new char[length];
    }

    public String nextString() {
        for (int i = 0; i < buf.length; i++) {
            // nextInt(n) picks an index from 0 to n - 1, so an empty symbols string makes it
            // throw.
            buf[i] = symbols[random.nextInt(symbols.length)];
        }
        return new String(buf);
    }
}
