package com.melvarel.timesheet.dao;

/**
 * One condition on a field of an entity; the value is bound as a parameter.
 */
public class Restrictions {

    final String field;
    final String operator;
    final Object value;

    private Restrictions(String field, String operator, Object value) {
        this.field = field;
        this.operator = operator;
        this.value = value;
    }

    public static Restrictions equal(String field, Object value) {
        return new Restrictions(field, "=", value);
    }

    public static Restrictions greaterThan(String field, Object value) {
        return new Restrictions(field, ">", value);
    }

    public static Restrictions greaterOrEqual(String field, Object value) {
        return new Restrictions(field, ">=", value);
    }
}
