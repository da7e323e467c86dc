/*
 * Handles getByExternalEntity: external id and external type are validated and passed to
 * EAVProcessor.getByExternalEntity, and the result becomes the body as returned. Published as an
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
 * GetByExternalEntity
 *
 */
@Component(immediate = true, service = Operation.class)
public class GetByExternalEntity implements Operation<EAVEndpoint> {

	public static final String NAME = "getByExternalEntity";

	@Reference(cardinality = ReferenceCardinality.MANDATORY)
	private EAVProcessor eavProcessor;

	@Override
	public void process(Exchange exchange, EAVEndpoint endpoint) throws Exception {

		validateParams(endpoint.getExternalId(), endpoint.getExternalType());

		exchange.getIn().setBody(eavProcessor.getByExternalEntity(endpoint.getExternalId(), endpoint.getExternalType()));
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
