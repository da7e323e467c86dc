/*
 * Declares the operations on EAV entities: listing and lookup by id, by external id and type, by
 * parent, or by attribute values, plus create, update, remove and combine. Lookups come in pairs,
 * where the get form returns the Entity and the fetch form wraps it in Optional. The combine
 * overloads group entities under one parent entity.
 */
package ru.alrevia.eav.jpa.entity;

import java.util.List;
import java.util.Optional;

import ru.alrevia.eav.jpa.attribute.value.AttributeValueType;

public interface EntityService {

	/**
	 * Standard JPA query hint key; the implementation sets it with a named entity graph so the
	 * graph's attributes are fetched eagerly.
	 */
	public static final String JAVAX_PERSISTENCE_LOADGRAPH = "javax.persistence.loadgraph";

	public List<Entity> list();
	public List<Entity> listByExternalEntity(String externalId, String externalType);
	public List<Entity> listByParentId(long parentId);
	public List<Entity> listByParentIdAndName(long parentId, String name);
	/**
	 * The three lists are read position by position, each index giving one entity name, attribute
	 * name and value to match.
	 */
	public List<Entity> listByAttributeSet(List<String> entityNames, List<String> attributeNames, List<Object> values);

	public Entity get(long id);
	public Optional<Entity> fetch(long id);
	public Entity getParent(String externalId, String externalType);
	public Optional<Entity> fetchParent(String externalId, String externalType);
	public Entity getByExternalEntityAndName(String externalId, String externalType, String name);
	public Entity getByExternalEntityAndNameWithoutException(String externalId, String externalType, String name);
	public Optional<Entity> fetchByExternalEntityAndName(String externalId, String externalType, String name);

	public Entity getByEntityNameAndAttributeNameAttributeValue(
			String entityName,
			String attributeName,
			AttributeValueType attributeType,
			Object value);

	public Optional<Entity> fetchByEntityNameAndAttributeNameAttributeValue(
			String entityName,
			String attributeName,
			AttributeValueType attributeType,
			Object value);

	
	
	public Entity add(Entity entity);
	public Entity add(String externalId, String externalType, String name, String createdBy);
	public Entity add(String externalId, String externalType, String name, long parentId, String createdBy);

	public Entity update(Entity entity);
	public Entity update(long id, String name, long parentId, String editedBy);
	public Entity update(String externalId, String externalType, String name, long parentId, String editedBy);
	
	public void remove(Entity entity);
	public void remove(long id);
	public void removeExternalEntity(String externalId, String externalType);
	
	/**
	 * Entities to group are given either by id or by external id; both overloads return the parent
	 * they were attached to.
	 */
	public Entity combine(String newExternalId, String externalType, String editedBy, long ... entityIds);
	public Entity combine(String newExternalId, String externalType, String editedBy, String ... externalIds);

}
