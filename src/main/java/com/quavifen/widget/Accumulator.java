/*
 * Keeps a public int total that add changes and three predicates compare with zero or a bound.
 */
package com.quavifen.widget;

public class Accumulator {

    public int value;

    public void add(int x) {
        this.value += x;
    }

    public boolean isPositive() {
        return value > 0;
    }

    public boolean isNegative() {
        return value < 0;
    }

    /**
     * For y = 5 this is true only once value reaches -6 or lower.
     */
    public boolean isBelowNegative(int y) {
        return value < -y;
    }

}
