/*
 * Contract for named operations that act on a Camel exchange using settings from an endpoint of
 * type T, with shared parameter and value checks.
 */
package ru.alrevia.eav.component.operation;

import org.apache.camel.Exchange;

/**
 * Operation interface
 *
 * @param <T> endpoint type
 */
public interface Operation<T> {

    /**
     * Process exchange on endpoint with this operation
     *
     * @param exchange requested object
     * @param t        endpoint
     * @throws Exception condition
     */
    void process(Exchange exchange, T t) throws Exception;

    /**
     * Get operation name
     * 
     * @return Operation name
     */
    String getName();

    /**
     * Validate parameters; null, empty and "0" values are rejected
     * 
     * @param parameters parameters to check
     */
    default void validateParams(String... parameters) {
        for (String parameter : parameters) {
            // The null test comes first so isEmpty is never called on null; for example
            // validateParams("a", "0") accepts "a", then throws on "0" with a message that names
            // no parameter.
            if (parameter == null || "0".equals(parameter) || parameter.isEmpty()) {
                throw new IllegalArgumentException("One or more parameters empty!");
            }
        }
    }

    /**
     * Validate an attribute value; only a missing value is rejected, so zero and empty values pass
     *
     * @param value attribute value to check
     */
    default void validateValue(Object value) {
        if (value == null) {
            throw new IllegalArgumentException("One or more parameters empty!");
        }
    }
}
