/*
 * Translates a parsed WHERE expression into a MongoDB filter document by recursive descent. AND
 * and OR become $and and $or lists, flattened across chains. NOT, NOT LIKE and NOT BETWEEN wrap
 * their filter in $nor. Comparisons become field and operator pairs, while IN, LIKE, IS NULL and
 * BETWEEN get their own operators. Columns become dotted paths without a leading collection name
 * or alias, and literals become Java values. Any other form throws a SqlQueryException whose
 * message names it.
 */
package t3.utils.query.sql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.Document;

import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.BooleanValue;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.NotExpression;
import net.sf.jsqlparser.expression.NullValue;
import net.sf.jsqlparser.expression.SignedExpression;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.Between;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.GreaterThan;
import net.sf.jsqlparser.expression.operators.relational.GreaterThanEquals;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.IsNullExpression;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.expression.operators.relational.MinorThan;
import net.sf.jsqlparser.expression.operators.relational.MinorThanEquals;
import net.sf.jsqlparser.expression.operators.relational.NotEqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ParenthesedExpressionList;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.select.Select;
import t3.utils.query.sql.errors.SqlQueryException;

/**
 * Turns WHERE conditions into a query filter and columns into field paths.
 */
final class ConditionTranslator {

    // operator as written, then with the sides swapped (5 < a is a > 5)
    private static final Map<Class<?>, String[]> COMPARISONS = Map.of(
            EqualsTo.class, new String[] {"$eq", "$eq"},
            NotEqualsTo.class, new String[] {"$ne", "$ne"},
            GreaterThan.class, new String[] {"$gt", "$lt"},
            GreaterThanEquals.class, new String[] {"$gte", "$lte"},
            MinorThan.class, new String[] {"$lt", "$gt"},
            MinorThanEquals.class, new String[] {"$lte", "$gte"});
    /**
     * Characters that mean something in a regular expression; likeRegex escapes each with a
     * backslash so a LIKE pattern matches it literally.
     */
    private static final String REGEX_SPECIALS = "\\^$.|?*+()[]{}";

    /**
     * Compared case-sensitively with the first unquoted part of a column.
     */
    private final Set<String> qualifiers;

    /**
     * @param qualifiers - the collection name and alias that may prefix a column
     */
    ConditionTranslator(Set<String> qualifiers) {
        this.qualifiers = qualifiers;
    }

    /**
     * Returns the exception rather than throwing it, so callers write throw unsupported(...) and
     * the compiler sees that the branch ends.
     */
    static SqlQueryException unsupported(String what) {
        return new SqlQueryException(what + " is not supported.");
    }

    /**
     * WHERE a = 1 AND (b > 2 OR c < 3) gives {$and: [{a: 1}, {$or: [{b: {$gt: 2}}, {c: {$lt:
     * 3}}]}]}.
     */
    Document filter(Expression condition) {
        // Parentheses round a single condition parse as a one-item list, so they are stripped
        // before the type checks.
        Expression e = unwrap(condition);
        if (e instanceof AndExpression || e instanceof OrExpression) {
            // operands flattens a chain of one operator, so a AND b AND c gives a single $and list
            // of three filters rather than nested pairs.
            return new Document(e instanceof AndExpression ? "$and" : "$or", operands(e, e.getClass()));
        }
        if (e instanceof NotExpression not) {
            // $nor of the single inner filter matches exactly the documents that the inner filter
            // does not.
            return nor(filter(not.getExpression()));
        }
        String[] operators = COMPARISONS.get(e.getClass());
        if (operators != null) {
            BinaryExpression comparison = (BinaryExpression) e;
            // The left side is the field unless it is not a column. With a value on the left, as
            // in 5 < a, the swapped operator gives {a: {$gt: 5}}. If neither side is a column,
            // field throws; if both are columns, value throws on the right one.
            boolean swapped = !(comparison.getLeftExpression() instanceof Column);
            String field = field(swapped ? comparison.getRightExpression() : comparison.getLeftExpression(), e);
            Object value = value(swapped ? comparison.getLeftExpression() : comparison.getRightExpression());
            String operator = operators[swapped ? 1 : 0];
            // Equality uses the short form {field: value}, so a = NULL gives {a: null}.
            return new Document(field, operator.equals("$eq") ? value : new Document(operator, value));
        }
        if (e instanceof InExpression in) {
            return in(in);
        }
        if (e instanceof LikeExpression like) {
            // Only plain LIKE without ESCAPE is handled; other keywords, such as ILIKE, are
            // refused.
            if (like.getEscape() != null || like.getLikeKeyWord() != LikeExpression.KeyWord.LIKE) {
                throw unsupported("The condition " + like);
            }
            // The pattern must be a string literal, and value throws first if it is not a literal
            // at all.
            if (!(value(like.getRightExpression()) instanceof String pattern)) {
                throw unsupported("LIKE with " + like.getRightExpression());
            }
            // name LIKE 'a_c%' gives {name: {$regex: "^a.c.*$"}}.
            Document match = new Document(field(like.getLeftExpression(), e), new Document("$regex", likeRegex(pattern)));
            return like.isNot() ? nor(match) : match;
        }
        if (e instanceof IsNullExpression isNull) {
            // IS NULL gives {field: null}, which also matches a missing field. IS NOT NULL gives
            // {field: {$ne: null}}, which needs the field present and not null.
            return new Document(field(isNull.getLeftExpression(), e), isNull.isNot() ? new Document("$ne", null) : null);
        }
        if (e instanceof Between between) {
            // Both ends are inclusive, so a BETWEEN 1 AND 5 gives {a: {$gte: 1, $lte: 5}}.
            Document range = new Document(field(between.getLeftExpression(), e),
                    new Document("$gte", value(between.getBetweenExpressionStart()))
                            .append("$lte", value(between.getBetweenExpressionEnd())));
            return between.isNot() ? nor(range) : range;
        }
        throw unsupported("The condition " + e);
    }

    /**
     * The dotted field path of a column, without a leading collection name or alias.
     */
    String field(Column column) {
        // Table parts, with nulls skipped, are reversed and then the column name is added. For
        // orders.address.city, where orders is a qualifier, the path is address.city.
        List<String> parts = new ArrayList<>();
        if (column.getTable() != null) {
            column.getTable().getNameParts().stream().filter(part -> part != null).forEach(parts::add);
            Collections.reverse(parts);
        }
        parts.add(column.getColumnName());
        // Parts are unquoted before the qualifier check so that they compare in the same form as
        // the unquoted qualifiers.
        parts.replaceAll(SqlIdentifiers::unquote);
        // Only the first part is dropped, and only when more parts follow, so a lone field that
        // shares the collection's name keeps it.
        if (parts.size() > 1 && qualifiers.contains(parts.get(0))) {
            parts.remove(0);
        }
        return String.join(".", parts);
    }

    /**
     * Throws, naming the whole condition, when a side that must be a column is something else,
     * such as a literal or a function call.
     */
    private String field(Expression column, Expression condition) {
        if (column instanceof Column c) {
            return field(c);
        }
        throw unsupported("The condition " + condition);
    }

    /**
     * Anything that is not a literal throws, columns included, so comparing one column with
     * another is refused.
     */
    private static Object value(Expression e) {
        if (e instanceof StringValue s) {
            // A doubled quote becomes one quote, so 'it''s' gives it's.
            return s.getValue().replace("''", "'");
        }
        if (e instanceof LongValue l) {
            long value = l.getValue();
            // Values that fit in an int are narrowed, so 5 becomes an Integer and 3000000000 stays
            // a Long.
            return value == (int) value ? (Object) (int) value : (Object) value;
        }
        if (e instanceof DoubleValue d) {
            return d.getValue();
        }
        if (e instanceof BooleanValue b) {
            return b.getValue();
        }
        if (e instanceof NullValue) {
            return null;
        }
        if (e instanceof SignedExpression signed) {
            Object value = value(signed.getExpression());
            // A plus sign keeps the value. A minus negates numbers only and keeps their type, so
            // -2.5 gives Double -2.5 and -5 gives Integer -5, while -2147483648 stays a Long
            // because the unsigned literal did not fit an int. A minus on anything else falls
            // through and throws.
            if (signed.getSign() == '+') {
                return value;
            }
            if (signed.getSign() == '-' && value instanceof Number number) {
                return number instanceof Double ? (Object) (-number.doubleValue())
                        : number instanceof Long ? (Object) (-number.longValue()) : (Object) (-number.intValue());
            }
        }
        throw unsupported("The value " + e);
    }

    private Document in(InExpression in) {
        Expression right = in.getRightExpression();
        // hoist moves the IN onto the leftmost operand and rebuilds the AND or OR around it, so a
        // IN ((1, 2) AND b = 3) becomes (a IN (1, 2)) AND b = 3, which is then translated as a
        // whole.
        if (right instanceof AndExpression || right instanceof OrExpression) {
            // jsqlparser 5.3 reads "a IN (1, 2) AND b = 3" as "a IN ((1, 2) AND b = 3)"
            return filter(hoist(in, right));
        }
        if (right instanceof Select) {
            throw unsupported("A subquery");
        }
        // Anything other than a value list, such as a single bare expression, is refused.
        if (!(right instanceof ExpressionList<?> list)) {
            throw unsupported("The condition " + in);
        }
        List<Object> values = new ArrayList<>();
        // Each item must be a literal, and the list keeps SQL order and duplicates; a NOT IN (1,
        // 2) gives {a: {$nin: [1, 2]}}.
        list.forEach(item -> values.add(value(item)));
        return new Document(field(in.getLeftExpression(), in), new Document(in.isNot() ? "$nin" : "$in", values));
    }

    /**
     * Descends only through left operands, since that is where the IN's own list ends up. withNot
     * keeps NOT IN on the rebuilt IN.
     */
    private static Expression hoist(InExpression in, Expression e) {
        if (e instanceof AndExpression and) {
            return new AndExpression(hoist(in, and.getLeftExpression()), and.getRightExpression());
        }
        if (e instanceof OrExpression or) {
            return new OrExpression(hoist(in, or.getLeftExpression()), or.getRightExpression());
        }
        return new InExpression(in.getLeftExpression(), e).withNot(in.isNot());
    }

    /**
     * Each side is unwrapped before its type is tested, so (a AND b) AND c also flattens to three
     * operands. A side using the other operator becomes its own nested filter.
     */
    private List<Document> operands(Expression e, Class<?> type) {
        List<Document> operands = new ArrayList<>();
        for (Expression side : List.of(((BinaryExpression) e).getLeftExpression(),
                ((BinaryExpression) e).getRightExpression())) {
            Expression operand = unwrap(side);
            if (type.isInstance(operand)) {
                operands.addAll(operands(operand, type));
            } else {
                operands.add(filter(operand));
            }
        }
        return operands;
    }

    private static Expression unwrap(Expression e) {
        // Loops so that nested single parentheses, such as ((a = 1)), also unwrap; lists of more
        // than one item are left alone.
        while (e instanceof ParenthesedExpressionList<?> list && list.size() == 1) {
            e = list.get(0);
        }
        return e;
    }

    private static Document nor(Document condition) {
        // $nor takes a list, and with one element it negates that element.
        return new Document("$nor", List.of(condition));
    }

    private static String likeRegex(String like) {
        // Anchored at both ends because LIKE matches the whole value, whereas $regex matches
        // anywhere in it.
        StringBuilder regex = new StringBuilder("^");
        for (char c : like.toCharArray()) {
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                // 50.5% gives ^50\.5.*$, with the dot escaped and % turned into .*.
                regex.append(REGEX_SPECIALS.indexOf(c) >= 0 ? "\\" : "").append(c);
            }
        }
        return regex.append('$').toString();
    }
}
