package io.ixnolin.model;

import java.util.List;

/**
 * An author, keyed by Long. books are the Books whose author is this one.
 */
public class Author {
    public Long id;
    public String name;
    public List<Book> books;
}
