/*
 * Defines how one kind of value is read from, written to, and recognised on an Attribute's value
 * columns.
 */
package ru.alrevia.eav.jpa.attribute.value;

import java.util.List;

import ru.alrevia.eav.jpa.attribute.Attribute;

public interface AttributeValueDeterminant {
	Object getValue(Attribute attribute);
	void setValue(Attribute attribute, Object value);
	boolean isCompatible(Object value);
	List<String> getFieldNames();
}
