/*
 * Handles combineEntities: the parent external id, external type, login and external id list go to
 * validateParams, then to EAVProcessor.combineEntities, and the result replaces the inbound body.
 * Published as an OSGi Operation service, activated once its mandatory EAVProcessor is bound.
 */
package ru.alrevia.eav.component.operation;

import org.apache.camel.Exchange;
import org.apache.commons.lang.StringUtils;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;

import ru.alrevia.eav.component.EAVEndpoint;
import ru.alrevia.eav.service.EAVProcessor;

/**
 * 
 * CombineEntities
 *
 */
@Component(immediate = true, service = Operation.class)
public class CombineEntities implements Operation<EAVEndpoint> {

	public static final String NAME = "combineEntities";

	/**
	 * Mandatory reference: the component stays inactive until an EAVProcessor service is injected
	 * here.
	 */
	@Reference(cardinality = ReferenceCardinality.MANDATORY)
	private EAVProcessor eavProcessor;

	@Override
	public void process(Exchange exchange, EAVEndpoint endpoint) throws Exception {

		validateParams(endpoint.getParentExternalId(), endpoint.getExternalType(), endpoint.getLogin(), endpoint.getExternalId());

		// StringUtils.split treats adjacent commas as one, so "a,,b" yields ["a", "b"].
		String[] externalIdsList = StringUtils.split(endpoint.getExternalId(), ',');

		exchange.getIn().setBody(eavProcessor.combineEntities(endpoint.getParentExternalId(), endpoint.getExternalType(),
				endpoint.getLogin(), externalIdsList));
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
