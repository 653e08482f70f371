/* Stand-in for MapLibre's Expression (the map renderer can't run here): an operator and its arguments, as in the style spec. */
package org.maplibre.android.style.expressions;

import java.util.Arrays;

/**
 * Holds only an operator and its arguments for reading back; nothing evaluates them, unlike
 * MapLibre, where the renderer evaluates expressions.
 */
public class Expression {
    private final String operator;
    private final Object[] arguments;

    private Expression(String operator, Object... arguments) {
        this.operator = operator;
        this.arguments = arguments;
    }

    public static Expression get(String key) {
        return new Expression("get", key);
    }

    public static Expression literal(Object[] values) {
        return new Expression("literal", (Object) values);
    }

    public static Expression literal(String value) {
        return new Expression("literal", value);
    }

    public static Expression eq(Expression left, Expression right) {
        return new Expression("==", left, right);
    }

    public static Expression in(Expression needle, Expression haystack) {
        return new Expression("in", needle, haystack);
    }

    public static Expression all(Expression... conditions) {
        return new Expression("all", (Object[]) conditions);
    }

    /** The expression as style-spec JSON, such as ["get","warningId"]. */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[\"").append(operator).append('"');
        for (Object argument : arguments) {
            out.append(',');
            if (argument instanceof Object[]) out.append(Arrays.toString((Object[]) argument));
            else if (argument instanceof String) out.append('"').append(argument).append('"');
            else out.append(argument);
        }
        return out.append(']').toString();
    }
}
