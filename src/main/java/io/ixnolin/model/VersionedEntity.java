package io.ixnolin.model;

import java.util.UUID;

/**
 * An entity keyed by UUID whose version goes up by one on every write.
 */
public class VersionedEntity {
    public UUID uuid;
    public String name;
    public int value;
    public Integer version;
}
