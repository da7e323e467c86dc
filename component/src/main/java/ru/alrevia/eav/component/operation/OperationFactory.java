/*
 * Keeps a registry of Operation services by name so callers can pick one with getOperation.
 * Operations arrive through a dynamic, multiple OSGi reference. Any bound before activation are
 * queued in delayed, because no BundleContext is yet available to resolve them, and activate
 * replays that queue. Removal resolves the service again to find its name, drops it from the map
 * and releases the service.
 */
package ru.alrevia.eav.component.operation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.CollectionType;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.alrevia.eav.component.EAVEndpoint;
import ru.alrevia.eav.component.exception.UnknownOperationException;

/**
 * OperationFactory class
 */
@Component(service = OperationFactory.class, immediate = true)
public class OperationFactory {

    private static final Logger LOG = LoggerFactory.getLogger(OperationFactory.class);
    private BundleContext bundleContext = null;


    /**
     * Static, so the registry is shared by every instance of this class; a second operation with
     * the same name overwrites the first.
     */
    private static final Map<String, Operation<EAVEndpoint>> operations = new ConcurrentHashMap<>();

    protected List<ServiceReference<Operation<EAVEndpoint>>> delayed = new ArrayList<>();

    @Reference(cardinality = ReferenceCardinality.MULTIPLE,
            collectionType = CollectionType.REFERENCE,
            policy = ReferencePolicy.DYNAMIC,
            unbind = "removeOperation")
    public void processOperation(ServiceReference<Operation<EAVEndpoint>> ref) {
        // Without a BundleContext the reference cannot be turned into a service object, so it is
        // parked until activate supplies one.
        if (bundleContext != null) {
            Operation<EAVEndpoint> o = bundleContext.getService(ref);
            operations.put(o.getName(), o);
            LOG.info("Added EAV component operation with name [" + o.getName() + "]");
        } else {
            delayed.add(ref);
        }
    }

    public void removeOperation(ServiceReference<Operation<EAVEndpoint>> ref) {
        // The service is obtained again only to read its name; the two ungetService calls below
        // release this lookup and the one made when it was added.
        Operation<EAVEndpoint> o = bundleContext.getService(ref);
        if (operations.containsKey(o.getName())) {
            operations.remove(o.getName());
            LOG.info("Remove EAV component operation with name [" + o.getName() + "]");
        }
        bundleContext.ungetService(ref);
        bundleContext.ungetService(ref);
    }

    @Activate
    public void activate(BundleContext bundleContext) {
        this.bundleContext = bundleContext;
        // Queued references are replayed only after the context is set, so processOperation now
        // registers them instead of queuing them again.
        processDelayed();
    }

    private void processDelayed() {
        for (ServiceReference<Operation<EAVEndpoint>> ref : delayed) {
            processOperation(ref);
        }
        delayed.clear();
    }

    /**
     * Get operation by operation name
     *
     * @param name operation name
     * @return endpoint operation, which implements {@link Operation} and has
     * {@code name} as its name.
     */
    public Operation<EAVEndpoint> getOperation(String name) throws UnknownOperationException {
        if (operations.containsKey(name)) {
            return operations.get(name);
        }
        throw new UnknownOperationException();
    }

}
