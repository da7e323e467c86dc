/*
 * Binds each value kind to the determinant that maps it onto Attribute columns, and infers a kind
 * from a Java value.
 */
package ru.alrevia.eav.jpa.attribute.value;

import ru.alrevia.eav.jpa.attribute.Attribute;

public enum AttributeValueType {
	DOUBLE(new DoubleDeterminant()),
	LONG(new LongDeterminant()),
	TEXT(new StringDeterminant()),
	JSON(new JSONDeterminant()),
	XML(new StringDeterminant());
	
	/**
	 * Shared by every user of the constant, so replacing it through setDeterminant changes
	 * behaviour program-wide.
	 */
	private AttributeValueDeterminant determinant;
	
	AttributeValueType(AttributeValueDeterminant determinant) {
		this.determinant = determinant;
	}

	public void setValue(Attribute attribute, Object value) {
		determinant.setValue(attribute, value);
	}
	
	public Object getValue(Attribute attribute) {
		return determinant.getValue(attribute);
	}

	public AttributeValueDeterminant getDeterminant() {
		return determinant;
	}

	public void setDeterminant(AttributeValueDeterminant determinant) {
		this.determinant = determinant;
	}
	
	/**
	 * Checks the constants in declaration order and returns the first whose determinant accepts
	 * the value. For example, Integer 5 fails DOUBLE and matches LONG. It returns null when none
	 * accepts the value.
	 */
	public static AttributeValueType valueOf(Object value) {
		for (AttributeValueType type : values()) {
			if (type.getDeterminant().isCompatible(value)) {
				return type;
			}
		}
		return null;
	}
}
