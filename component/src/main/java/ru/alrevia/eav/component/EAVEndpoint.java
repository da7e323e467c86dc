/*
 * Holds the settings of one eav URI: the operation name from the path plus optional query
 * parameters that the selected operation reads when a message passes. Only producers are built;
 * each EAVProducer reads the operation name here, and the chosen Operation then pulls whichever
 * getters it needs. Which fields matter depends entirely on the operation, so any field may be
 * null when unused.
 */
package ru.alrevia.eav.component;

import org.apache.camel.Component;
import org.apache.camel.Consumer;
import org.apache.camel.Processor;
import org.apache.camel.Producer;
import org.apache.camel.spi.Metadata;
import org.apache.camel.spi.UriEndpoint;
import org.apache.camel.spi.UriParam;
import org.apache.camel.spi.UriPath;
import org.apache.camel.support.DefaultEndpoint;

/**
 * 
 * EAV endpoint
 *
 */
@UriEndpoint(scheme = "eav", title = "EAV", syntax = "eav:operation", producerOnly = true)
public class EAVEndpoint extends DefaultEndpoint {

	/**
	 * Required path segment; EAVComponent copies the URI remainder here before query parameters
	 * are applied.
	 */
	@UriPath
	@Metadata(required = true)
	private String operation; // the operation

	/**
	 * combineEntities splits this on commas into several ids; every other operation passes it
	 * whole.
	 */
	@UriParam
	@Metadata(description = "only for method combineEntities, values separated by commas are accepted")
	private String externalId;

	/**
	 * Read by every operation except getByAttributeSet.
	 */
	@UriParam
	private String externalType;

	/**
	 * Read by the create, delete, fetch and getChildEntitiesByName operations as a single name;
	 * only getByAttributeSet splits it on commas.
	 */
	@UriParam
	@Metadata(description = "only for method getByAttributeSet, values separated by commas are accepted")
	private String entityName;

	/**
	 * Single name for the create and deleteAllEntityAttributesByName operations, comma list for
	 * getByAttributeSet.
	 */
	@UriParam
	@Metadata(description = "only for method getByAttributeSet, values separated by commas are accepted")
	private String attributeName;

	/**
	 * Typed Object: the create operations pass it unchanged to the processor, while
	 * getByAttributeSet uses its String.valueOf text.
	 */
	@UriParam
	@Metadata(description = "only for method getByAttributeSet, values separated by commas are accepted")
	private Object attributeValue;

	/**
	 * Passed by combineEntities, createPrimitive and createComplex.
	 */
	@UriParam
	private String login;

	@UriParam
	@Metadata(description = "type is only for createComplex operation", enums = "JSON,XML")
	private String complexType; // the complex type, for createComplex
	
	@UriParam
	@Metadata(description = "only for method combineEntities")
	private String parentExternalId; // the parent external id, for combineEntities

	public EAVEndpoint() {
		super();
	}

	public EAVEndpoint(String endpointUri, Component component) {
		super(endpointUri, component);
	}

	@Override
	public Producer createProducer() throws Exception {
		return new EAVProducer(this);
	}

	/**
	 * No consumer is built; the endpoint is declared producerOnly.
	 */
	@Override
	public Consumer createConsumer(Processor processor) throws Exception {
		return null;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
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

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public Object getAttributeValue() {
		return attributeValue;
	}

	public void setAttributeValue(Object attributeValue) {
		this.attributeValue = attributeValue;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getComplexType() {
		return complexType;
	}

	public void setComplexType(String complexType) {
		this.complexType = complexType;
	}
	
	public String getParentExternalId() {
		return parentExternalId;
	}

	public void setParentExternalId(String parentExternalId) {
		this.parentExternalId = parentExternalId;
	}

	/**
	 * Appends "name=value, " for each non-null field; with only operation=deleteEntity and
	 * externalId=7 set, the text is "EAVEndpoint [operation=deleteEntity, externalId=7, ]",
	 * because only parentExternalId omits the trailing separator.
	 */
	@Override
	public String toString() {
		return "EAVEndpoint [" + (operation != null ? "operation=" + operation + ", " : "")
				+ (externalId != null ? "externalId=" + externalId + ", " : "")
				+ (externalType != null ? "externalType=" + externalType + ", " : "")
				+ (entityName != null ? "entityName=" + entityName + ", " : "")
				+ (attributeName != null ? "attributeName=" + attributeName + ", " : "")
				+ (attributeValue != null ? "attributeValue=" + attributeValue + ", " : "")
				+ (login != null ? "login=" + login + ", " : "")
				+ (complexType != null? "complexType=" + complexType + ", " : "")
				+ (parentExternalId != null ? "parentExternalId=" + parentExternalId : "") + "]";
	}
	
}
