/*
 * Gives typed access to stored Genus records keyed by Integer, in the same layout as the fruit
 * manager: shortcuts forward to the base class's get(), select() and handle() builders, and nested
 * types name the fields for sorting, filtering, setting and loading related data. A genus carries
 * a family and a list of fruits, so Includes can load either. The fruits include takes
 * FruitManager.Includes, whose genus include leads back to this type, so how deep loading reaches
 * depends on how far the caller nests its consumers. Conditions on fruits go through an
 * ObjectHandler over a raw List rather than a number or string handler.
 */
package io.ixnolin.model;

import io.ixnolin.persistence.EntityManager;
import io.ixnolin.persistence.Families;
import io.ixnolin.persistence.TypedEntityManager;

import java.time.Duration;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * Binds the base class's generic slots to this file's nested types, so the inherited builders
 * return GenusManager's own Get, Select and Create.
 */
public class GenusManager extends TypedEntityManager<Integer, Genus,
		GenusManager.Get,
		GenusManager.Create,
		GenusManager.Setter,
		GenusManager.Patch,
		GenusManager.Select,
		GenusManager.PredicateHandler,
		GenusManager.Includes> {
	
	public GenusManager(EntityManager<Genus> entityManager) {
		super(entityManager);
	}
	
	/**
	 * Nothing is preset on the builder, so name, family and fruits are all left for the caller to
	 * set before create.
	 */
	public Create newGenus() {
		return super.newInstance();
	}
	
	/**
	 * Shortcut for select().and(); the condition started here returns to a Select once finished.
	 */
	public PredicateHandler<Select> where() {
		return select().and();
	}
	
	public Select orderedBy(Sort sort, Sort... sorts) {
		return select().orderedBy(sort, sorts);
	}
	
	public Select startAt(int start) {
		return select().startAt(start);
	}
	
	public Select limitTo(int limit) {
		return select().limitTo(limit);
	}
	
	/**
	 * With no includes the varargs array is empty, and it is handed on to the handler unchanged.
	 */
	@SafeVarargs
	public final Optional<Genus> get(int id, Consumer<Includes>... includes) {
		return this.get().get(id, includes);
	}
	
	@SafeVarargs
	public final Map<Integer, Genus> get(Collection<Integer> ids, Consumer<Includes>... includes) {
		return this.get().get(ids, includes);
	}
	
	@SafeVarargs
	public final Optional<Genus> first(Consumer<Includes>... includes) {
		return this.select().first(includes);
	}
	
	@SafeVarargs
	public final List<Genus> list(Consumer<Includes>... includes) {
		return this.select().list(includes);
	}
	
	@SafeVarargs
	public final Genus create(Genus genus, Consumer<Includes>... includes) {
		return this.handle().create(genus, includes);
	}
	
	/**
	 * The handler returns the caller's collection, so a Set of genera passed in
	 * comes back as a Set.
	 */
	@SafeVarargs
	public final <CollectionType extends Collection<Genus>> CollectionType create(CollectionType genera, Consumer<Includes>... includes) {
		// Same forwarding as the single form, but the generic CollectionType lets the caller keep
		// its own collection type in the result.
		return this.handle().create(genera, includes);
	}
	
	@SafeVarargs
	public final Genus update(Genus genus, Consumer<Includes>... includes) {
		return this.handle().update(genus, includes);
	}
	
	@SafeVarargs
	public final <CollectionType extends Collection<Genus>> CollectionType update(CollectionType genera, Consumer<Includes>... includes) {
		return this.handle().update(genera, includes);
	}
	
	/**
	 * Removes one genus by id; the collection form below returns a long instead of a boolean.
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
	 * Cache controls on the lookup builder; chain the get after them, e.g. cachedFor(ttl).get(id).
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
	
	public Get.Evict evictCache() {
		return this.get().evictCache();
	}
	
	/**
	 * Only these four field names can be sorted on, and one of them is the fruits collection
	 * rather than a plain value.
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
		
		public static Sort family() {
			return new Sort("family");
		}
		
		public static Sort fruits() {
			return new Sort("fruits");
		}
		
	}
	
	/**
	 * Bulk-update builder: set values, then where() moves to conditions that finish as a Patch.
	 */
	public static interface Setter extends Properties<Setter> {
		
		PredicateHandler<Patch> where();
		
	}
	
	/**
	 * fruits takes the whole list at once; there is no setter for adding one fruit.
	 */
	public static interface Properties<SelfType> {
		
		SelfType name(String name);
		
		SelfType family(Family family);
		
		SelfType fruits(List<Fruit> fruits);
		
	}
	
	/**
	 * The final get methods forward to the handler; the cache methods are left abstract for a
	 * subclass to supply.
	 */
	public static abstract class Get {
		
		private final TypedEntityManager.GetHandler handler;
		
		protected Get(TypedEntityManager.GetHandler handler) {
			this.handler = handler;
		}
		
		@SafeVarargs
		public final Optional<Genus> get(int id, Consumer<Includes>... includes) {
			return this.handler.get(id, includes);
		}
		
		@SafeVarargs
		public final Map<Integer, Genus> get(Collection<Integer> ids, Consumer<Includes>... includes) {
			return this.handler.get(ids, includes);
		}
		
		public abstract Get cached();
		
		public abstract Get cachedFor(Duration ttl);
		
		public abstract Get invalidateCache();
		
		public final Evict evictCache() {
			return new Evict();
		}
		
		/**
		 * Reaches the enclosing Get's handler through Get.this and mirrors the get signatures, so
		 * the same id or ids name the entries to evict.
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
		public final Optional<Genus> first(Consumer<Includes>... includes) {
			return this.handler.first(includes);
		}
		
		@SafeVarargs
		public final List<Genus> list(Consumer<Includes>... includes) {
			return this.handler.list(includes);
		}
		
		/**
		 * Deletes through the handler this Select was built on, taking includes like the read
		 * methods.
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
			
			public void count() {
				Select.this.handler.evictCache().count();
			}
			
		}
		
	}
	
	/**
	 * family takes Families.Includes from the persistence package, while fruits takes the fruit
	 * manager's Includes.
	 */
	public static class Includes {
		
		private final TypedEntityManager.IncludesHandler handler;
		
		public Includes(TypedEntityManager.IncludesHandler handler) {
			this.handler = handler;
		}
		
		@SafeVarargs
		public final void family(Consumer<Families.Includes>... includes) {
			this.handler.include("family", includes);
		}
		
		/**
		 * The types allow fruits(f -> f.genus(...)) to point back to a genus; the nesting goes
		 * only as deep as the caller's consumers go.
		 */
		@SafeVarargs
		public final void fruits(Consumer<FruitManager.Includes>... includes) {
			this.handler.include("fruits", includes);
		}
		
		public void none() {
			this.handler.none();
		}
		
	}
	
	/**
	 * family is filtered through an EntityHandler keyed by Integer, and fruits through an
	 * ObjectHandler over a raw List.
	 */
	public interface PredicateHandler<CallBack> {
		
		TypedEntityManager.NumberHandler<Integer, CallBack> id();
		
		TypedEntityManager.StringHandler<CallBack> name();
		
		TypedEntityManager.EntityHandler<Integer, Family, CallBack> family();
		
		TypedEntityManager.ObjectHandler<List, CallBack> fruits();
		
	}
	
	public static abstract class Create implements Properties<Create> {
		
		private final TypedEntityManager.CreateHandler handler;
		
		protected Create(TypedEntityManager.CreateHandler handler) {
			this.handler = handler;
		}
		
		@SafeVarargs
		public final Genus create(Consumer<Includes>... includes) {
			// The cast is needed because the handler's create is not typed to Genus.
			return (Genus) this.handler.create(includes);
		}
		
	}
	
	/**
	 * and() adds further conditions to the update, and patch() runs it, returning a long from the
	 * handler.
	 */
	public interface Patch {
		
		PredicateHandler<Patch> and();
		
		long patch();
		
	}
	
}
