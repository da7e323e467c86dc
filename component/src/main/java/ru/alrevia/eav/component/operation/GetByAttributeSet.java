/*
 * Handles getByAttributeSet: entity names, attribute names and attribute values each arrive as one
 * comma-separated string, are split into lists and passed to EAVProcessor.getByAttributeSet, whose
 * result becomes the body unconverted. Published as an OSGi Operation service, activated once its
 * mandatory EAVProcessor is bound.
 */
package ru.alrevia.eav.component.operation;

import java.util.Arrays;
import java.util.List;

import org.apache.camel.Exchange;
import org.apache.commons.lang.StringUtils;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;

import ru.alrevia.eav.component.EAVEndpoint;
import ru.alrevia.eav.service.EAVProcessor;

/**
 * 
 * GetByAttributeSet
 *
 */
@Component(immediate = true, service = Operation.class)
public class GetByAttributeSet implements Operation<EAVEndpoint> {

	public static final String NAME = "getByAttributeSet";

	@Reference(cardinality = ReferenceCardinality.MANDATORY)
	private EAVProcessor eavProcessor;

	@Override
	public void process(Exchange exchange, EAVEndpoint endpoint) throws Exception {

		validateParams(endpoint.getEntityName(), endpoint.getAttributeName());
		validateValue(endpoint.getAttributeValue());

		// Each string is split on its own, so entityName "a,b" with attributeName "x" gives lists
		// of two and one element.
		List<String> entityNamesList = Arrays.asList(StringUtils.split(endpoint.getEntityName(), ','));
		List<String> attributeNamesList = Arrays.asList(StringUtils.split(endpoint.getAttributeName(), ','));
		// The value is read through String.valueOf, so a non-string value is split on its text
		// form and the list holds Strings typed as Object.
		List<Object> attributeValuesList = Arrays.asList(StringUtils.split(String.valueOf(endpoint.getAttributeValue()), ','));

		exchange.getIn().setBody(eavProcessor.getByAttributeSet(entityNamesList, attributeNamesList, attributeValuesList));
	}

	@Override
	public String getName() {
		return NAME;
	}

	public EAVProcessor getEavProcessor() {
		return eavProcessor;
	}

	public void setEavProcessor(EAVProcessor eavProcessor) {
		this.eavProcessor = eavProcessor;
	}

}
