// Stand-in for the cssparser library's CSSParser/Rule/PropertyValue (com.galvito.cssparser, not served; Selector stands in the first commit): a small CSS parser written from the project's callers.
package com.galvito.cssparser;

import java.util.ArrayList;
import java.util.List;

/** One rule set: its selectors and its declarations, in source order. */
public final class Rule {
    private final List<Selector> selectors;
    private final List<PropertyValue> propertyValues = new ArrayList<>();

    public Rule(List<Selector> selectors) {
        this.selectors = new ArrayList<>(selectors);
    }

    public List<Selector> getSelectors() {
        return selectors;
    }

    public List<PropertyValue> getPropertyValues() {
        return propertyValues;
    }

    public void addPropertyValue(PropertyValue propertyValue) {
        propertyValues.add(propertyValue);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < selectors.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(selectors.get(i));
        }
        sb.append(" {");
        for (PropertyValue pv : propertyValues) {
            sb.append(' ').append(pv).append(';');
        }
        return sb.append(" }").toString();
    }
}
