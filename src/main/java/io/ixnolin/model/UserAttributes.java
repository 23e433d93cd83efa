package io.ixnolin.model;

/**
 * A name and value belonging to a User, keyed by Integer.
 */
public class UserAttributes {
    public Integer id;
    public User user;
    public String name;
    public String value;
}
