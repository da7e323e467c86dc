/*
 * Declares the create, read, update and delete operations for attributes, which are kept per
 * entity id and name and whose value is written through an AttributeValueType.
 */
package ru.alrevia.eav.jpa.attribute;

import java.util.List;
import java.util.Optional;

import org.hibernate.Session;

import ru.alrevia.eav.jpa.attribute.value.AttributeValueType;

public interface AttributeService {
	List<Attribute> list();
	List<Attribute> listByEntity(long entityId);
	List<Attribute> listByEntityAndName(long entityId, String name);
	Attribute get(long id);
	Optional<Attribute> fetch(long id);
	Attribute add(Attribute attribute);
	Attribute add(long entityId, String name, AttributeValueType type, Object value);
	Attribute update(Attribute attribute);
	Attribute update(long id, AttributeValueType type, Object value);
	void remove(Attribute attribute);
	void remove(long id);
	void removeByEntity(long entityId);
	/**
	 * Takes a session supplied by the caller, so the removals run through that session rather than
	 * one opened here.
	 */
	void removeByEntity(Session s, long entityId);
	void removeByEntityAndName(long entityId, String name);
}
