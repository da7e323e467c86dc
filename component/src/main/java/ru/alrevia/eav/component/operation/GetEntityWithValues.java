/*
 * Loads an entity together with its values for an external object as a Camel operation exposed as
 * an OSGi service. It takes external id, external type and entity name from the endpoint and
 * rejects null, empty or "0" values. It then sets the EAVProcessor result as the inbound body.
 */
package ru.alrevia.eav.component.operation;

import org.apache.camel.Exchange;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;

import ru.alrevia.eav.component.EAVEndpoint;
import ru.alrevia.eav.service.EAVProcessor;

/**
 * GetEntityWithValues operation for EAVComponent
 */
@Component(service = Operation.class, immediate = true)
public class GetEntityWithValues implements Operation<EAVEndpoint> {

    public static final String NAME = "getEntityWithValues";

    /**
     * Because the reference is mandatory, Declarative Services binds this field before activating
     * the component, so process runs only after an EAVProcessor is available.
     */
    @Reference(cardinality = ReferenceCardinality.MANDATORY)
    private EAVProcessor eavProcessor;

    @Override
    public void process(Exchange exchange, EAVEndpoint ep) throws Exception {

        validateParams(ep.getExternalId(), ep.getExternalType(), ep.getEntityName());

        exchange.getIn().setBody(
                eavProcessor.getEntityWithValues(
                        ep.getExternalId(),
                        ep.getExternalType(),
                        ep.getEntityName()));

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
