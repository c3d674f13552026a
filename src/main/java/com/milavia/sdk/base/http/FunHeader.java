/*
 * Holds an HTTP header set as a flat array of alternating names and values, in insertion order,
 * with duplicate names allowed. Instances come from the mutable Builder (add appends, set
 * replaces, removeAll deletes) or from of(Map), and newBuilder copies the pairs back into a
 * Builder for editing. Lookups by name ignore case and return the last matching value. The array
 * is never modified after construction, so index-based name/value reads stay consistent.
 */
package com.milavia.sdk.base.http;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * desc   : Http 请求的 header
 */
public final class FunHeader {
    /**
     * Even indexes are names and odd indexes are their values; size() is half the array length.
     */
    private final String[] namesAndValues;

    private FunHeader(Builder builder) {
        namesAndValues = new String[builder.namesAndValues.size()];
        builder.namesAndValues.toArray(namesAndValues);
    }

    private FunHeader(String[] namesAndValues) {
        this.namesAndValues = namesAndValues;
    }

    public int size() {
        return namesAndValues.length / 2;
    }

    /**
     * index counts pairs, not array slots: index 1 reads slot 2 for the name and slot 3 for the
     * value.
     */
    public String name(int index) {
        return namesAndValues[index * 2];
    }

    public String value(int index) {
        return namesAndValues[index * 2 + 1];
    }

    public String get(String name) {
        return get(namesAndValues, name);
    }

    public Builder newBuilder() {
        Builder result = new Builder();
        Collections.addAll(result.namesAndValues, namesAndValues);
        return result;
    }

    @Override
    public String toString() {
        // Two pairs render as "[\n a:1,\n b:2\n]"; an empty set renders as "[]".
        int len = namesAndValues.length / 2;
        if (len == 0) {
            return "[]";
        }

        StringBuilder result = new StringBuilder();
        result.append("[\n ");

        for (int i = 0, size = namesAndValues.length; i < size; i += 2) {
            if (i > 0) {
                result.append(",\n ");
            }
            result.append(namesAndValues[i])
                    .append(':')
                    .append(namesAndValues[i + 1]);
        }

        return result.append("\n]").toString();
    }

    private static String get(String[] namesAndValues, String name) {
        // Scanning backwards from the last pair makes the most recent entry win. After
        // add("X","1") and add("x","2"), get("X") returns "2" because the comparison ignores case.
        // It returns null when no name matches.
        for (int i = namesAndValues.length - 2; i >= 0; i -= 2) {
            if (name.equalsIgnoreCase(namesAndValues[i])) {
                return namesAndValues[i + 1];
            }
        }
        return null;
    }

    public static FunHeader of(Map<String, String> headers) {
        FunChecker.checkNotNull(headers, "[FunHeader|of] headers is null");
        // Pairs follow the map's iteration order. Names and values are trimmed, and a name that is
        // empty after trimming is rejected. A null key or value throws IllegalArgumentException.
        String[] namesAndValues = new String[headers.size() * 2];
        int i = 0;
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getKey() == null || header.getValue() == null) {
                throw new IllegalArgumentException("[FunHeader.of] Headers cannot be null");
            }

            String name = header.getKey().trim();
            String value = header.getValue().trim();
            FunChecker.checkNotEmpty(name, "[FunHeader.of] name is empty");
            namesAndValues[i] = name;
            namesAndValues[i + 1] = value;
            i += 2;
        }

        return new FunHeader(namesAndValues);
    }

    /**
     * desc   : 构造 Http 的 Header 集合
     */
    public static final class Builder {
        final List<String> namesAndValues = new ArrayList<>();

        public Builder add(String name, String value) {
            FunChecker.checkNotEmpty(name, "[FunHeader.Builder.add] name is empty");
            String innerValue = checkValue(name, value);
            namesAndValues.add(name);
            // Only the value is trimmed here; the name is stored exactly as passed.
            namesAndValues.add(innerValue.trim());
            return this;
        }

        public Builder set(String name, String value) {
            FunChecker.checkNotEmpty(name, "[FunHeader.Builder.set] name is empty");
            String innerValue = checkValue(name, value);
            // Earlier entries whose names match ignoring case are removed first, so exactly one
            // pair remains for the name.
            removeAll(name);
            namesAndValues.add(name);
            namesAndValues.add(innerValue.trim());
            return this;
        }

        public Builder removeAll(String name) {
            // Each match removes the name and then, at the same index, the value that shifted down
            // into it; i then steps back by 2 so the next pair is not skipped. Example:
            // [A,1,B,2,A,3] with removeAll("a") leaves [B,2].
            for (int i = 0; i < namesAndValues.size(); i += 2) {
                if (name.equalsIgnoreCase(namesAndValues.get(i))) {
                    namesAndValues.remove(i);
                    namesAndValues.remove(i);
                    i -= 2;
                }
            }
            return this;
        }

        private String checkValue(String name, String value) {
            if (value == null) {
                FunLog.d("[FunHeader.Builder.checkValue] {0} is null, auto converts to empty", name);
                value = "";
            }

            return value;
        }

        public FunHeader build() {
            return new FunHeader(this);
        }
    }
}
