/*
 * Builds an EAVEndpoint for each eav URI: the path after the scheme names the operation, and query
 * parameters are bound onto the endpoint's setters.
 */
package ru.alrevia.eav.component;

import java.util.Map;

import org.apache.camel.Endpoint;
import org.apache.camel.support.DefaultComponent;

/**
 * 
 * EAV component
 *
 */
public class EAVComponent extends DefaultComponent {

	@Override
	protected Endpoint createEndpoint(String uri, String remaining, Map<String, Object> parameters) throws Exception {
		EAVEndpoint endpoint = new EAVEndpoint(uri, this);
        // For eav:deleteEntity?externalId=7, remaining is "deleteEntity".
        endpoint.setOperation(remaining);
        setProperties(endpoint, parameters);
		return endpoint;
	}

}
