/*
 * Implements the attribute operations on Hibernate. Each public call opens a fresh session from
 * the injected SessionFactory, does its work in one transaction and commits before the session
 * closes. Reads build Criteria queries filtered on the entityId, name or id properties. Writes
 * persist, update or delete Attribute objects. The combined add and update methods fill the value
 * columns through the AttributeValueType they are given. setSessionFactory must be called before
 * any other method.
 */
package ru.alrevia.eav.jpa.attribute;

import java.util.List;
import java.util.Optional;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.query.Query;

import ru.alrevia.eav.jpa.attribute.value.AttributeValueType;

public class AttributeServiceImpl implements AttributeService {
	private static final Log LOG = LogFactory.getLog(AttributeServiceImpl.class);
	
	/**
	 * Stays null until setSessionFactory runs, and every operation dereferences it through
	 * getSession.
	 */
	private SessionFactory sessionFactory;

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}
	
	/**
	 * Opens a new session on each call and never reuses one, so objects returned by one method are
	 * detached from the session of the next.
	 */
	public Session getSession() {
		return sessionFactory.openSession();
	}
	
	@Override
	public List<Attribute> list() {
		try (
			Session s = getSession();
		) {
			s.getTransaction().begin();
			CriteriaQuery<Attribute> cq = s.getCriteriaBuilder().createQuery(Attribute.class);
			cq.from(Attribute.class);

			List<Attribute> list = s.createQuery(cq).getResultList();
			s.getTransaction().commit();
			s.close();
			return list;
		}
	}

	@Override
	public List<Attribute> listByEntity(long entityId) {
		try (
			Session s = getSession();
		) {
			s.getTransaction().begin();
			CriteriaBuilder builder = s.getCriteriaBuilder();
			CriteriaQuery<Attribute> cq = s.getCriteriaBuilder().createQuery(Attribute.class);
			Root<Attribute> rootEntry = cq.from(Attribute.class);
			// The filter names the entity property entityId, not a column, so renaming that field
			// in Attribute breaks this query at runtime.
			CriteriaQuery<Attribute> all = cq.where(
					builder.equal(
							rootEntry.get("entityId"), 
							entityId
					)
			);

			List<Attribute> list = s.createQuery(all).getResultList();
			s.getTransaction().commit();
			s.close();
			return list;
		}
	}
	
	@Override
	public List<Attribute> listByEntityAndName(long entityId, String name) {
		try (
			Session s = getSession();
		) {
			s.getTransaction().begin();
			CriteriaBuilder builder = s.getCriteriaBuilder();
			CriteriaQuery<Attribute> cq = s.getCriteriaBuilder().createQuery(Attribute.class);
			Root<Attribute> rootEntry = cq.from(Attribute.class);
			CriteriaQuery<Attribute> all = cq.where(
				builder.and(
					builder.equal(
						rootEntry.get("entityId"), 
							entityId
					),
					builder.equal(
						rootEntry.get("name"), 
						name
					)
				)
			);

			List<Attribute> list = s.createQuery(all).getResultList();
			s.getTransaction().commit();
			s.close();
			return list;
		}
	}
	
	@Override
	public Attribute get(long id) {
		try (
			Session s = getSession();
		) {
			s.getTransaction().begin();
			Query<Attribute> query = prepareQueryGet(s, id);
			// Under standard JPA, getSingleResult throws when no row has this id, so callers get
			// an exception rather than null.
			Attribute fetchValue = query.getSingleResult();
	        s.getTransaction().commit();
			s.close();
			return fetchValue;
		}
	}

	@Override
	public Optional<Attribute> fetch(long id) {
		try(
			Session s = getSession();
		) {
			s.getTransaction().begin();
			Query<Attribute> query = prepareQueryGet(s, id);
			// Returns an empty Optional when no row matches, which update relies on to choose
			// between persisting and updating.
			Optional<Attribute> fetchValue = query.uniqueResultOptional();
	        s.getTransaction().commit();
			s.close();
			return fetchValue;
		}
	}

	/**
	 * Shared by get and fetch, so both select by the id property the same way and differ only in
	 * how they treat a missing row.
	 */
	private Query<Attribute> prepareQueryGet(Session s, long id) {
		CriteriaBuilder builder = s.getCriteriaBuilder();
		CriteriaQuery<Attribute> criteriaQuery = builder.createQuery(Attribute.class);
		Root<Attribute> root = criteriaQuery.from(Attribute.class);

		criteriaQuery.where(builder.equal(root.get("id"), id));
		return s.createQuery(criteriaQuery);
	}
	
	@Override
	public Attribute add(Attribute attribute) {
		try (
			Session s = getSession();
		) {
			s.getTransaction().begin();
			s.persist(attribute);
			s.getTransaction().commit();
			s.close();
		}
		return attribute;
	}

	@Override
	public Attribute add(long entityId, String name, AttributeValueType type, Object value) {
		Attribute attribute = new Attribute();
		attribute.setEntityId(entityId);
		attribute.setName(name);
		attribute.setType(type);
		
		// The type writes the value into its own column, for example LONG with the String "12"
		// sets longValue to 12.
		type.setValue(attribute, value);
		
		return add(attribute);
	}
	
	@Override
	public Attribute update(Attribute attribute) {
		// Looks up the id first so that an attribute not yet stored is persisted instead of
		// updated.
		Optional<Attribute> attributeOldOpt = fetch(attribute.getId());
		return save(attribute, attributeOldOpt.isPresent());
	}

	/**
	 * isExist picks the Hibernate call: update for a row already present, persist for a new one.
	 */
	private Attribute save(Attribute attribute, boolean isExist) {
		try (	
			Session s = getSession()
		) {
			s.getTransaction().begin();
			if (isExist) {
				s.update(attribute);
			} else {
				s.persist(attribute);
			}
			s.getTransaction().commit();
			s.close();
		}
		return attribute;
	}
	
	@Override
	public Attribute update(long id, AttributeValueType type, Object value) {
		// Loads through get, so an unknown id throws before anything is changed.
		Attribute attribute = get(id);
		attribute.setType(type);
		// Clears every value column before the new type writes its own. For example, changing LONG
		// 5 to TEXT "x" leaves longValue null and textValue "x", not both set.
		cleanValue(attribute);
		type.setValue(attribute, value);
		return save(attribute, true);
	}

	private void cleanValue(Attribute attribute) {
		attribute.setLongValue(null);
		attribute.setDoubleValue(null);
		attribute.setTextValue(null);
		attribute.setText2Value(null);
	}
	
	@Override
	public void remove(Attribute attribute) {
		try (
			Session s = getSession();
		) {
			s.getTransaction().begin();
			processRemove(s, attribute);
	        s.getTransaction().commit();
			s.close();
		}
	}

	@Override
	public void remove(long id) {
		try (
			Session s = getSession();
		) {
			s.getTransaction().begin();
			// The attribute is loaded by get in its own session, then deleted through s inside
			// this transaction.
			Attribute attribute = get(id);
			processRemove(s, attribute);
	        s.getTransaction().commit();
			s.close();
		}
	}

	@Override
	public void removeByEntity(long entityId) {
		try (
			Session s = getSession();
		) {
			s.getTransaction().begin();
			removeByEntity(s, entityId);
	        s.getTransaction().commit();
			s.close();
		}		
	}

	@Override
	public void removeByEntity(Session s, long entityId) {
		// The list is read by listByEntity in a separate session, and only the deletes go through
		// s, so they commit with the caller's transaction.
		List<Attribute> list = listByEntity(entityId);
		list.forEach(a -> processRemove(s, a));
	}

	private void processRemove(Session s, Attribute attribute) {
		// Deletes by the Attribute entity name. With an empty list in the callers, nothing is
		// deleted and the commit still runs.
		s.delete(Attribute.class.getName(), attribute);
	}

	@Override
	public void removeByEntityAndName(long entityId, String name) {
		try (
			Session s = getSession();
		) {
			s.getTransaction().begin();
			// Matching rows are read first, then each is deleted in this session's transaction, so
			// all of them commit together.
			List<Attribute> list = listByEntityAndName(entityId, name);
			list.forEach(a -> processRemove(s, a));
	        s.getTransaction().commit();
			s.close();
		}
	}
}
