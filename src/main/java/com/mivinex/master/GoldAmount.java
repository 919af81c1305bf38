/*
 * Wraps a long count of gold that is fixed at construction and read back with toLong. There is no
 * setter.
 */
package com.mivinex.master;

/**
 * An amount of the game's gold.
 */
public class GoldAmount {
    private long value;

    private GoldAmount() {
    }

    public GoldAmount(long value) {
        this.value = value;
    }

    public long toLong() {
        return value;
    }
}
