package io.ixnolin.model;

/**
 * A bean, keyed by Integer.
 */
public class Bean {
    public Integer id;
    public String name;
}
