/*
 * One attribute of an EAV entity: its name, the entity it belongs to through entityId, the kind of
 * its value, and the value itself in the column that the AttributeValueType writes.
 */
package ru.alrevia.eav.jpa.attribute;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import ru.alrevia.eav.jpa.attribute.value.AttributeValueType;

@Entity
public class Attribute {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long id;

	private long entityId;

	private String name;

	@Enumerated(EnumType.STRING)
	private AttributeValueType type;

	private Long longValue;

	private Double doubleValue;

	@Column(length = 4000)
	private String textValue;

	private String text2Value;

	public long getId() {
		return id;
	}

	public void setEntityId(long entityId) {
		this.entityId = entityId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(AttributeValueType type) {
		this.type = type;
	}

	public Long getLongValue() {
		return longValue;
	}

	public void setLongValue(Long longValue) {
		this.longValue = longValue;
	}

	public Double getDoubleValue() {
		return doubleValue;
	}

	public void setDoubleValue(Double doubleValue) {
		this.doubleValue = doubleValue;
	}

	public String getTextValue() {
		return textValue;
	}

	public void setTextValue(String textValue) {
		this.textValue = textValue;
	}

	public String getText2Value() {
		return text2Value;
	}

	public void setText2Value(String text2Value) {
		this.text2Value = text2Value;
	}
}
