// Stand-in for the cssparser library's CSSParser/Rule/PropertyValue (com.galvito.cssparser, not served; Selector stands in the first commit): a small CSS parser written from the project's callers.
package com.galvito.cssparser;

import java.util.Locale;

/**
 * One declaration, "property: value". A trailing "!important" is taken off the value and kept as
 * a flag, so getValue() gives the plain value ("0 !important" gives "0", important).
 */
public final class PropertyValue {
    private static final String IMPORTANT = "!important";

    private final String property;
    private final String value;
    private final boolean important;

    public PropertyValue(String property, String value) {
        this.property = property == null ? "" : property.trim().toLowerCase(Locale.ROOT);
        String v = value == null ? "" : value.trim();
        boolean imp = false;
        int at = v.toLowerCase(Locale.ROOT).lastIndexOf(IMPORTANT);
        if (at >= 0 && v.substring(at + IMPORTANT.length()).trim().isEmpty()) {
            imp = true;
            v = v.substring(0, at).trim();
        }
        this.value = v;
        this.important = imp;
    }

    public String getProperty() {
        return property;
    }

    public String getValue() {
        return value;
    }

    public boolean isImportant() {
        return important;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PropertyValue)) {
            return false;
        }
        PropertyValue other = (PropertyValue) o;
        return important == other.important && property.equals(other.property) && value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return (property.hashCode() * 31 + value.hashCode()) * 31 + (important ? 1 : 0);
    }

    @Override
    public String toString() {
        return property + ": " + value + (important ? " " + IMPORTANT : "");
    }
}
