/*
 * Handles deleteAllEntityAttributes: external id, external type and entity name are validated and
 * passed to EAVProcessor.deleteAllEntityAttributes, and the result becomes the body. Published as
 * an OSGi Operation service, activated once its mandatory EAVProcessor is bound.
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
 * DeleteAllEntityAttributes
 *
 */
@Component(immediate = true, service = Operation.class)
public class DeleteAllEntityAttributes implements Operation<EAVEndpoint> {

	public static final String NAME = "deleteAllEntityAttributes";

	@Reference(cardinality = ReferenceCardinality.MANDATORY)
	private EAVProcessor eavProcessor;

	@Override
	public void process(Exchange exchange, EAVEndpoint endpoint) throws Exception {

		validateParams(endpoint.getExternalId(), endpoint.getExternalType(), endpoint.getEntityName());

		// Boolean.class makes Camel convert the processor result to Boolean before it is stored.
		exchange.getIn().setBody(eavProcessor.deleteAllEntityAttributes(endpoint.getExternalId(), endpoint.getExternalType(),
				endpoint.getEntityName()), Boolean.class);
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
