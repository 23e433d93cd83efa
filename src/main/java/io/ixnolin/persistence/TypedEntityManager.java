package io.ixnolin.persistence;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.description.modifier.Visibility;
import net.bytebuddy.dynamic.scaffold.subclass.ConstructorStrategy;
import net.bytebuddy.implementation.InvocationHandlerAdapter;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static net.bytebuddy.matcher.ElementMatchers.isAbstract;

/**
 * The base class of every typed manager. The manager's nested Get, Create, Setter, Patch, Select,
 * PredicateHandler and Includes classes are read from the type arguments of its generic
 * superclass: the abstract classes are subclassed once at run time, the interfaces are proxies, and
 * every call they take is run against the EntityManager underneath.
 */
public abstract class TypedEntityManager<Key, Entity, Get, Create, Setter, Patch, Select, Predicates, Includes> {
    private static final Map<Class<?>, Class<?>> subclasses = new ConcurrentHashMap<>();
    private final EntityManager<Entity> entityManager;
    /**
     * The type arguments in their order, parameterized ones by their raw class.
     */
    private final Class<?>[] types;

    protected TypedEntityManager(EntityManager<Entity> entityManager) {
        this.entityManager = entityManager;
        this.types = Arrays.stream(((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments())
                .map(type -> type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type)
                .toArray(Class<?>[]::new);
    }

    /**
     * A builder whose setters collect values until create() stores them as a new entity.
     */
    protected Create newInstance() {
        Map<String, Object> values = new HashMap<>();
        return subclass(types[3], new CreateHandler(values), (create, method, arguments) -> {
            values.put(method.getName(), arguments[0]);
            return create;
        });
    }

    public Get get() {
        GetHandler handler = new GetHandler();
        return subclass(types[2], handler, (get, method, arguments) -> {
            handler.cache = method.getName();
            handler.ttl = method.getParameterCount() == 0 ? null : (Duration) arguments[0];
            return get;
        });
    }

    public Select select() {
        SelectHandler handler = new SelectHandler();
        return subclass(types[6], handler, (select, method, arguments) -> {
            switch (method.getName()) {
                case "and" -> {
                    return predicates(handler.conditions, select);
                }
                case "count" -> {
                    return handler.count();
                }
                case "orderedBy" -> Stream.concat(Stream.of(arguments[0]), Arrays.stream((Object[]) arguments[1]))
                        .map(sort -> (BaseSort<?>) sort)
                        .forEach(sort -> handler.sorts.add(Arrays.asList(sort.fieldName, sort.descending)));
                case "startAt" -> handler.start = (Integer) arguments[0];
                case "limitTo" -> handler.limit = (Integer) arguments[0];
                default -> {
                    handler.cache = method.getName();
                    handler.ttl = method.getParameterCount() == 0 ? null : (Duration) arguments[0];
                }
            }
            return select;
        });
    }

    /**
     * The Setter collects values; its where() leads to the conditions of a Patch, whose patch()
     * sets the values on every entity that matches.
     */
    public Setter update() {
        Map<String, Object> values = new HashMap<>();
        List<List<Object>> conditions = new ArrayList<>();
        Object patch = proxy(types[5], (proxy, method, arguments) ->
                method.getName().equals("and") ? predicates(conditions, proxy) : patch(values, conditions));
        return proxy(types[4], (setter, method, arguments) -> {
            if (method.getName().equals("where")) {
                return predicates(conditions, patch);
            }
            values.put(method.getName(), arguments[0]);
            return setter;
        });
    }

    /**
     * Writes instances; the only way to update a User or VersionedEntity instance, whose managers
     * have no update(instance) of their own.
     */
    public Handler handle() {
        return new Handler();
    }

    private long patch(Map<String, Object> values, List<List<Object>> conditions) {
        List<Object> keys = keys(conditions);
        for (Object key : keys) {
            entityManager.patch(key, assign(entityManager.read(key, new IncludesHandler()), values));
        }
        return keys.size();
    }

    private Entity assign(Entity entity, Map<String, Object> values) {
        values.forEach((name, value) -> EntityManager.set(entity, EntityManager.field(types[1], name), value));
        return entity;
    }

    /**
     * A PredicateHandler whose conditions are added to conditions, each returning callBack.
     */
    private Object predicates(List<List<Object>> conditions, Object callBack) {
        return proxy(types[7], (predicates, property, none) -> proxy(property.getReturnType(), (handler, test, arguments) -> {
            conditions.add(Arrays.asList(property.getName(), test.getName(), test.getParameterCount() == 0 ? null
                    : EntityManager.normalize(arguments[0])));
            return callBack;
        }));
    }

    /**
     * The keys of the entities that meet every condition, in key order.
     */
    private List<Object> keys(List<List<Object>> conditions) {
        return entityManager.keys().stream().filter(key -> conditions.stream().allMatch(condition ->
                matches(entityManager.value(key, (String) condition.get(0)), (String) condition.get(1), condition.get(2))))
                .collect(Collectors.toList());
    }

    private static boolean matches(Object value, String test, Object operand) {
        return switch (test) {
            case "equalTo" -> Objects.equals(value, operand);
            case "notEqualTo" -> !Objects.equals(value, operand);
            case "lessThan" -> value != null && compare(value, operand) < 0;
            case "greaterThan" -> value != null && compare(value, operand) > 0;
            case "contains" -> value != null && ((String) value).contains((String) operand);
            default -> Boolean.valueOf(test.equals("isTrue")).equals(value);
        };
    }

    /**
     * Nulls first, then by natural order, or by text where there is none.
     */
    @SuppressWarnings("unchecked")
    private static int compare(Object value, Object other) {
        if (value == null || other == null) {
            return value == other ? 0 : value == null ? -1 : 1;
        }
        return value instanceof Comparable ? ((Comparable<Object>) value).compareTo(other)
                : String.valueOf(value).compareTo(String.valueOf(other));
    }

    /**
     * Reads through the cache as the last cache control called asks: null for the store alone. A
     * cached result comes back as a copy, so that what a caller changes stays out of the entry.
     */
    @SuppressWarnings("unchecked")
    private <Result> Result read(List<Object> read, String cache, Duration ttl, Supplier<Result> reader) {
        if (cache == null) {
            return reader.get();
        }
        if (cache.equals("evictCache")) {
            entityManager.cache.remove(read);
            return null;
        }
        Object[] entry = entityManager.cache.get(read);
        if (entry == null || cache.equals("invalidateCache") || entry[1] != null && Instant.now().isAfter((Instant) entry[1])) {
            entry = new Object[] {reader.get(), ttl == null ? null : Instant.now().plus(ttl)};
            entityManager.cache.put(read, entry);
        }
        return (Result) EntityManager.copy(entry[0]);
    }

    @SafeVarargs
    private IncludesHandler includes(Consumer<Includes>... includes) {
        IncludesHandler handler = new IncludesHandler();
        handler.apply(types[8], includes);
        return handler;
    }

    /**
     * A proxy of type whose methods go to handler, but for those of Object: it equals only itself,
     * and its hashCode and toString are handler's.
     */
    @SuppressWarnings("unchecked")
    private static <Type> Type proxy(Class<?> type, InvocationHandler handler) {
        return (Type) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, arguments) ->
                method.getDeclaringClass() != Object.class ? handler.invoke(proxy, method, arguments)
                        : method.getName().equals("equals") ? proxy == arguments[0] : method.invoke(handler, arguments));
    }

    /**
     * A new instance of the run-time subclass of type, built with handler, whose abstract methods
     * go to invocationHandler.
     */
    @SuppressWarnings("unchecked")
    private static <Type> Type subclass(Class<?> type, Object handler, InvocationHandler invocationHandler) {
        Class<?> subclass = subclasses.computeIfAbsent(type, superclass -> new ByteBuddy()
                .subclass(superclass, ConstructorStrategy.Default.IMITATE_SUPER_CLASS_OPENING)
                .defineField("handler", InvocationHandler.class, Visibility.PUBLIC)
                .method(isAbstract()).intercept(InvocationHandlerAdapter.toField("handler"))
                .make().load(superclass.getClassLoader()).getLoaded());
        return EntityManager.reflect(() -> {
            Object instance = subclass.getConstructors()[0].newInstance(handler);
            subclass.getField("handler").set(instance, invocationHandler);
            return (Type) instance;
        });
    }

    /**
     * Reads by key. get(keys) reads each key as get(key) does.
     */
    public class GetHandler {
        private String cache;
        private Duration ttl;

        @SafeVarargs
        public final Optional<Entity> get(Key key, Consumer<Includes>... includes) {
            IncludesHandler included = includes(includes);
            return Optional.ofNullable(read(Arrays.asList("get", key, included.toString()), cache, ttl,
                    () -> entityManager.read(key, included)));
        }

        @SafeVarargs
        public final Map<Key, Entity> get(Collection<Key> keys, Consumer<Includes>... includes) {
            Map<Key, Entity> entities = new LinkedHashMap<>();
            for (Key key : keys) {
                get(key, includes).ifPresent(entity -> entities.put(key, entity));
            }
            return entities;
        }

        /**
         * A handler whose reads remove their cache entries and read nothing.
         */
        public GetHandler evictCache() {
            GetHandler evict = new GetHandler();
            evict.cache = "evictCache";
            return evict;
        }
    }

    /**
     * Runs a query: its conditions, then its order, then its paging.
     */
    public class SelectHandler {
        private List<List<Object>> conditions = new ArrayList<>();
        private List<List<Object>> sorts = new ArrayList<>();
        private int start;
        private int limit = Integer.MAX_VALUE;
        private String cache;
        private Duration ttl;

        @SafeVarargs
        public final Optional<Entity> first(Consumer<Includes>... includes) {
            IncludesHandler included = includes(includes);
            return read(query("first", included), cache, ttl, () -> keys().stream().findFirst().map(key -> entityManager.read(key, included)));
        }

        @SafeVarargs
        public final List<Entity> list(Consumer<Includes>... includes) {
            IncludesHandler included = includes(includes);
            return read(query("list", included), cache, ttl, () -> keys().stream().map(key -> entityManager.read(key, included))
                    .collect(Collectors.toList()));
        }

        public Long count() {
            return read(query("count", null), cache, ttl, () -> (long) keys().size());
        }

        /**
         * Deletes what list() returns, with the included related entities, and returns how many.
         */
        @SafeVarargs
        @SuppressWarnings("unchecked")
        public final long delete(Consumer<Includes>... includes) {
            return handle().delete((List<Key>) (List<?>) keys(), includes);
        }

        /**
         * A handler for the same query whose reads remove their cache entries and read nothing.
         */
        public SelectHandler evictCache() {
            SelectHandler evict = new SelectHandler();
            evict.conditions = conditions;
            evict.sorts = sorts;
            evict.start = start;
            evict.limit = limit;
            evict.cache = "evictCache";
            return evict;
        }

        private List<Object> query(String kind, IncludesHandler includes) {
            return Arrays.asList(kind, new ArrayList<>(conditions), new ArrayList<>(sorts), start, limit, String.valueOf(includes));
        }

        private List<Object> keys() {
            Comparator<Object> order = (key, other) -> 0;
            for (List<Object> sort : sorts) {
                Comparator<Object> next = Comparator.comparing(key -> entityManager.value(key, (String) sort.get(0)), TypedEntityManager::compare);
                order = order.thenComparing((Boolean) sort.get(1) ? next.reversed() : next);
            }
            return TypedEntityManager.this.keys(conditions).stream().sorted(order).skip(start).limit(limit).collect(Collectors.toList());
        }
    }

    public class CreateHandler {
        private final Map<String, Object> values;

        private CreateHandler(Map<String, Object> values) {
            this.values = values;
        }

        @SafeVarargs
        public final Entity create(Consumer<Includes>... includes) {
            return handle().create(assign(entityManager.newInstance(), values), includes);
        }
    }

    /**
     * Writes instances. The instances and collections passed in come back, keys and versions set.
     */
    public class Handler {
        @SafeVarargs
        public final Entity create(Entity entity, Consumer<Includes>... includes) {
            return entityManager.write(entity, includes(includes), true);
        }

        @SafeVarargs
        public final <CollectionType extends Collection<Entity>> CollectionType create(CollectionType entities, Consumer<Includes>... includes) {
            return write(entities, true, includes);
        }

        @SafeVarargs
        public final Entity update(Entity entity, Consumer<Includes>... includes) {
            return entityManager.write(entity, includes(includes), false);
        }

        @SafeVarargs
        public final <CollectionType extends Collection<Entity>> CollectionType update(CollectionType entities, Consumer<Includes>... includes) {
            return write(entities, false, includes);
        }

        @SafeVarargs
        public final boolean delete(Key key, Consumer<Includes>... includes) {
            return entityManager.delete(key, includes(includes));
        }

        @SafeVarargs
        public final long delete(Collection<Key> keys, Consumer<Includes>... includes) {
            IncludesHandler included = includes(includes);
            long deleted = 0;
            for (Key key : keys) {
                deleted += entityManager.delete(key, included) ? 1 : 0;
            }
            return deleted;
        }

        private <CollectionType extends Collection<Entity>> CollectionType write(CollectionType entities, boolean create, Consumer<Includes>[] includes) {
            IncludesHandler included = includes(includes);
            entities.forEach(entity -> entityManager.write(entity, included, create));
            return entities;
        }
    }

    /**
     * The relations a call covers, each with the relations included from it in turn.
     */
    public static class IncludesHandler {
        final Map<String, IncludesHandler> relations = new TreeMap<>();
        /**
         * The Includes class that the consumers of this level take.
         */
        private Class<?> type;

        /**
         * The nested consumers take the Includes class that the relation's Includes method names.
         */
        @SuppressWarnings("rawtypes")
        public void include(String relation, Consumer... includes) {
            IncludesHandler included = relations.computeIfAbsent(relation, name -> new IncludesHandler());
            if (includes.length > 0) {
                ParameterizedType consumer = (ParameterizedType) ((GenericArrayType) EntityManager.reflect(() ->
                        type.getMethod(relation, Consumer[].class)).getGenericParameterTypes()[0]).getGenericComponentType();
                included.apply((Class<?>) consumer.getActualTypeArguments()[0], includes);
            }
        }

        /**
         * Drops what this level included so far.
         */
        public void none() {
            relations.clear();
        }

        @SuppressWarnings({"rawtypes", "unchecked"})
        private void apply(Class<?> includesType, Consumer... includes) {
            type = includesType;
            for (Consumer include : includes) {
                include.accept(EntityManager.reflect(() -> includesType.getConstructor(IncludesHandler.class).newInstance(this)));
            }
        }

        @Override
        public String toString() {
            return relations.toString();
        }
    }

    /**
     * Conditions on a property. Each returns the CallBack it was reached from: the Select of a
     * query or the Patch of an update.
     */
    public interface ObjectHandler<Type, CallBack> {
        CallBack equalTo(Type value);

        CallBack notEqualTo(Type value);
    }

    public interface NumberHandler<Type extends Number, CallBack> extends ObjectHandler<Type, CallBack> {
        CallBack lessThan(Type value);

        CallBack greaterThan(Type value);
    }

    public interface StringHandler<CallBack> extends ObjectHandler<String, CallBack> {
        CallBack contains(String value);
    }

    public interface BooleanHandler<CallBack> {
        CallBack isTrue();

        CallBack isFalse();
    }

    /**
     * The related entity matches by its key.
     */
    public interface EntityHandler<Key, Related, CallBack> extends ObjectHandler<Related, CallBack> {
    }

    /**
     * An order on the field of fieldName, ascending unless descending() is called.
     */
    public static class BaseSort<Sort> {
        private final String fieldName;
        private boolean descending;

        protected BaseSort(String fieldName) {
            this.fieldName = fieldName;
        }

        @SuppressWarnings("unchecked")
        public Sort descending() {
            descending = true;
            return (Sort) this;
        }
    }
}
