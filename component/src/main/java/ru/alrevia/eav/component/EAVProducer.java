/*
 * Runs one EAV operation per exchange: it reads the operation name from its endpoint, asks an
 * OperationFactory for the matching Operation, and lets that operation read the endpoint's
 * parameters and write the message body. The factory is looked up once from the OSGi service
 * registry and then cached, unless one was set beforehand.
 */
package ru.alrevia.eav.component;

import org.apache.camel.Exchange;
import org.apache.camel.support.DefaultProducer;
import org.osgi.framework.FrameworkUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.alrevia.eav.component.operation.OperationFactory;
import ru.alrevia.esb.system.common.osgi.OSGIUtils;

/**
 * 
 * EAV producer
 *
 */
public class EAVProducer extends DefaultProducer {

	private static final Logger LOG = LoggerFactory.getLogger(EAVProducer.class);
	private final EAVEndpoint endpoint;
	private OperationFactory factory;

	public EAVProducer(EAVEndpoint endpoint) {
		super(endpoint);
		this.endpoint = endpoint;
	}

	public void process(Exchange exchange) throws Exception {
		String operation = endpoint.getOperation();

		if (LOG.isDebugEnabled())
			LOG.debug("In EAVProducer " + endpoint.toString());

		// The endpoint itself is handed over so the operation can read any URI parameter it needs.
		getFactory().getOperation(operation).process(exchange, endpoint);
	}
	
	/**
	 * The lookup uses the bundle context of the bundle that loaded OperationFactory; once the
	 * field is set, later calls return it without another lookup.
	 */
	public OperationFactory getFactory() {
		if (this.factory == null) {
			this.factory = (OperationFactory) OSGIUtils
					.getServiceReference(
							FrameworkUtil.getBundle(OperationFactory.class).getBundleContext(),
									OperationFactory.class.getName());
		}
		return factory;
	}

	public void setFactory(OperationFactory factory) {
		this.factory = factory;
	}
	
}
