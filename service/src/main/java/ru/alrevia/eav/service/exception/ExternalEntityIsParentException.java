package ru.alrevia.eav.service.exception;

/**
 * Checked exception that EAVProcessorImpl throws when a create, update or combine targets an
 * external id and type pair owning an entity named PARENT. Its message carries that pair as
 * externalId=..., externalType=.... Each constructor passes its arguments straight to Exception.
 */
public class ExternalEntityIsParentException extends Exception {

    private static final long serialVersionUID = 8645093771121220969L;

    public ExternalEntityIsParentException() {
        super();
    }

    public ExternalEntityIsParentException(String message, Throwable cause, boolean enableSuppression,
                                           boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public ExternalEntityIsParentException(String message, Throwable cause) {
        super(message, cause);
    }

    public ExternalEntityIsParentException(String message) {
        super(message);
    }

    public ExternalEntityIsParentException(Throwable cause) {
        super(cause);
    }

}
