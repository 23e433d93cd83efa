/*
 * Gives typed access to stored Fruit records keyed by Integer, on top of a generic EntityManager.
 * The top-level methods are shortcuts that forward to one of three builders from the base class:
 * get() for lookups by id, select() for filtered, ordered and paged queries, and handle() for
 * create, update and delete. The nested types supply the words those builders use: Sort and
 * PredicateHandler name the queryable fields, Properties names the settable ones, and Includes
 * names the related genus to load with a result. Each trailing Consumer<Includes> argument sets
 * that loading for one call, and passing none sends an empty array.
 */
package io.ixnolin.model;

import io.ixnolin.persistence.EntityManager;
import io.ixnolin.persistence.TypedEntityManager;

import java.time.Duration;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * The type arguments fill the base class's generic slots with the nested types below, which is how
 * the inherited get() and select() come back typed as this file's Get and Select.
 */
public class FruitManager extends TypedEntityManager<Integer, Fruit,
		FruitManager.Get,
		FruitManager.Create,
		FruitManager.Setter,
		FruitManager.Patch,
		FruitManager.Select,
		FruitManager.PredicateHandler,
		FruitManager.Includes> {
	
	public FruitManager(EntityManager<Fruit> entityManager) {
		super(entityManager);
	}
	
	/**
	 * Returns a builder: set fields through the Properties methods, then call create, e.g.
	 * newFruit().name(n).price(3).create().
	 */
	public Create newFruit() {
		return super.newInstance();
	}
	
	/**
	 * Lets a query begin with a condition; the PredicateHandler is parameterised on Select, so a
	 * finished condition leads back to a Select for ordering, paging or listing.
	 */
	public PredicateHandler<Select> where() {
		return select().and();
	}
	
	/**
	 * The separate first parameter means at least one sort key must be given at compile time, and
	 * any further keys go in sorts.
	 */
	public Select orderedBy(Sort sort, Sort... sorts) {
		return select().orderedBy(sort, sorts);
	}
	
	public Select startAt(int start) {
		return select().startAt(start);
	}
	
	public Select limitTo(int limit) {
		return select().limitTo(limit);
	}
	
	@SafeVarargs
	public final Optional<Fruit> get(int id, Consumer<Includes>... includes) {
		return this.get().get(id, includes);
	}
	
	/**
	 * Batch lookup; the result is a Map keyed by id rather than a list.
	 */
	@SafeVarargs
	public final Map<Integer, Fruit> get(Collection<Integer> ids, Consumer<Includes>... includes) {
		return this.get().get(ids, includes);
	}
	
	/**
	 * No condition, ordering or paging is added here before the call, so first and list below run
	 * on the bare select().
	 */
	@SafeVarargs
	public final Optional<Fruit> first(Consumer<Includes>... includes) {
		return this.select().first(includes);
	}
	
	@SafeVarargs
	public final List<Fruit> list(Consumer<Includes>... includes) {
		return this.select().list(includes);
	}
	
	@SafeVarargs
	public final Fruit create(Fruit fruit, Consumer<Includes>... includes) {
		return this.handle().create(fruit, includes);
	}
	
	/**
	 * The handler returns the caller's collection, so an ArrayList of fruits
	 * passed in comes back as an ArrayList.
	 */
	@SafeVarargs
	public final <CollectionType extends Collection<Fruit>> CollectionType create(CollectionType fruits, Consumer<Includes>... includes) {
		return this.handle().create(fruits, includes);
	}
	
	@SafeVarargs
	public final Fruit update(Fruit fruit, Consumer<Includes>... includes) {
		return this.handle().update(fruit, includes);
	}
	
	@SafeVarargs
	public final <CollectionType extends Collection<Fruit>> CollectionType update(CollectionType fruits, Consumer<Includes>... includes) {
		return this.handle().update(fruits, includes);
	}
	
	/**
	 * The single-id form returns a boolean and the collection form below a long, both passed
	 * straight through from handle().
	 */
	@SafeVarargs
	public final boolean delete(int id, Consumer<Includes>... includes) {
		return this.handle().delete(id, includes);
	}
	
	@SafeVarargs
	public final long delete(Collection<Integer> ids, Consumer<Includes>... includes) {
		return this.handle().delete(ids, includes);
	}
	
	/**
	 * These cache controls return a Get, so the lookup is chained after them, e.g.
	 * cached().get(id).
	 */
	public Get cached() {
		return this.get().cached();
	}
	
	public Get cachedFor(Duration ttl) {
		return this.get().cachedFor(ttl);
	}
	
	public Get invalidateCache() {
		return this.get().invalidateCache();
	}
	
	/**
	 * The Evict returned is bound to the Get that made it and takes the same arguments as a get
	 * call, naming the cached lookups to drop.
	 */
	public Get.Evict evictCache() {
		return this.get().evictCache();
	}
	
	/**
	 * The private constructor means a Sort can only come from the four factories below, so only
	 * those field names reach the base class.
	 */
	public static class Sort extends TypedEntityManager.BaseSort<Sort> {
		
		private Sort(String fieldName) {
			super(fieldName);
		}
		
		public static Sort id() {
			return new Sort("id");
		}
		
		public static Sort name() {
			return new Sort("name");
		}
		
		public static Sort price() {
			return new Sort("price");
		}
		
		public static Sort genus() {
			return new Sort("genus");
		}
		
	}
	
	/**
	 * For bulk updates: values are set through Properties, then where() switches to conditions
	 * whose callback type is Patch, ending in patch().
	 */
	public static interface Setter extends Properties<Setter> {
		
		PredicateHandler<Patch> where();
		
	}
	
	/**
	 * SelfType lets each setter return the implementing builder, so Create and Setter chains keep
	 * their own type.
	 */
	public static interface Properties<SelfType> {
		
		SelfType name(String name);
		
		SelfType price(int price);
		
		SelfType genus(Genus genus);
		
	}
	
	public static abstract class Get {
		
		private final TypedEntityManager.GetHandler handler;
		
		protected Get(TypedEntityManager.GetHandler handler) {
			this.handler = handler;
		}
		
		@SafeVarargs
		public final Optional<Fruit> get(int id, Consumer<Includes>... includes) {
			return this.handler.get(id, includes);
		}
		
		@SafeVarargs
		public final Map<Integer, Fruit> get(Collection<Integer> ids, Consumer<Includes>... includes) {
			return this.handler.get(ids, includes);
		}
		
		public abstract Get cached();
		
		public abstract Get cachedFor(Duration ttl);
		
		public abstract Get invalidateCache();
		
		public final Evict evictCache() {
			return new Evict();
		}
		
		/**
		 * A non-static inner class, so it reaches the enclosing Get's handler through Get.this.
		 */
		public class Evict {
			
			@SafeVarargs
			public final void get(int id, Consumer<Includes>... includes) {
				Get.this.handler.evictCache().get(id, includes);
			}
			
			@SafeVarargs
			public final void get(Collection<Integer> ids, Consumer<Includes>... includes) {
				Get.this.handler.evictCache().get(ids, includes);
			}
			
		}
		
	}
	
	public static abstract class Select {
		
		private final TypedEntityManager.SelectHandler handler;
		
		protected Select(SelectHandler handler) {
			this.handler = handler;
		}
		
		@SafeVarargs
		public final Optional<Fruit> first(Consumer<Includes>... includes) {
			return this.handler.first(includes);
		}
		
		@SafeVarargs
		public final List<Fruit> list(Consumer<Includes>... includes) {
			return this.handler.list(includes);
		}
		
		/**
		 * Passes to this Select's own handler, the one its conditions and ordering were built on.
		 */
		@SafeVarargs
		public final long delete(Consumer<Includes>... includes) {
			return this.handler.delete(includes);
		}
		
		public abstract long count();
		
		public abstract PredicateHandler<Select> and();
		
		public abstract Select orderedBy(Sort sort, Sort... sorts);
		
		public abstract Select startAt(int start);
		
		public abstract Select limitTo(int limit);
		
		public abstract Select cached();
		
		public abstract Select cachedFor(Duration ttl);
		
		public abstract Select invalidateCache();
		
		public final Evict evictCache() {
			return new Evict();
		}
		
		public class Evict {
			
			@SafeVarargs
			public final void first(Consumer<Includes>... includes) {
				Select.this.handler.evictCache().first(includes);
			}
			
			@SafeVarargs
			public final void list(Consumer<Includes>... includes) {
				Select.this.handler.evictCache().list(includes);
			}
			
			/**
			 * Takes no includes, matching the count() query, which has none.
			 */
			public void count() {
				Select.this.handler.evictCache().count();
			}
			
		}
		
	}
	
	/**
	 * Passing the nested consumers into include lets a loaded genus choose its own related data
	 * through GenusManager.Includes.
	 */
	public static class Includes {
		
		private final TypedEntityManager.IncludesHandler handler;
		
		public Includes(TypedEntityManager.IncludesHandler handler) {
			this.handler = handler;
		}
		
		@SafeVarargs
		public final void genus(Consumer<GenusManager.Includes>... includes) {
			this.handler.include("genus", includes);
		}
		
		public void none() {
			this.handler.none();
		}
		
	}
	
	/**
	 * CallBack is what each condition hands back when finished: Select when reached from where()
	 * or and() on a query, Patch when reached from Setter or Patch.
	 */
	public interface PredicateHandler<CallBack> {
		
		TypedEntityManager.NumberHandler<Integer, CallBack> id();
		
		TypedEntityManager.StringHandler<CallBack> name();
		
		TypedEntityManager.NumberHandler<Integer, CallBack> price();
		
		TypedEntityManager.EntityHandler<Integer, Genus, CallBack> genus();
		
	}
	
	public static abstract class Create implements Properties<Create> {
		
		private final TypedEntityManager.CreateHandler handler;
		
		protected Create(TypedEntityManager.CreateHandler handler) {
			this.handler = handler;
		}
		
		@SafeVarargs
		public final Fruit create(Consumer<Includes>... includes) {
			// The cast is needed because the handler's create is not typed to Fruit.
			return (Fruit) this.handler.create(includes);
		}
		
	}
	
	public interface Patch {
		
		PredicateHandler<Patch> and();
		
		long patch();
		
	}
	
}
