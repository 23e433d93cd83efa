package io.ixnolin.model;

/**
 * A player, keyed by Integer. The id is given by the caller or generated.
 */
public class Player {
    public Integer id;
    public String name;
    public int score;
}
