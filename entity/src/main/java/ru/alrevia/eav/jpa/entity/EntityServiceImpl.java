/*
 * Implements EntityService with Hibernate, opening a fresh session from the injected
 * SessionFactory for every public call, running the work in one transaction and closing it, so
 * every returned Entity is detached. Lookups are built in shared prepare helpers, and several
 * attach the named load graph so related data is loaded before the session closes. Writes go
 * through fillModel and save, and combine groups entities by finding or creating a PARENT entity
 * and pointing children's parentId at it. Removal cascades through attributes, children and
 * emptied parents. The session factory must be set before any call, and the attribute service
 * before any removal.
 */
package ru.alrevia.eav.jpa.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.persistence.EntityGraph;
import javax.persistence.NoResultException;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.query.Query;

import ru.alrevia.eav.jpa.attribute.Attribute;
import ru.alrevia.eav.jpa.attribute.AttributeService;
import ru.alrevia.eav.jpa.attribute.value.AttributeValueType;

public class EntityServiceImpl implements EntityService {

	private static final Log LOG = LogFactory.getLog(EntityServiceImpl.class);

	/**
	 * Set through setSessionFactory; getSession throws NullPointerException while it is still
	 * null.
	 */
	private SessionFactory sessionFactory;

	private AttributeService attributeService;

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	/**
	 * Opens a new, independent session on each call; the caller owns it and closes it, here
	 * through try-with-resources.
	 */
	public Session getSession() {
		return sessionFactory.openSession();
	}

	public AttributeService getAttributeService() {
		return attributeService;
	}

	public void setAttributeService(AttributeService attributeService) {
		this.attributeService = attributeService;
	}

	/**
	 * Returns every Entity row; unlike the external-entity lookups, no load graph hint is set
	 * here.
	 */
	@Override
	public List<Entity> list() {
		List<Entity> list;
		try(Session s = getSession()) {
			s.getTransaction().begin();
			CriteriaQuery<Entity> cq = s.getCriteriaBuilder().createQuery(Entity.class);
			cq.from(Entity.class);
			list = s.createQuery(cq).getResultList();
			s.getTransaction().commit();
			s.close();
		}
		return list;
	}

	@Override
	public List<Entity> listByExternalEntity(
			String externalId,
			String externalType) {

		List<Entity> list;
		try (Session s = getSession()) {
			s.getTransaction().begin();
			// The named graph is applied as a load graph so the attributes it lists are fetched
			// eagerly now, before the session is closed and the list is handed back.
			EntityGraph<?> entityGraph = s.getEntityGraph("eav-entity-graph");
			
			Query<Entity> query = prepareQueryListByExternalEntity(s, externalId, externalType);

			query.setHint(EntityService.JAVAX_PERSISTENCE_LOADGRAPH, entityGraph);

			list = query.getResultList();

			s.getTransaction().commit();
			s.close();
		}
		return list;
	}

	/**
	 * Matches on both externalId and externalType; shared by listByExternalEntity, getParent,
	 * fetchParent and removeExternalEntity, which each pass in their own open session.
	 */
	private Query<Entity> prepareQueryListByExternalEntity(Session s, String externalId, String externalType) {
		CriteriaBuilder builder = s.getCriteriaBuilder();
		CriteriaQuery<Entity> cq = s.getCriteriaBuilder().createQuery(Entity.class);
		Root<Entity> root = cq.from(Entity.class);

		cq.where(
				builder.and(
						builder.equal(root.get("externalId"), externalId),
						builder.equal(root.get("externalType"), externalType)
						));

		return s.createQuery(cq);
	}

	@Override
	public List<Entity> listByParentId(long parentId) {
		List<Entity> list;
		try (Session s = getSession()) {
			s.getTransaction().begin();
			list = listByParentId(s, parentId);
			s.getTransaction().commit();
			s.close();
		}
		return list;
	}

	/**
	 * Shared by listByParentId and processRemove, which passes in the removing session so that its
	 * uncommitted deletes are seen.
	 */
	private List<Entity> listByParentId(Session s, long parentId) {
		CriteriaBuilder builder = s.getCriteriaBuilder();
		CriteriaQuery<Entity> cq = s.getCriteriaBuilder().createQuery(Entity.class);
		Root<Entity> root = cq.from(Entity.class);

		// A parentId of 0 is how this class marks an entity without a parent, so
		// listByParentId(0) returns every such entity.
		cq.where(builder.equal(root.get("parentId"), parentId));
		return s.createQuery(cq).getResultList();
	}

	@Override
	public List<Entity> listByParentIdAndName(long parentId, String name) {
		List<Entity> list;
		try (Session s = getSession()) {
			s.getTransaction().begin();
			CriteriaBuilder builder = s.getCriteriaBuilder();
			CriteriaQuery<Entity> cq = s.getCriteriaBuilder().createQuery(Entity.class);
			Root<Entity> root = cq.from(Entity.class);

			cq.where(
					builder.and(
							builder.equal(root.get("parentId"), parentId),
							builder.equal(root.get("name"), name)
							));

			EntityGraph<?> entityGraph = s.getEntityGraph("eav-entity-graph");

			Query<Entity> query = s.createQuery(cq);
			query.setHint(EntityService.JAVAX_PERSISTENCE_LOADGRAPH, entityGraph);
			
			list = query.getResultList();
			s.getTransaction().commit();
			s.close();
		}
		return list;
	}

	@Override
	public List<Entity> listByAttributeSet(List<String> entityNames, List<String> attributeNames, List<Object> values) {
		// Throws IllegalArgumentException before any session is opened when the three lists differ
		// in length.
		validateInputListByAttributeSet(entityNames, attributeNames, values);
		
		List<Entity> list;
		try (Session s = getSession()) {
			s.getTransaction().begin();
			CriteriaBuilder builder = s.getCriteriaBuilder();
			CriteriaQuery<Entity> cq = builder.createQuery(Entity.class);
			Root<Entity> root = cq.from(Entity.class);
			
			Join<Entity, Attribute> attributeJoin;
			String entityName = null;
			String attributeName = null;
			Object value = null;
			List<Predicate> restrictions = new ArrayList<>();
			String valueFieldName = null;
			// Each triple gets its own join on attributes, so different triples can be satisfied
			// by different attribute rows of the same entity; a single shared join would need one
			// row to match them all.
			for (int i = 0; i < entityNames.size(); i++) {
				attributeJoin = root.join("attributes");
				entityName = entityNames.get(i);
				attributeName = attributeNames.get(i);
				value = values.get(i);
				// The compared column is the first field name of the type that
				// AttributeValueType.valueOf derives from the value itself.
				valueFieldName = AttributeValueType.valueOf(value).getDeterminant().getFieldNames().get(0);
				// Every triple constrains the same root name, so an entity matches only if its
				// name equals each given entity name; e.g. (["order"], ["status"], ["NEW"])
				// becomes name = order AND a1.name = status AND a1.<first field> = NEW.
				restrictions.add(builder.and(
						builder.equal(root.get("name"), entityName),
						builder.equal(attributeJoin.get("name"), attributeName),
						builder.equal(attributeJoin.get(valueFieldName), value)
					));
			}
			
			// All triples are ANDed; with empty lists the conjunction is empty and therefore true,
			// so every entity is returned. No DISTINCT is applied, so an entity appears once per
			// matching combination of joined attribute rows.
			cq.where(builder.and(restrictions.toArray(new Predicate[restrictions.size()])));

			Query<Entity> query = s.createQuery(cq);
			list = query.getResultList();
			s.getTransaction().commit();
			s.close();
		}
		return list;
	}

	private void validateInputListByAttributeSet(List<String> entityNames, List<String> attributeNames, List<Object> values) {
		if (entityNames.size() == attributeNames.size() && entityNames.size() == values.size()) {
			return;
		} else {
			throw new IllegalArgumentException("Method listByAttributeSet input parameters size not equal");
		}
	}

	@Override
	public Entity get(long id) {
		Entity entity;
		try (Session s = getSession()) {
			s.getTransaction().begin();
			Query<Entity> query = prepareQueryGet(s, id);
			// getSingleResult throws NoResultException when no entity has this id.
			entity = query.getSingleResult();
			s.getTransaction().commit();
			s.close();
		}
		return entity;
	}

	@Override
	public Optional<Entity> fetch(long id) {
		Optional<Entity> entity;
		try (Session s = getSession()) {
			s.getTransaction().begin();
			Query<Entity> query = prepareQueryGet(s, id);
			// uniqueResultOptional yields empty instead of throwing when the id is absent.
			entity = query.uniqueResultOptional();
			s.getTransaction().commit();
			s.close();
		}
		return entity;
	}

	private Query<Entity> prepareQueryGet(Session s, long id) {
		CriteriaBuilder builder = s.getCriteriaBuilder();
		CriteriaQuery<Entity> criteriaQuery = builder.createQuery(Entity.class);
		Root<Entity> root = criteriaQuery.from(Entity.class);

		criteriaQuery.where(builder.equal(root.get("id"), id));
		return s.createQuery(criteriaQuery);
	}

	@Override
	public Entity getParent(String externalId, String externalType) {
		Entity entity;
		try (Session s = getSession()) {
			s.getTransaction().begin();
			Query<Entity> extEntityQuery = prepareQueryListByExternalEntity(s, externalId, externalType);
			List<Entity> childEntities = extEntityQuery.getResultList();
			// An unknown external entity is an error here, while fetchParent returns empty for the
			// same case.
			if (childEntities == null || childEntities.isEmpty()) {
				throw new NoResultException();
			}
			
			// Only the first matching entity's parentId is read; add(externalId, externalType,
			// name, createdBy) gives new entities of the same external id and type that same
			// parentId.
			long parentId = childEntities.get(0).getParentId();
			// 0 means no parent, so null is returned rather than an exception; a nonzero id with
			// no stored row still throws NoResultException from getSingleResult.
			if (parentId != 0L) {
				Query<Entity> query = prepareQueryGet(s, parentId);
				entity = query.getSingleResult();
			} else {
				entity = null;
			}
			
			s.getTransaction().commit();
			s.close();
		}
		return entity;
	}

	@Override
	public Optional<Entity> fetchParent(String externalId, String externalType) {
		Optional<Entity> entity;
		try (Session s = getSession()) {
			s.getTransaction().begin();
			Query<Entity> extEntityQuery = prepareQueryListByExternalEntity(s, externalId, externalType);
			List<Entity> childEntities = extEntityQuery.getResultList();
			// No match and no parent both yield Optional.empty, so callers cannot tell those two
			// cases apart.
			if (childEntities == null || childEntities.isEmpty()) {
				entity = Optional.empty();
			} else {
				long parentId = childEntities.get(0).getParentId();
				if (parentId != 0L) {
					Query<Entity> query = prepareQueryGet(s, parentId);
					entity = query.uniqueResultOptional();
				} else {
					entity = Optional.empty();
				}
			}
			
			s.getTransaction().commit();
			s.close();
		}
		return entity;
	}

	@Override
	public Entity getByExternalEntityAndName(String externalId, String externalType, String name) {
		Entity entity;
		try (Session s = getSession()) {
			s.getTransaction().begin();
			EntityGraph<?> entityGraph = s.getEntityGraph("eav-entity-graph");

			Query<Entity> query = prepareQueryGetByExternalEntityAndName(s, externalId, externalType, name);
			query.setHint(EntityService.JAVAX_PERSISTENCE_LOADGRAPH, entityGraph);

			// Throws NoResultException when nothing matches and NonUniqueResultException when
			// several rows do.
			entity = query.getSingleResult();
			
			s.getTransaction().commit();
			s.close();
		}
		return entity;
	}

	@Override
	public Entity getByExternalEntityAndNameWithoutException(String externalId, String externalType, String name) {
		Entity entity;
		try (Session s = getSession()) {
			s.getTransaction().begin();
			EntityGraph<?> entityGraph = s.getEntityGraph("eav-entity-graph");

			Query<Entity> query = prepareQueryGetByExternalEntityAndName(s, externalId, externalType, name);
			query.setHint(EntityService.JAVAX_PERSISTENCE_LOADGRAPH, entityGraph);

			// uniqueResult returns null when nothing matches instead of throwing; more than one
			// match still throws.
			entity = query.uniqueResult();
			
			s.getTransaction().commit();
			s.close();
		}
		return entity;
	}

	@Override
	public Optional<Entity> fetchByExternalEntityAndName(String externalId, String externalType, String name) {
		Optional<Entity> entity;
		try (Session s = getSession()) {
			s.getTransaction().begin();
			
			Query<Entity> query = prepareQueryGetByExternalEntityAndName(s, externalId, externalType, name);

			entity = query.uniqueResultOptional();
			
			s.getTransaction().commit();
			s.close();
		}
		return entity;
	}

	private Query<Entity> prepareQueryGetByExternalEntityAndName(Session s, String externalId, String externalType,
			String name) {
		CriteriaBuilder builder = s.getCriteriaBuilder();
		CriteriaQuery<Entity> cq = s.getCriteriaBuilder().createQuery(Entity.class);
		Root<Entity> root = cq.from(Entity.class);
		// where receives two predicates, the external id and type conjunction and the name
		// equality, and ANDs them, so all three fields must match.
		cq.where(
				builder.and(
						builder.equal(root.get("externalId"), externalId),
						builder.equal(root.get("externalType"), externalType)
						),
						builder.equal(root.get("name"), name)
				);

		return s.createQuery(cq);
	}

	@Override
	public Entity getByEntityNameAndAttributeNameAttributeValue(
			String entityName,
			String attributeName,
			AttributeValueType attributeType,
			Object value) {

		Entity entity;
		try (Session s = getSession()) {
			s.getTransaction().begin();
			EntityGraph<?> entityGraph = s.getEntityGraph("eav-entity-graph");
			
			Query<Entity> query = prepareQueryEntityNameAndAttributeNameAttributeValue(s,
					entityName,
					attributeName,
					attributeType,
					value);
			
			query.setHint(EntityService.JAVAX_PERSISTENCE_LOADGRAPH, entityGraph);

			// getSingleResult fails when no entity matches; the DISTINCT in the query keeps one
			// entity with several matching attribute rows from counting as several results.
			entity = query.getSingleResult();

			s.getTransaction().commit();
		}
		return entity;
	}

	@Override
	public Optional<Entity> fetchByEntityNameAndAttributeNameAttributeValue(
			String entityName,
			String attributeName,
			AttributeValueType attributeType,
			Object value) {

		Optional<Entity> entity;
		try (Session s = getSession()) {
			s.getTransaction().begin();
			EntityGraph<?> entityGraph = s.getEntityGraph("eav-entity-graph");
			
			Query<Entity> query = prepareQueryEntityNameAndAttributeNameAttributeValue(s,
					entityName,
					attributeName,
					attributeType,
					value);
			
			query.setHint(EntityService.JAVAX_PERSISTENCE_LOADGRAPH, entityGraph);

			entity = query.uniqueResultOptional();

			s.getTransaction().commit();
		}
		return entity;
	}

	private Query<Entity> prepareQueryEntityNameAndAttributeNameAttributeValue(
			Session s,
			String entityName,
			String attributeName,
			AttributeValueType attributeType,
			Object value) {

		// The value column depends on attributeType, so its name is spliced into the query text,
		// while the entity name, attribute name and value are bound as parameters.
		String queryTemplate = "SELECT DISTINCT e from Entity e  join Attribute a on a.entityId = e.id where e.name = :entityName and "
							+"a.name = :attributeName and ";

		// the value is compared against the first field of the attribute type
		List<String> fields = attributeType.getDeterminant().getFieldNames();
		queryTemplate += "a." + fields.get(0) + " = :value";

		Query<Entity> query = s.createQuery(queryTemplate, Entity.class);
		query
			.setParameter("entityName", entityName)
			.setParameter("attributeName", attributeName)
			.setParameter("value", value);
		
		return query;
	}

	@Override
	public Entity add(Entity entity) {
		try (Session s = getSession()) {
			s.getTransaction().begin();
			s.persist(entity);
			s.getTransaction().commit();
			s.close();
		}
		return entity;
	}

	@Override
	public Entity add(String externalId, String externalType, String name, String createdBy) {
		// Entities sharing an external id and type share one parent: the new entity inherits the
		// parentId of the first existing one, e.g. 42 if an entity for (A, T) already points at
		// 42, or 0 when there is none.
		List<Entity> allLinkedEntities = listByExternalEntity(externalId, externalType);
		long parentId;
		if (allLinkedEntities != null && !allLinkedEntities.isEmpty()) {
			parentId = allLinkedEntities.stream().findFirst().get().getParentId();
		} else {
			parentId = 0L;
		}
		
		return add(externalId, externalType, name, parentId, createdBy);
	}

	@Override
	public Entity add(String externalId, String externalType, String name, long parentId, String createdBy) {
		Entity entity = new Entity();
		// Creation stamps the current time and the creator and leaves the edit date and editor
		// null.
		fillModel(entity, externalId, externalType, name, parentId, new Date(),
				createdBy, null, null);
		
		return add(entity);
	}

	@Override
	public Entity update(Entity entity) {
		// Chooses update when the id is already stored and persist otherwise, so an entity whose
		// id is not found is inserted.
		Optional<Entity> entityOldOpt = fetch(entity.getId());
		
		return save(entity, entityOldOpt.isPresent());
	}

	@Override
	public Entity update(long id, String name, long parentId, String editedBy) {
		// get throws NoResultException for an unknown id, so this overload never creates an
		// entity.
		Entity entity = get(id);

		// External id, type and creation fields are carried over unchanged; only name, parentId
		// and the edit stamp change.
		fillModel(entity, entity.getExternalId(), entity.getExternalType(), name, parentId,
				entity.getCreateDate(), entity.getCreatedBy(), new Date(), editedBy);

		return save(entity, true);
	}

	@Override
	public Entity update(String externalId, String externalType, String name, long parentId, String editedBy) {
		// Upsert keyed by external id, type and name: a match is updated in place, otherwise a new
		// entity is added with editedBy recorded as its creator. Because name is part of the key,
		// this overload cannot rename an entity.
		Optional<Entity> entityOldOpt = fetchByExternalEntityAndName(externalId, externalType, name);
				
		Entity entity;
		if (entityOldOpt.isPresent()) {
			entity = entityOldOpt.get();
			fillModel(entity, externalId, externalType, name, parentId,
					entity.getCreateDate(), entity.getCreatedBy(), new Date(), editedBy);
			save(entity, entityOldOpt.isPresent());
		} else {
			entity = add(externalId, externalType, name, parentId, editedBy);
		}
		
		return entity;
	}

	/**
	 * Overwrites all eight fields unconditionally, so callers pass existing values back for the
	 * fields they mean to keep.
	 */
	private void fillModel(Entity entity, String externalId, String externalType, String name, long parentId,
			Date createDate, String createdBy, Date editDate, String editedBy) {
		entity.setExternalId(externalId);
		entity.setExternalType(externalType);
		entity.setName(name);
		entity.setParentId(parentId);
		entity.setCreatedBy(createdBy);
		entity.setCreateDate(createDate);
		entity.setEditDate(editDate);
		entity.setEditedBy(editedBy);
	}

	/**
	 * isExist selects update, which reattaches an instance loaded in an earlier session, or
	 * persist for a new one.
	 */
	private Entity save(Entity entity, boolean isExist) {
		try (Session s = getSession()) {
			s.getTransaction().begin();
			if (isExist) {
				s.update(entity);
			} else {
				s.persist(entity);
			}
			s.getTransaction().commit();
			s.close();
		}
		return entity;
	}

	@Override
	public void remove(Entity entity) {
		try (Session s = getSession()) {
			s.getTransaction().begin();
			processRemove(s, entity, true);
			s.getTransaction().commit();
			s.close();
		}
	}

	@Override
	public void remove(long id) {
		try (Session s = getSession()) {
			s.getTransaction().begin();
			// get loads the entity in a separate session and throws NoResultException for an
			// unknown id before anything is deleted.
			Entity entity = get(id);
			processRemove(s, entity, true);
			s.getTransaction().commit();
			s.close();
		}
	}

	// Removing a PARENT entity removes its children and then itself; a parent left without children
	// is removed as well when removeEmptiedParent is set
	private void processRemove(Session s, Entity entity, boolean removeEmptiedParent) {
		// Attributes are removed through the same session first and flushed, so their deletes are
		// issued before the entity's own delete.
		attributeService.removeByEntity(s, entity.getId());

		s.flush();

		if ("PARENT".equals(entity.getName())) {
			LOG.warn("Remove all child entities for parent externalId " + entity.getExternalId()
					+ " externalType " + entity.getExternalType());
			// The children are listed through s and each is removed recursively, which also removes
			// its attributes; they skip the emptied-parent check, as this parent is deleted next.
			List<Entity> children = listByParentId(s, entity.getId());
			children.forEach(c -> processRemove(s, c, false));
		}
		// Deletes by entity name using the instance passed in, which may have been loaded in
		// another session.
		s.delete(Entity.class.getName(), entity);
		
		// The parent is loaded again and removed recursively only when listByParentId, run through
		// s and so seeing the deletes above, reports no remaining children.
		if (removeEmptiedParent && entity.getParentId() != 0L) {
			List<Entity> children = listByParentId(s, entity.getParentId());
			if (children == null || children.isEmpty()) {
				Query<Entity> getById = prepareQueryGet(s, entity.getParentId());
				processRemove(s, getById.uniqueResult(), true);
			}
		}

	}

	@Override
	public void removeExternalEntity(String externalId, String externalType) {
		try (Session s = getSession()) {
			s.getTransaction().begin();
			// Every entity with this external id and type is removed within one transaction of
			// this session; an unknown pair removes nothing.
			Query<Entity> query = prepareQueryListByExternalEntity(s, externalId, externalType);
			List<Entity> entities = query.getResultList();
			entities.forEach(e -> processRemove(s, e, true));
			s.getTransaction().commit();
			s.close();
		}
	}

	@Override
	public Entity combine(String newExternalId, String externalType, String editedBy, long... entityIds) {
		// Finds or creates the PARENT entity for newExternalId and externalType, then points each
		// listed entity at it; with no ids the parent is still created and returned.
		Entity parent = getParent(newExternalId, externalType, editedBy);
		if (entityIds != null && entityIds.length > 0) {
			combineByEntityIds(parent, externalType, editedBy, entityIds);
		}
		return parent;
	}

	@Override
	public Entity combine(String newExternalId, String externalType, String editedBy, String ... externalIds) {
		Entity parent = getParent(newExternalId, externalType, editedBy);
		if (externalIds != null && externalIds.length > 0) {
			combineByExternalIds(parent, externalType, editedBy, externalIds);
		}
		return parent;
	}

	/**
	 * Unlike the public two-argument getParent, this find-or-create looks up the entity named
	 * PARENT for the external id and type and adds one with parentId 0 when it is absent.
	 */
	private Entity getParent(String newExternalId, String externalType, String editedBy) {
		Optional<Entity> parentOptional = fetchByExternalEntityAndName(newExternalId, externalType, "PARENT");
		return parentOptional.isPresent() ? parentOptional.get() : add(newExternalId, externalType, "PARENT", 0L, editedBy);
	}

	private void combineByExternalIds(Entity parentEntity, String externalType, String editedBy,
			String ... externalIds) {
		for (String externalId : externalIds) {
			// Children are matched by each external id together with the shared externalType, and
			// every entity of that pair is re-parented.
			List<Entity> childEntities = listByExternalEntity(externalId, externalType);
			for (Entity childEntity : childEntities) {
				setParent(childEntity, parentEntity.getId(), editedBy);
			}
		}
		
	}

	private void combineByEntityIds(Entity parentEntity, String externalType, String editedBy,
			long ... entityIds) {
		for (long entityId : entityIds) {
			// Ids with no stored entity are skipped without error.
			Optional<Entity> childEntityOpt = fetch(entityId);
			if (childEntityOpt.isPresent()) {
				setParent(childEntityOpt.get(), parentEntity.getId(), editedBy);
			}
		}
	}

	/**
	 * Each child is saved through update, which re-reads its id in a new session and then updates
	 * it, so every child is committed separately.
	 */
	private void setParent(Entity childEntity, long parentId, String editedBy) {
		childEntity.setParentId(parentId);
		childEntity.setEditedBy(editedBy);
		childEntity.setEditDate(new Date());
		update(childEntity);
	}

}
