/*
 * Stores JSON in textValue. For objects that are not Strings, it also keeps the value's class name
 * in text2Value so the original type can be rebuilt later.
 */
package ru.alrevia.eav.jpa.attribute.value;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.Arrays;
import java.util.List;

import ru.alrevia.eav.jpa.attribute.Attribute;

public class JSONDeterminant implements AttributeValueDeterminant {

	private Gson gson = new Gson();

	@Override
	public Object getValue(Attribute attribute) {
		// Always parses to a generic Gson JsonElement tree, whatever class was stored.
		return gson.fromJson(attribute.getTextValue(), JsonElement.class);
	}

	/**
	 * Возвращает значение атрибута с приведением типа
	 *
	 * @param attribute атрибут
	 * @param classLoader загрузчик класса
	 * @return значение атрибута приведённое к изначальному типу из Gson
	 * @throws ClassNotFoundException не удалось найти класс
	 */
	public Object getCastedValue(Attribute attribute, ClassLoader classLoader) throws ClassNotFoundException {
		// A blank or missing class name means the value was stored as a raw String, so the generic
		// tree is returned instead.
		if (attribute.getText2Value() != null && !attribute.getText2Value().isBlank()) {
			Class clazz = classLoader.loadClass(attribute.getText2Value());
			return gson.fromJson(attribute.getTextValue(), clazz);
		} else {
			return getValue(attribute);
		}
	}

	@Override
	public void setValue(Attribute attribute, Object value) {
		// A null value leaves both columns as they were.
		if (value != null) {
			if (value instanceof String) {
				// A String is taken as ready-made JSON text and written unchanged, with no class
				// name recorded.
				attribute.setTextValue((String)value);
			} else {
				// Serialises the object with Gson and records its runtime class, so getCastedValue
				// can deserialise back to that class.
				attribute.setTextValue(gson.toJson(value));
				attribute.setText2Value(value.getClass().getName());
			}
		}
	}

	@Override
	public boolean isCompatible(Object value) {
		return value instanceof JsonElement;
	}

	@Override
	public List<String> getFieldNames() {
		return Arrays.asList("textValue", "text2Value");
	}
}
