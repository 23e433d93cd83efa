package io.ixnolin.model;

/**
 * A group of indexed users, keyed by Integer.
 */
public class Group {
    public Integer id;
    public String name;
}
