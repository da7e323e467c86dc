/*
 * Handles fetchEntityWithValues: external id, external type and entity name are validated and
 * passed to EAVProcessor.fetchEntityWithValues, and the result becomes the body. Published as an
 * OSGi Operation service, activated once its mandatory EAVProcessor is bound.
 */
package ru.alrevia.eav.component.operation;

import org.apache.camel.Exchange;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;

import ru.alrevia.eav.component.EAVEndpoint;
import ru.alrevia.eav.service.EAVProcessor;

/**
 * 
 * FetchEntityWithValues
 *
 */
@Component(immediate = true, service = Operation.class)
public class FetchEntityWithValues implements Operation<EAVEndpoint> {

	public static final String NAME = "fetchEntityWithValues";

	@Reference(cardinality = ReferenceCardinality.MANDATORY)
	private EAVProcessor eavProcessor;

	@Override
	public void process(Exchange exchange, EAVEndpoint endpoint) throws Exception {

		validateParams(endpoint.getExternalId(), endpoint.getExternalType(), endpoint.getEntityName());

		// Unlike the create and delete operations, the result is stored as returned, with no
		// Boolean conversion.
		exchange.getIn().setBody(eavProcessor.fetchEntityWithValues(endpoint.getExternalId(), endpoint.getExternalType(),
				endpoint.getEntityName()));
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
