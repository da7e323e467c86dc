/*
 * Maps whole-number values onto the longValue column of an Attribute.
 */
package ru.alrevia.eav.jpa.attribute.value;

import java.util.Arrays;
import java.util.List;

import ru.alrevia.eav.jpa.attribute.Attribute;

public class LongDeterminant implements AttributeValueDeterminant {

	@Override
	public Object getValue(Attribute attribute) {
		return attribute.getLongValue();
	}

	@Override
	public void setValue(Attribute attribute, Object value) {
		// A Number is truncated to long, so 7.9 becomes 7. A String must parse as a long, such as
		// "42", or an exception is thrown.
		attribute.setLongValue(value instanceof Number ? ((Number)value).longValue() : Long.valueOf((String)value));
	}

	@Override
	public boolean isCompatible(Object value) {
		boolean compatible = false;
		// Only Long and Integer are recognised. Short and Byte, though numbers, do not match here.
		if (value instanceof Long || value instanceof Integer) {
			compatible = true;
		}
		return compatible;
	}

	@Override
	public List<String> getFieldNames() {
		return Arrays.asList("longValue");
	}
}
