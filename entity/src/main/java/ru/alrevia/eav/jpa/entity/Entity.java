/*
 * An EAV entity: a named record tied to an external object by externalId and externalType, with
 * its parent's id (0 for none), who made and last changed it and when, and its attributes, which
 * point back at it through Attribute.entityId. The named graph eav-entity-graph loads the
 * attributes with the entity.
 */
package ru.alrevia.eav.jpa.entity;

import java.util.Date;
import java.util.List;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.NamedAttributeNode;
import javax.persistence.NamedEntityGraph;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import ru.alrevia.eav.jpa.attribute.Attribute;

@javax.persistence.Entity
@NamedEntityGraph(name = "eav-entity-graph", attributeNodes = @NamedAttributeNode("attributes"))
public class Entity {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long id;

	private String externalId;

	private String externalType;

	private String name;

	private long parentId;

	@Temporal(TemporalType.TIMESTAMP)
	private Date createDate;

	private String createdBy;

	@Temporal(TemporalType.TIMESTAMP)
	private Date editDate;

	private String editedBy;

	/**
	 * Attribute keeps entityId itself, so this side neither writes nor clears that column.
	 */
	@OneToMany
	@JoinColumn(name = "entityId", insertable = false, updatable = false)
	private List<Attribute> attributes;

	public long getId() {
		return id;
	}

	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public String getExternalType() {
		return externalType;
	}

	public void setExternalType(String externalType) {
		this.externalType = externalType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public void setEditDate(Date editDate) {
		this.editDate = editDate;
	}

	public void setEditedBy(String editedBy) {
		this.editedBy = editedBy;
	}

	public List<Attribute> getAttributes() {
		return attributes;
	}
}
