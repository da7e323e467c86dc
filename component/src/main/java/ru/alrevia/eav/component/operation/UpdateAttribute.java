/*
 * Changes one attribute value of an entity for an external object as a Camel operation registered
 * as an OSGi service. External id and type, entity name, attribute name, attribute value and login
 * all come from the endpoint. All of them must pass validateParams, the value validateValue, before
 * the injected EAVProcessor performs the update.
 */
package ru.alrevia.eav.component.operation;

import org.apache.camel.Exchange;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;

import ru.alrevia.eav.component.EAVEndpoint;
import ru.alrevia.eav.service.EAVProcessor;

/**
 * UpdateAttribute operation for EAVComponent
 */
@Component(service = Operation.class, immediate = true)
public class UpdateAttribute implements Operation<EAVEndpoint> {

    public static final String NAME = "updateAttribute";

    @Reference(cardinality = ReferenceCardinality.MANDATORY)
    private EAVProcessor eavProcessor;

    @Override
    public void process(Exchange exchange, EAVEndpoint ep) throws Exception {

        validateParams(ep.getExternalId(), ep.getExternalType(), ep.getEntityName(), ep.getAttributeName(),
                ep.getLogin());
        validateValue(ep.getAttributeValue());

        // setBody with Boolean.class asks Camel to convert the processor's result to Boolean
        // before storing it as the body.
        exchange.getIn().setBody(
                eavProcessor.updateAttribute(
                        ep.getExternalId(),
                        ep.getExternalType(),
                        ep.getEntityName(),
                        ep.getAttributeName(),
                        ep.getAttributeValue(),
                        ep.getLogin()), Boolean.class);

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
