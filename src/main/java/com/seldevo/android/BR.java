package com.seldevo.android;

/**
 * What the data binding compiler generates: the ids of the variables that the binding layouts
 * declare, in name order.
 */
public class BR {
    public static final int _all = 0;
    public static final int content = 1;
    public static final int handler = 2;
    public static final int model = 3;
    public static final int title = 4;
}
