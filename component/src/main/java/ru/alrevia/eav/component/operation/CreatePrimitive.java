/*
 * Handles createPrimitive: external id and type, entity name, attribute name and value, and login
 * go to validateParams (the value to validateValue), then to EAVProcessor.createPrimitive, and the
 * result replaces the inbound body. Published as an OSGi Operation service, activated once its
 * mandatory EAVProcessor is bound.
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
 * CreatePrimitive
 *
 */
@Component(immediate = true, service = Operation.class)
public class CreatePrimitive implements Operation<EAVEndpoint> {

	public static final String NAME = "createPrimitive";

	@Reference(cardinality = ReferenceCardinality.MANDATORY)
	private EAVProcessor eavProcessor;

	@Override
	public void process(Exchange exchange, EAVEndpoint endpoint) throws Exception {

		validateParams(endpoint.getExternalId(), endpoint.getExternalType(), endpoint.getEntityName(),
				endpoint.getAttributeName(), endpoint.getLogin());
		validateValue(endpoint.getAttributeValue());

		// The result is converted to Boolean by Camel before it becomes the body.
		exchange.getIn().setBody(eavProcessor.createPrimitive(endpoint.getExternalId(), endpoint.getExternalType(),
						endpoint.getEntityName(), endpoint.getAttributeName(), endpoint.getAttributeValue(),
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
