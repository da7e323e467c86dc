/*
 * Handles createComplex: external id and type, entity name, attribute name and value, complex type
 * and login go to validateParams (the value to validateValue), then to EAVProcessor.createComplex,
 * and the result replaces the inbound body. Published as an OSGi Operation service, activated once
 * its mandatory EAVProcessor is bound.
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
 * CreateComplex
 *
 */
@Component(immediate = true, service = Operation.class)
public class CreateComplex implements Operation<EAVEndpoint> {

	public static final String NAME = "createComplex";

	@Reference(cardinality = ReferenceCardinality.MANDATORY)
	private EAVProcessor eavProcessor;

	@Override
	public void process(Exchange exchange, EAVEndpoint endpoint) throws Exception {

		validateParams(endpoint.getExternalId(), endpoint.getExternalType(), endpoint.getEntityName(), endpoint.getAttributeName(),
				endpoint.getComplexType(), endpoint.getLogin());
		validateValue(endpoint.getAttributeValue());

		// The Boolean.class argument makes Camel convert the processor result to Boolean before
		// storing it as the body.
		exchange.getIn().setBody(eavProcessor.createComplex(endpoint.getExternalId(), endpoint.getExternalType(),
				endpoint.getEntityName(), endpoint.getAttributeName(), endpoint.getAttributeValue(), endpoint.getComplexType(),
				endpoint.getLogin()), Boolean.class);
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
