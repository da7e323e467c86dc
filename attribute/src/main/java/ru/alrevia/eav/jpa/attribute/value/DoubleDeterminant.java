/*
 * Maps numeric values onto the doubleValue column of an Attribute.
 */
package ru.alrevia.eav.jpa.attribute.value;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import ru.alrevia.eav.jpa.attribute.Attribute;

public class DoubleDeterminant implements AttributeValueDeterminant {

	@Override
	public Object getValue(Attribute attribute) {
		return attribute.getDoubleValue();
	}

	@Override
	public void setValue(Attribute attribute, Object value) {
		// Any Number is widened, so Integer 3 becomes 3.0. Any other value must be a parseable
		// String, such as "2.5" giving 2.5, or the cast fails.
		attribute.setDoubleValue(value instanceof Number ? ((Number)value).doubleValue() : Double.valueOf((String)value));
	}

	@Override
	public boolean isCompatible(Object value) {
		boolean compatible = false;
		// Only Double and BigDecimal are recognised, so Integer and Long fall through to LONG in
		// AttributeValueType.valueOf.
		if (value instanceof Double || value instanceof BigDecimal) {
			compatible = true;
		}
		return compatible;
	}

	@Override
	public List<String> getFieldNames() {
		return Arrays.asList("doubleValue");
	}
}
