package io.ixnolin.model;

/**
 * A book, keyed by Integer. author is stored as the Author's key.
 */
public class Book {
    public Integer id;
    public String name;
    public Author author;
}
