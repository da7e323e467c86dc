/*
 * Replacement for the maker's OSGi helper library, which cannot be had here: only the member this
 * project calls. getServiceReference returns the service registered under a class name, or null
 * when there is none.
 */
package ru.alrevia.esb.system.common.osgi;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class OSGIUtils {

	public static Object getServiceReference(BundleContext bundleContext, String className) {
		ServiceReference<?> reference = bundleContext.getServiceReference(className);
		return reference == null ? null : bundleContext.getService(reference);
	}
}
