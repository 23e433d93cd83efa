package io.ixnolin.model;

import java.util.List;

/**
 * A genus, keyed by Integer. fruits are the Fruits whose genus is this one.
 */
public class Genus {
    public Integer id;
    public String name;
    public Family family;
    public List<Fruit> fruits;
}
