package io.ixnolin.model;

/**
 * A family of genera, keyed by Integer. It has no manager; Families holds its Includes.
 */
public class Family {
    public Integer id;
    public String name;
}
