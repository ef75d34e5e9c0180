/*
 * Holds a routine's metadata and parameter list and renders them as one CREATE PROCEDURE or CREATE
 * FUNCTION statement. Parameters are attached after construction through the chaining setter. A
 * function's return type travels as a parameter without a name. The comment is written escaped
 * into the statement and also feeds the tags that WithCommentTags derives.
 */
package com.eltefen.dbmsstruct.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * A stored procedure or function with an SQL body; type is information_schema's ROUTINE_TYPE.
 */
public class Routine implements DbObject, WithSQLDefinition, WithCommentTags {

    /**
     * Static, so Gson leaves it out of the JSON written with the instance fields.
     */
    private static final transient String FUNCTION = "FUNCTION";

    private final String name;
    private final String type;
    private final String definition;
    private final boolean isDeterministic;
    private final String securityType;
    private final String comment;
    /**
     * Starts empty, so getSQLDefinition can loop without a null check.
     */
    private List<RoutineParameter> parameters = new ArrayList<>();

    public Routine(String name, String type, String definition, boolean isDeterministic,
                   String securityType, String comment) {
        this.name = name;
        this.type = type;
        this.definition = definition;
        this.isDeterministic = isDeterministic;
        this.securityType = securityType;
        this.comment = comment;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getComment() {
        return comment;
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes to it show in the
     * definition; returns this for chaining.
     */
    public Routine setParameters(List<RoutineParameter> parameters) {
        this.parameters = parameters;
        return this;
    }

    /**
     * Parameters keep their order; a procedure's carry their mode. A function's parameter without
     * a name is its return value, written as RETURNS.
     */
    @Override
    public String getSQLDefinition() {
        // Exact, case-sensitive match, and a null type is not a match, so both "function" and null
        // take the procedure form.
        final boolean isFunction = StringUtils.equals(FUNCTION, type);
        final List<String> parameterDefinitions = new ArrayList<>();
        String returns = null;
        for (RoutineParameter parameter : parameters) {
            // The nameless parameter supplies the return type and writes no parameter; if several
            // are nameless, the last one wins.
            if (Objects.isNull(parameter.name)) {
                returns = parameter.type;
            } else {
                final StringBuilder parameterDefinition = new StringBuilder();
                // Only procedure parameters carry a mode: IN, p_owner, int gives "IN `p_owner`
                // int", while a function parameter gives "`p_id` int".
                if (!isFunction) {
                    parameterDefinition.append(parameter.mode).append(" ");
                }
                parameterDefinition.append("`").append(parameter.name).append("` ").append(parameter.type);
                parameterDefinitions.add(parameterDefinition.toString());
            }
        }
        final StringBuilder stringBuilder = new StringBuilder();
        // For example "CREATE PROCEDURE `count_pets`(IN `p_owner` int, OUT `p_count` int) ", with
        // an empty pair of brackets when there are no named parameters.
        stringBuilder.append("CREATE ").append(type).append(" `").append(getName()).append("`(")
                .append(StringUtils.join(parameterDefinitions, ", ")).append(") ");
        if (isFunction) {
            stringBuilder.append("RETURNS ").append(returns).append(" ");
        }
        // A null or empty comment drops the clause; quotes inside the comment are escaped so the
        // literal stays closed.
        if (!StringUtils.isEmpty(getComment())) {
            stringBuilder.append("COMMENT '").append(DataType.escapeStringLiteral(getComment())).append("' ");
        }
        if (!isDeterministic) {
            stringBuilder.append("NOT ");
        }
        // The body goes after a newline exactly as stored, so it must be a complete routine body
        // such as BEGIN ... END.
        stringBuilder.append("DETERMINISTIC ")
                .append("SQL SECURITY ").append(securityType).append("\n")
                .append(definition);
        return stringBuilder.toString();
    }

    /**
     * Only the outer class reads these private fields. Their JSON keys name, mode and type are
     * what AppTest reads from the dump.
     */
    public static class RoutineParameter {
        private final String name;
        private final String mode;
        private final String type;

        public RoutineParameter(String name, String mode, String type) {
            this.name = name;
            this.mode = mode;
            this.type = type;
        }
    }
}
