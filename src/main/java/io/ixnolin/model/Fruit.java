package io.ixnolin.model;

/**
 * A fruit, keyed by Integer. genus is stored as the Genus's key.
 */
public class Fruit {
    public Integer id;
    public String name;
    public int price;
    public Genus genus;
}
