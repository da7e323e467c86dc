/*
 * Handles deleteAllEntityAttributesByName: external id and type, entity name and attribute name
 * are validated, then passed to EAVProcessor.deleteAllEntityAttributesByName, and its result
 * becomes the body. Published as an OSGi Operation service, activated once its mandatory
 * EAVProcessor is bound.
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
 * DeleteAllEntityAttributesByName
 *
 */
@Component(immediate = true, service = Operation.class)
public class DeleteAllEntityAttributesByName implements Operation<EAVEndpoint> {

	public static final String NAME = "deleteAllEntityAttributesByName";

	@Reference(cardinality = ReferenceCardinality.MANDATORY)
	private EAVProcessor eavProcessor;

	@Override
	public void process(Exchange exchange, EAVEndpoint endpoint) throws Exception {

		validateParams(endpoint.getExternalId(), endpoint.getExternalType(), endpoint.getEntityName(),
				endpoint.getAttributeName());

		// Camel converts the processor result to Boolean through the Boolean.class argument.
		exchange.getIn().setBody(eavProcessor.deleteAllEntityAttributesByName(endpoint.getExternalId(), endpoint.getExternalType(),
				endpoint.getEntityName(), endpoint.getAttributeName()), Boolean.class);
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
