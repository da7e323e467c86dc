/*
 * Looks up an entity by entity name, attribute name and attribute value as a Camel operation
 * registered through OSGi. It reads the three values from the endpoint and checks them with the
 * shared validateParams and validateValue rules. It then hands them to the injected EAVProcessor
 * and replaces the inbound message body with its result.
 */
package ru.alrevia.eav.component.operation;

import org.apache.camel.Exchange;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;

import ru.alrevia.eav.component.EAVEndpoint;
import ru.alrevia.eav.service.EAVProcessor;

/**
 * GetEntityByNameAndAttributeValue operation for EAVComponent
 */
@Component(service = Operation.class, immediate = true)
public class GetEntityByNameAndAttributeValue implements Operation<EAVEndpoint> {

    public static final String NAME = "getEntityByNameAndAttributeValue";

    @Reference(cardinality = ReferenceCardinality.MANDATORY)
    private EAVProcessor eavProcessor;

    @Override
    public void process(Exchange exchange, EAVEndpoint ep) throws Exception {

        validateParams(ep.getEntityName(), ep.getAttributeName());
        validateValue(ep.getAttributeValue());

        exchange.getIn().setBody(
                eavProcessor.getEntityByNameAndAttributeValue(
                        ep.getEntityName(),
                        ep.getAttributeName(),
                        ep.getAttributeValue()));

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
