/*
 * Unchecked store error raised when a lookup finds nothing; it keeps the requested entity type and
 * id and builds its message from them.
 */
package javax.store;

/**
 * Runtime exception, which indicate that requested entity absent in storage.
 */
public class EntityNotFoundException extends StoreException {

    private final Class<?> entityType;
    private final Object entityId;

    /**
     * A null type or id prints as "null" instead of failing.
     */
    private static String buildMessage(Class<?> entity, Object id) {
        return "Unable to find an entity of type " + entity + " with id " + id;
    }

    public EntityNotFoundException(Class<?> entityType, Object id) {
        super(buildMessage(entityType, id));
        this.entityType = entityType;
        this.entityId = id;
    }
}
