package io.ixnolin.model;

import java.util.UUID;

/**
 * A user keyed by UUID. group is stored as the Group's key.
 */
public class IndexedUser {
    public UUID uuid;
    public String name;
    public int age;
    public Group group;
}
