/*
 * AttributeValueType.valueOf picks the column of a value by its class, checking the kinds in
 * declaration order.
 */
package ru.alrevia.eav.jpa.attribute.value;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;

/**
 * Each case hands a value to the Object-taking valueOf and checks which kind it returns.
 */
public class AttributeValueTypeTest {

	@Test
	void valueOfChoosesTheColumnByTheValuesClass() {
		assertEquals(AttributeValueType.DOUBLE, AttributeValueType.valueOf(2.5));
		// A BigDecimal still maps to DOUBLE, and an int, boxed as Integer, maps to LONG just as a
		// Long does.
		assertEquals(AttributeValueType.DOUBLE, AttributeValueType.valueOf(BigDecimal.ONE));
		assertEquals(AttributeValueType.LONG, AttributeValueType.valueOf(5));
		assertEquals(AttributeValueType.LONG, AttributeValueType.valueOf(5L));
		// The cast is needed because a plain String argument would pick the enum's built-in
		// valueOf(String), which looks up a constant by name and throws IllegalArgumentException
		// for "5".
		assertEquals(AttributeValueType.TEXT, AttributeValueType.valueOf((Object) "5"));
		// A Short is not taken as LONG, and this pins that it lands in TEXT.
		assertEquals(AttributeValueType.TEXT, AttributeValueType.valueOf((short) 5));
		assertEquals(AttributeValueType.JSON, AttributeValueType.valueOf(new JsonObject()));
		// A class that no kind claims gives null rather than an exception.
		assertNull(AttributeValueType.valueOf(new Object()));
	}
}
