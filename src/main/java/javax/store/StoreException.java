/*
 * Unchecked base for store errors; each constructor forwards its message and cause to
 * RuntimeException unchanged.
 */
package javax.store;

/**
 * Generic store exception.
 */
public class StoreException extends RuntimeException {

    public StoreException() {
        super();
    }

    public StoreException(String message, Throwable cause) {
        super(message, cause);
    }

    public StoreException(String message) {
        super(message);
    }

}
