/*
 * Holds a user whose public fields the in-memory store reads and writes by reflection; none is an
 * entity, so each is stored as a value.
 */
package io.ixnolin.model;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Optional;

/**
 * A user with a property of every supported kind, keyed by Integer. version goes up by one on
 * every write.
 */
public class User {
    /**
     * Left null on create, it becomes the highest Integer key ever stored for User plus one.
     */
    public Integer id;
    public long created;
    public String name;
    public List<String> additionalNames;
    public boolean isCool;
    public char initial;
    public byte mask;
    /**
     * Copied on read and write; conditions compare it as a list.
     */
    public int[] powers;
    public short age;
    public float percentage;
    public double height;
    public Date birthdate;
    public Date lastSeen;
    public Calendar lastLogin;
    public java.sql.Date sqlDate;
    public Time sqlTime;
    public Timestamp sqlTimestamp;
    public BigInteger bigInteger;
    public BigDecimal bigDecimal;
    public Calendar calendar;
    public Instant instant;
    public LocalDateTime localDateTime;
    public Optional<String> nickname;
    public Type type;
    public EyeColor eyecolor;
    /**
     * An update must carry the stored version, else IllegalStateException; create stores 1.
     */
    public Integer version;

    public enum Type {
        NORMAL, ADMIN
    }

    public enum EyeColor {
        BLUE, GREEN, BROWN
    }
}
