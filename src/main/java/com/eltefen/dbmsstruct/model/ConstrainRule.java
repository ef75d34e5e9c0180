/*
 * Referential action rules, each holding its SQL spelling, with a reverse lookup from that
 * spelling.
 */
package com.eltefen.dbmsstruct.model;

import org.apache.commons.lang3.StringUtils;

public enum ConstrainRule {
    RESTRICT,
    CASCADE,
    SET_NULL("SET NULL"),
    NO_ACTION("NO ACTION"),
    SET_DEFAULT("SET DEFAULT");

    private final String textValue;

    /**
     * Constants without explicit text use their own name, so the text of CASCADE is "CASCADE".
     */
    ConstrainRule() {
        this(null);
    }

    ConstrainRule(String textValue) {
        if (textValue == null) {
            this.textValue = name();
        } else {
            this.textValue = textValue;
        }
    }

    /**
     * The match is exact and case-sensitive, so "set null", null or unknown text returns null.
     */
    public static ConstrainRule byTextValue(final String textValue) {
        for (final ConstrainRule constrainRule : values()) {
            if (StringUtils.equals(constrainRule.textValue, textValue)) {
                return constrainRule;
            }
        }
        return null;
    }

    public String getTextValue() {
        return textValue;
    }
}
