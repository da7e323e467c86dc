/*
 * Maps values onto the textValue column as their string form, for both the TEXT and XML kinds.
 */
package ru.alrevia.eav.jpa.attribute.value;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import ru.alrevia.eav.jpa.attribute.Attribute;

public class StringDeterminant implements AttributeValueDeterminant {

	@Override
	public Object getValue(Attribute attribute) {
		return attribute.getTextValue();
	}

	@Override
	public void setValue(Attribute attribute, Object value) {
		// String.valueOf turns any object into text, so 12 becomes "12"; a null value clears the
		// column.
		attribute.setTextValue(value == null ? null : String.valueOf(value));
	}

	@Override
	public boolean isCompatible(Object value) {
		boolean compatible = false;
		// String is itself Serializable, so any Serializable value passes, for example Integer 7.
		if (value instanceof String || value instanceof Serializable) {
			compatible = true;
		}
		return compatible;
	}

	@Override
	public List<String> getFieldNames() {
		return Arrays.asList("textValue");
	}
}
