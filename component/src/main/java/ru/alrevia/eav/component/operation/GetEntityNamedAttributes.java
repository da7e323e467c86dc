/*
 * Fetches named attributes of an entity for an external object as a Camel operation published as
 * an OSGi service. The external id, external type, entity name and attribute name come from the
 * endpoint and must all pass validateParams. They are passed in that order to the injected
 * EAVProcessor, whose result becomes the inbound message body.
 */
package ru.alrevia.eav.component.operation;

import org.apache.camel.Exchange;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;

import ru.alrevia.eav.component.EAVEndpoint;
import ru.alrevia.eav.service.EAVProcessor;

/**
 * GetEntityNamedAttributes operation for EAVComponent
 */
@Component(service = Operation.class, immediate = true)
public class GetEntityNamedAttributes implements Operation<EAVEndpoint> {

    /**
     * OperationFactory stores operations keyed by this value, so it must differ from every other
     * operation's name.
     */
    public static final String NAME = "getEntityNamedAttributes";

    @Reference(cardinality = ReferenceCardinality.MANDATORY)
    private EAVProcessor eavProcessor;

    @Override
    public void process(Exchange exchange, EAVEndpoint ep) throws Exception {

        validateParams(ep.getExternalId(), ep.getExternalType(), ep.getEntityName(), ep.getAttributeName());

        exchange.getIn().setBody(
                eavProcessor.getEntityNamedAttributes(
                        ep.getExternalId(),
                        ep.getExternalType(),
                        ep.getEntityName(),
                        ep.getAttributeName()));

    }

    public EAVProcessor getEavProcessor() {
        return eavProcessor;
    }

    public void setEavProcessor(EAVProcessor eavProcessor) {
        this.eavProcessor = eavProcessor;
    }

    @Override
    public String getName() {
        return NAME;
    }

}
