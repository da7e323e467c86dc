/*
 * Resolves the parent entity of an external object as a Camel operation published as an OSGi
 * service. Only the external id and type are read from the endpoint. Both must pass validateParams
 * before the injected EAVProcessor is asked, and its answer replaces the inbound message body.
 */
package ru.alrevia.eav.component.operation;

import org.apache.camel.Exchange;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;

import ru.alrevia.eav.component.EAVEndpoint;
import ru.alrevia.eav.service.EAVProcessor;

/**
 * GetParentEntity operation for EAVComponent
 */
@Component(service = Operation.class, immediate = true)
public class GetParentEntity implements Operation<EAVEndpoint> {

    public static final String NAME = "getParentEntity";

    @Reference(cardinality = ReferenceCardinality.MANDATORY)
    private EAVProcessor eavProcessor;

    @Override
    public void process(Exchange exchange, EAVEndpoint ep) throws Exception {

        // An id of "0" is rejected here just like an empty or missing one.
        validateParams(ep.getExternalId(), ep.getExternalType());

        exchange.getIn().setBody(eavProcessor.getParentEntity(ep.getExternalId(), ep.getExternalType()));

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
