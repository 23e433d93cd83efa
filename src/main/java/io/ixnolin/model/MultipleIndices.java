package io.ixnolin.model;

/**
 * An entity with two string properties, keyed by Integer.
 */
public class MultipleIndices {
    public Integer id;
    public String name;
    public String value;
}
