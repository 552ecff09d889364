package com.melvarel.timesheet.filter;

import android.content.Intent;
import android.os.Bundle;

import java.util.LinkedHashMap;

/**
 * Criteria keyed by FilterKind name, at most one per name. They travel in an intent as one bundle
 * under the extra "filter", name to values, so a result read back with fromIntent gives the same
 * criteria, e.g. fromIntent(data).getCriterion(FilterKind.PROJECT).firstValueAsLong().
 */
public class QueryFilter {

    private static final String EXTRA = "filter";

    private final LinkedHashMap<String, Criterion> criteria = new LinkedHashMap<String, Criterion>();

    public static QueryFilter empty() {
        return new QueryFilter();
    }

    /**
     * An intent without the extra gives an empty filter.
     */
    public static QueryFilter fromIntent(Intent intent) {
        QueryFilter filter = empty();
        Bundle bundle = intent.getBundleExtra(EXTRA);
        if (bundle != null) {
            for (String name : bundle.keySet()) {
                filter.addCriterion(new Criterion(name, bundle.getStringArray(name)));
            }
        }
        return filter;
    }

    public void saveToIntent(Intent intent) {
        Bundle bundle = new Bundle();
        for (Criterion criterion : criteria.values()) {
            bundle.putStringArray(criterion.name, criterion.values);
        }
        intent.putExtra(EXTRA, bundle);
    }

    /**
     * Returns null when no criterion of that name is set.
     */
    public Criterion getCriterion(String name) {
        return criteria.get(name);
    }

    /**
     * Replaces any criterion of the same name.
     */
    public void addCriterion(Criterion criterion) {
        criteria.put(criterion.name, criterion);
    }

    public void removeCriterion(String name) {
        criteria.remove(name);
    }

    /**
     * A name and the value it must equal, kept as strings; equalTo is the one kind.
     */
    public static class Criterion {
        private final String name;
        private final String[] values;

        private Criterion(String name, String... values) {
            this.name = name;
            this.values = values;
        }

        public static Criterion equalTo(String name, String value) {
            return new Criterion(name, value);
        }

        public long firstValueAsLong() {
            return Long.parseLong(values[0]);
        }
    }
}
