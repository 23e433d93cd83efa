/*
 * Gives typed access to stored Group records keyed by Integer, whose only field besides id is
 * name. It follows the same builder layout as the other managers but takes no includes arguments
 * anywhere, since Includes offers only none(). It exposes no create, update or delete shortcuts at
 * the top level; new groups come through newGroup and the Create builder. Reads go through get()
 * for ids and select() for queries, each with cache controls and an Evict helper.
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

public class GroupManager extends TypedEntityManager<Integer, Group,
		GroupManager.Get,
		GroupManager.Create,
		GroupManager.Setter,
		GroupManager.Patch,
		GroupManager.Select,
		GroupManager.PredicateHandler,
		GroupManager.Includes> {
	
	public GroupManager(EntityManager<Group> entityManager) {
		super(entityManager);
	}
	
	/**
	 * Presets the name, so newGroup(n).create() makes a complete group; name can still be set
	 * again on the returned builder before create.
	 */
	public Create newGroup(String name) {
		return super.newInstance().name(name);
	}
	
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
	 * No includes parameter here or in Select, matching an Includes type that names no related
	 * data.
	 */
	public Optional<Group> first() {
		return this.select().first();
	}
	
	public List<Group> list() {
		return this.select().list();
	}
	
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
	 * Only id and name can be sorted on, matching the fields in PredicateHandler.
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
		
	}
	
	/**
	 * Bulk rename builder: set name, then where() moves to conditions that finish as a Patch.
	 */
	public static interface Setter extends Properties<Setter> {
		
		PredicateHandler<Patch> where();
		
	}
	
	public static interface Properties<SelfType> {
		
		SelfType name(String name);
		
	}
	
	public static abstract class Get {
		
		private final TypedEntityManager.GetHandler handler;
		
		protected Get(TypedEntityManager.GetHandler handler) {
			this.handler = handler;
		}
		
		/**
		 * Unlike the other managers, the handler is called with the id alone and no includes.
		 */
		public final Optional<Group> get(int id) {
			return this.handler.get(id);
		}
		
		public final Map<Integer, Group> get(Collection<Integer> ids) {
			return this.handler.get(ids);
		}
		
		public abstract Get cached();
		
		public abstract Get cachedFor(Duration ttl);
		
		public abstract Get invalidateCache();
		
		public final Evict evictCache() {
			return new Evict();
		}
		
		/**
		 * Reaches the enclosing Get's handler through Get.this; eviction takes the same id or ids
		 * as a lookup.
		 */
		public class Evict {
			
			public final void get(int id) {
				Get.this.handler.evictCache().get(id);
			}
			
			public final void get(Collection<Integer> ids) {
				Get.this.handler.evictCache().get(ids);
			}
			
		}
		
	}
	
	public static abstract class Select {
		
		private final TypedEntityManager.SelectHandler handler;
		
		protected Select(SelectHandler handler) {
			this.handler = handler;
		}
		
		public final Optional<Group> first() {
			return this.handler.first();
		}
		
		public final List<Group> list() {
			return this.handler.list();
		}
		
		/**
		 * Deletes through the handler this Select was built on and returns its long result.
		 */
		public final long delete() {
			return this.handler.delete();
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
			
			public final void first() {
				Select.this.handler.evictCache().first();
			}
			
			public final void list() {
				Select.this.handler.evictCache().list();
			}
			
			public void count() {
				Select.this.handler.evictCache().count();
			}
			
		}
		
	}
	
	/**
	 * Offers only none(), yet still fills the base class's Includes slot.
	 */
	public static class Includes {
		
		private final TypedEntityManager.IncludesHandler handler;
		
		public Includes(TypedEntityManager.IncludesHandler handler) {
			this.handler = handler;
		}
		
		public void none() {
			this.handler.none();
		}
		
	}
	
	/**
	 * Conditions can be placed on id and name only.
	 */
	public interface PredicateHandler<CallBack> {
		
		TypedEntityManager.NumberHandler<Integer, CallBack> id();
		
		TypedEntityManager.StringHandler<CallBack> name();
		
	}
	
	public static abstract class Create implements Properties<Create> {
		
		private final TypedEntityManager.CreateHandler handler;
		
		protected Create(TypedEntityManager.CreateHandler handler) {
			this.handler = handler;
		}
		
		/**
		 * The cast is needed because the handler's create is not typed to Group.
		 */
		public Group create() {
			return (Group) this.handler.create();
		}
		
	}
	
	public interface Patch {
		
		PredicateHandler<Patch> and();
		
		long patch();
		
	}
	
}
