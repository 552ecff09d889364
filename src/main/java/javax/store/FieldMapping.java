package javax.store;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a field to its name in storage.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldMapping {

    /**
     * @return name of field in storage
     */
    String name();

    /**
     * @return whether or not this field is required
     */
    boolean required() default true;
}
