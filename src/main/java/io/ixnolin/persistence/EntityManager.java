package io.ixnolin.persistence;

import io.ixnolin.persistence.TypedEntityManager.IncludesHandler;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * The store under the typed managers. Entities are kept in memory, a table per type keyed by the
 * entity's key, as rows of values: every read builds new instances, and a changed instance changes
 * nothing stored until it is written. A to-one field is stored as the related key. A to-many field
 * is not stored: its members are the entities whose to-one field points back.
 */
public class EntityManager<T> {
    private final Class<T> type;
    private final Map<Class<?>, TreeMap<Object, Map<String, Object>>> tables;
    /**
     * The highest number key each type has stored, so that no generated key is one that a deleted
     * entity had.
     */
    private final Map<Class<?>, Long> lastKeys;
    /**
     * One entry a read, by what identifies the read. Each entry holds the result and the Instant it
     * expires at, or null for none.
     */
    final Map<List<Object>, Object[]> cache = new HashMap<>();

    public EntityManager(Class<T> type) {
        this(type, new HashMap<>(), new HashMap<>());
    }

    /**
     * The entities of type are kept in the same store as those of sharing, so that relations
     * between the two resolve.
     */
    public EntityManager(Class<T> type, EntityManager<?> sharing) {
        this(type, sharing.tables, sharing.lastKeys);
    }

    private EntityManager(Class<T> type, Map<Class<?>, TreeMap<Object, Map<String, Object>>> tables, Map<Class<?>, Long> lastKeys) {
        this.type = type;
        this.tables = tables;
        this.lastKeys = lastKeys;
    }

    T newInstance() {
        return newInstance(type);
    }

    /**
     * Null where the key is not stored. Included relations are loaded, the others left as a
     * key-only instance (to-one) or null (to-many).
     */
    @SuppressWarnings("unchecked")
    T read(Object key, IncludesHandler includes) {
        return (T) read(type, key, includes);
    }

    /**
     * Creates or updates the entity, and with it the included related entities. The key and the
     * version are set on the instance.
     */
    T write(T entity, IncludesHandler includes, boolean create) {
        write(type, entity, includes, create);
        return entity;
    }

    /**
     * Updates the entity stored under key. Where the entity's key is another, the entity moves
     * there, unless that key is stored.
     */
    T patch(Object key, T entity) {
        Object moved = get(entity, keyField(type));
        if (!key.equals(moved)) {
            if (table(type).containsKey(moved)) {
                throw new IllegalArgumentException(type.getSimpleName() + " " + moved + " is already stored");
            }
            table(type).put(moved, table(type).remove(key));
        }
        return write(entity, new IncludesHandler(), false);
    }

    boolean delete(Object key, IncludesHandler includes) {
        return delete(type, key, includes);
    }

    /**
     * Every stored key, in key order.
     */
    List<Object> keys() {
        return new ArrayList<>(table(type).keySet());
    }

    /**
     * The stored value of a property as conditions and sorts compare it: a to-one as its key, a
     * to-many as its members' keys in key order, an array as a list.
     */
    Object value(Object key, String property) {
        Class<?> memberType = memberType(field(type, property));
        return memberType != null ? members(type, key, memberType) : normalize(table(type).get(key).get(property));
    }

    private Object read(Class<?> type, Object key, IncludesHandler includes) {
        Map<String, Object> row = table(type).get(key);
        if (row == null) {
            return null;
        }
        Object entity = newInstance(type);
        for (Field field : type.getFields()) {
            IncludesHandler included = includes.relations.get(field.getName());
            Class<?> memberType = memberType(field);
            Object value = copy(row.get(field.getName()));
            if (memberType != null) {
                value = included == null ? null : members(type, key, memberType).stream()
                        .map(member -> read(memberType, member, included)).collect(Collectors.toList());
            } else if (value != null && isEntity(field.getType())) {
                value = included != null ? read(field.getType(), value, included) : reference(field.getType(), value);
            }
            set(entity, field, value);
        }
        return entity;
    }

    /**
     * create is null for related entities: they are created where their key is not stored and
     * updated where it is.
     */
    private void write(Class<?> type, Object entity, IncludesHandler includes, Boolean create) {
        TreeMap<Object, Map<String, Object>> table = table(type);
        Field keyField = keyField(type);
        Object key = get(entity, keyField);
        Map<String, Object> stored = key == null ? null : table.get(key);
        if (create == null) {
            create = stored == null;
        }
        if (create && stored != null) {
            throw new IllegalArgumentException(type.getSimpleName() + " " + key + " is already stored");
        }
        if (!create && stored == null) {
            throw new IllegalArgumentException(type.getSimpleName() + " " + key + " is not stored");
        }
        Field version = field(type, "version");
        if (version != null && !create && !Objects.equals(get(entity, version), stored.get("version"))) {
            throw new IllegalStateException(type.getSimpleName() + " " + key + " is at version "
                    + stored.get("version") + ", not " + get(entity, version));
        }
        if (key == null) {
            key = nextKey(type, keyField.getType());
            set(entity, keyField, key);
        }
        Map<String, Object> row = new HashMap<>();
        for (Field field : type.getFields()) {
            IncludesHandler included = includes.relations.get(field.getName());
            Object value = get(entity, field);
            if (memberType(field) != null) {
                continue;
            }
            if (value != null && isEntity(field.getType())) {
                if (included != null) {
                    write(field.getType(), value, included, null);
                }
                value = get(value, keyField(field.getType()));
            }
            row.put(field.getName(), copy(value));
        }
        if (version != null) {
            Integer next = create ? 1 : (Integer) stored.get("version") + 1;
            row.put(version.getName(), next);
            set(entity, version, next);
        }
        table.put(key, row);
        if (key instanceof Number) {
            lastKeys.merge(type, ((Number) key).longValue(), Math::max);
        }
        for (Field field : type.getFields()) {
            IncludesHandler included = includes.relations.get(field.getName());
            Class<?> memberType = memberType(field);
            if (memberType != null && included != null && get(entity, field) != null) {
                Field back = backField(memberType, type);
                for (Object member : (List<?>) get(entity, field)) {
                    set(member, back, entity);
                    write(memberType, member, included, null);
                }
            }
        }
    }

    private boolean delete(Class<?> type, Object key, IncludesHandler includes) {
        Map<String, Object> row = table(type).remove(key);
        if (row == null) {
            return false;
        }
        for (Field field : type.getFields()) {
            IncludesHandler included = includes.relations.get(field.getName());
            Class<?> memberType = memberType(field);
            if (included != null && memberType != null) {
                members(type, key, memberType).forEach(member -> delete(memberType, member, included));
            } else if (included != null && row.get(field.getName()) != null) {
                delete(field.getType(), row.get(field.getName()), included);
            }
        }
        return true;
    }

    private TreeMap<Object, Map<String, Object>> table(Class<?> type) {
        return tables.computeIfAbsent(type, table -> new TreeMap<>());
    }

    /**
     * The keys of the entities of memberType whose to-one field points to the owner's key.
     */
    private List<Object> members(Class<?> owner, Object key, Class<?> memberType) {
        String back = backField(memberType, owner).getName();
        return table(memberType).entrySet().stream().filter(member -> key.equals(member.getValue().get(back)))
                .map(Map.Entry::getKey).collect(Collectors.toList());
    }

    private Object reference(Class<?> type, Object key) {
        Object entity = newInstance(type);
        set(entity, keyField(type), key);
        return entity;
    }

    private Object nextKey(Class<?> type, Class<?> keyType) {
        if (keyType == UUID.class) {
            return UUID.randomUUID();
        }
        long next = lastKeys.getOrDefault(type, 0L) + 1;
        return keyType == Long.class ? (Object) next : (Object) (int) next;
    }

    /**
     * A value as conditions compare it: an entity as its key, arrays and collections as lists.
     */
    static Object normalize(Object value) {
        if (value != null && value.getClass().isArray()) {
            return IntStream.range(0, Array.getLength(value)).mapToObj(index -> normalize(Array.get(value, index)))
                    .collect(Collectors.toList());
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).stream().map(EntityManager::normalize).collect(Collectors.toList());
        }
        return value != null && isEntity(value.getClass()) ? get(value, keyField(value.getClass())) : value;
    }

    /**
     * A copy that shares nothing a caller could change: lists, dates, calendars, arrays and
     * entities are copied, the members of lists and Optionals with them.
     */
    static Object copy(Object value) {
        if (value instanceof List) {
            return ((List<?>) value).stream().map(EntityManager::copy).collect(Collectors.toList());
        }
        if (value instanceof Optional) {
            return ((Optional<?>) value).map(EntityManager::copy);
        }
        if (value instanceof Date) {
            return ((Date) value).clone();
        }
        if (value instanceof Calendar) {
            return ((Calendar) value).clone();
        }
        if (value != null && value.getClass().isArray()) {
            Object copy = Array.newInstance(value.getClass().getComponentType(), Array.getLength(value));
            System.arraycopy(value, 0, copy, 0, Array.getLength(value));
            return copy;
        }
        if (value != null && isEntity(value.getClass())) {
            Object copy = newInstance(value.getClass());
            for (Field field : value.getClass().getFields()) {
                set(copy, field, copy(get(value, field)));
            }
            return copy;
        }
        return value;
    }

    private static boolean isEntity(Class<?> type) {
        return !type.isPrimitive() && !type.isArray() && !type.isEnum() && !type.getName().startsWith("java.");
    }

    /**
     * The entity type of a to-many field, or null for any other field.
     */
    private static Class<?> memberType(Field field) {
        if (field.getType() != List.class) {
            return null;
        }
        Type member = ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
        return member instanceof Class && isEntity((Class<?>) member) ? (Class<?>) member : null;
    }

    private static Field backField(Class<?> memberType, Class<?> owner) {
        return Arrays.stream(memberType.getFields()).filter(field -> field.getType() == owner).findFirst().orElseThrow();
    }

    static Field field(Class<?> type, String name) {
        return Arrays.stream(type.getFields()).filter(field -> field.getName().equals(name)).findFirst().orElse(null);
    }

    private static Field keyField(Class<?> type) {
        Field id = field(type, "id");
        return id != null ? id : field(type, "uuid");
    }

    private static <V> V newInstance(Class<V> type) {
        return reflect(() -> type.getConstructor().newInstance());
    }

    private static Object get(Object entity, Field field) {
        return reflect(() -> field.get(entity));
    }

    static void set(Object entity, Field field, Object value) {
        reflect(() -> {
            field.set(entity, value);
            return null;
        });
    }

    interface Reflection<V> {
        V run() throws ReflectiveOperationException;
    }

    static <V> V reflect(Reflection<V> reflection) {
        try {
            return reflection.run();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
