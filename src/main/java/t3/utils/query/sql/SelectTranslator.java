/*
 * Checks that a parsed statement is a plain SELECT on at most one table, then turns it into an
 * ExecutableQuery. Without GROUP BY or a function in the select list, it builds a FindQuery from
 * the filter, the columns, ORDER BY, skip and limit. Otherwise it builds an AggregateQuery whose
 * pipeline runs $match, $group and $project, then optional $sort, $skip and $limit. The
 * connection, database and collection come from the SqlTarget, and a FROM table overrides the last
 * two. Any form it cannot map throws a SqlQueryException naming it.
 */
package t3.utils.query.sql;

import static t3.utils.query.sql.ConditionTranslator.unsupported;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bson.Document;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.Limit;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SetOperationList;
import t3.utils.mongo.query.AggregateQuery;
import t3.utils.mongo.query.ExecutableQuery;
import t3.utils.mongo.query.FindQuery;
import t3.utils.query.sql.context.SqlTarget;

/**
 * Turns a SELECT into a find, or into an aggregation when it groups or uses aggregate functions.
 */
final class SelectTranslator {

    /**
     * COUNT maps to $sum because each counted document adds 1, or 0 for COUNT(field) when the
     * field is null or missing.
     */
    private static final Map<String, String> ACCUMULATORS = Map.of(
            "COUNT", "$sum", "SUM", "$sum", "AVG", "$avg", "MIN", "$min", "MAX", "$max");

    private final SqlTarget target;

    SelectTranslator(SqlTarget target) {
        this.target = target;
    }

    ExecutableQuery translate(Statement statement, String text) {
        if (!(statement instanceof Select)) {
            // Only the first word of the typed text is used, so "update x set ..." gives "UPDATE
            // (only SELECT) is not supported."
            throw unsupported(text.split("\\s+", 2)[0].toUpperCase(Locale.ROOT) + " (only SELECT)");
        }
        if (!(statement instanceof PlainSelect select)) {
            throw unsupported(statement instanceof SetOperationList ? "UNION, INTERSECT or EXCEPT" : "This form of SELECT");
        }
        // Clauses that have no mapping are refused before any translation starts.
        refuseIf(select.getWithItemsList() != null, "WITH");
        refuseIf(select.getDistinct() != null, "DISTINCT");
        refuseIf(select.getJoins() != null && !select.getJoins().isEmpty(), "JOIN");
        refuseIf(select.getHaving() != null, "HAVING");
        refuseIf(select.getTop() != null || select.getFetch() != null, "TOP or FETCH");
        refuseIf(select.getIntoTables() != null, "SELECT INTO");

        String database = target.getDatabase();
        String collection = target.getCollection();
        Set<String> qualifiers = new HashSet<>();
        // FROM overrides the target. FROM shop.orders o reads orders in database shop, with orders
        // and o as the qualifiers that columns may start with.
        if (select.getFromItem() instanceof Table table) {
            collection = SqlIdentifiers.unquote(table.getName());
            database = table.getSchemaName() != null ? SqlIdentifiers.unquote(table.getSchemaName()) : database;
            qualifiers.add(collection);
            if (table.getAlias() != null) {
                qualifiers.add(SqlIdentifiers.unquote(table.getAlias().getName()));
            }
        } else if (select.getFromItem() != null) {
            // Reached for a FROM that is not a plain table, such as a subquery; with no FROM at
            // all, the target's collection is kept.
            throw unsupported("FROM " + select.getFromItem());
        }
        ConditionTranslator conditions = new ConditionTranslator(qualifiers);
        // With no WHERE, the filter is empty and matches every document.
        Document filter = select.getWhere() == null ? new Document() : conditions.filter(select.getWhere());

        Integer limit = null;
        Integer skip = null;
        Limit limitClause = select.getLimit();
        if (limitClause != null) {
            // number gives null for a missing part, so LIMIT without OFFSET leaves skip null.
            limit = number(limitClause.getRowCount(), "LIMIT");
            skip = number(limitClause.getOffset(), "OFFSET");
        }
        // An OFFSET clause of its own is read after LIMIT and replaces any offset found there.
        if (select.getOffset() != null) {
            skip = number(select.getOffset().getOffset(), "OFFSET");
        }
        List<OrderByElement> orderBy = select.getOrderByElements() == null ? List.of() : select.getOrderByElements();
        // Any function call in the select list switches to aggregation; one that is not an
        // aggregate is then refused by accumulator.
        boolean aggregated = select.getGroupBy() != null
                || select.getSelectItems().stream().anyMatch(item -> item.getExpression() instanceof Function);
        if (aggregated) {
            return new AggregateQuery(target.getConnection(), database, collection,
                    pipeline(select, conditions, filter, orderBy, skip, limit));
        }

        // Each column adds path: 1, so SELECT a, b.c gives {a: 1, "b.c": 1}. A * sets the
        // projection to null, meaning all fields, and ends the loop.
        Document projection = new Document();
        for (SelectItem<?> item : select.getSelectItems()) {
            if (item.getExpression() instanceof AllColumns) {
                projection = null;
                break;
            }
            // Aliases are refused because this projection only includes fields and never renames
            // them.
            refuseIf(item.getAlias() != null, "A column alias without GROUP BY or an aggregate function");
            projection.put(conditions.field(column(item.getExpression(), "The select item ")), 1);
        }
        Document sort = null;
        for (OrderByElement order : orderBy) {
            // sort stays null without ORDER BY, and items keep their order of priority, so ORDER
            // BY a DESC, b gives {a: -1, b: 1}.
            sort = sort == null ? new Document() : sort;
            sort.put(conditions.field(column(order.getExpression(), "ORDER BY ")), order.isAsc() ? 1 : -1);
        }
        return new FindQuery(target.getConnection(), database, collection, filter, projection, sort, skip, limit);
    }

    private List<Document> pipeline(PlainSelect select, ConditionTranslator conditions, Document filter,
            List<OrderByElement> orderBy, Integer skip, Integer limit) {
        List<String> keys = new ArrayList<>();
        if (select.getGroupBy() != null) {
            for (Object key : select.getGroupBy().getGroupByExpressionList()) {
                keys.add(conditions.field(column((Expression) key, "GROUP BY ")));
            }
        }
        Document groupKey = new Document();
        // Each key is named by its path with dots turned to underscores, so GROUP BY a.b, c gives
        // {a_b: "$a.b", c: "$c"}.
        keys.forEach(key -> groupKey.put(keyName(key), "$" + key));
        // No GROUP BY gives _id null, one group over all matched documents. A single key uses its
        // value directly as _id, and several keys use the sub-document.
        Document group = new Document("_id", keys.isEmpty() ? null : keys.size() == 1 ? "$" + keys.get(0) : groupKey);
        // Leaves _id out of the output so that only the select list appears.
        Document project = new Document("_id", 0);
        // output field of each select item, by its text, its alias and for a column its path
        Map<String, String> outputs = new HashMap<>();
        for (SelectItem<?> item : select.getSelectItems()) {
            Expression e = item.getExpression();
            String alias = item.getAlias() == null ? null : SqlIdentifiers.unquote(item.getAlias().getName());
            String name;
            if (e instanceof Function function) {
                // Without an alias the name comes from defaultName. The same name is used for the
                // $group accumulator and the projected field.
                name = alias != null ? alias : defaultName(function, conditions);
                group.put(name, accumulator(function, conditions));
                project.put(name, 1);
            } else {
                String path = conditions.field(column(e, "The select item "));
                // A plain column must be one of the GROUP BY paths, compared after qualifiers are
                // dropped, so SELECT o.city ... GROUP BY city passes.
                refuseIf(!keys.contains(path), "The column " + e + " outside GROUP BY");
                name = alias != null ? alias : path;
                // Copies the key back out of _id: directly for a single key, otherwise from its
                // underscore name, such as $_id.a_b.
                project.put(name, keys.size() == 1 ? "$_id" : "$_id." + keyName(path));
                outputs.put(path.toLowerCase(Locale.ROOT), name);
            }
            // Keys are lower-cased, so ORDER BY finds an item whatever its case; ORDER BY COUNT(*)
            // finds count(*).
            outputs.put(e.toString().toLowerCase(Locale.ROOT), name);
            outputs.put(name.toLowerCase(Locale.ROOT), name);
        }
        List<Document> pipeline = new ArrayList<>();
        // $match comes first so that grouping sees only matching documents; an empty filter adds
        // no stage.
        if (!filter.isEmpty()) {
            pipeline.add(new Document("$match", filter));
        }
        pipeline.add(new Document("$group", group));
        pipeline.add(new Document("$project", project));
        if (!orderBy.isEmpty()) {
            Document sort = new Document();
            for (OrderByElement order : orderBy) {
                Expression e = order.getExpression();
                // A column is looked up by its path, which also lets a bare output name such as
                // count_a resolve; anything else is looked up by its text.
                String key = e instanceof Column c ? conditions.field(c) : e.toString();
                String name = outputs.get(key.toLowerCase(Locale.ROOT));
                // The sort runs after $project, so only the output fields exist to sort on.
                refuseIf(name == null, "ORDER BY " + e + " outside the select list");
                sort.put(name, order.isAsc() ? 1 : -1);
            }
            pipeline.add(new Document("$sort", sort));
        }
        // $skip comes before $limit, so OFFSET counts from the start of the sorted groups.
        if (skip != null) {
            pipeline.add(new Document("$skip", skip));
        }
        if (limit != null) {
            pipeline.add(new Document("$limit", limit));
        }
        return pipeline;
    }

    private static Document accumulator(Function function, ConditionTranslator conditions) {
        String name = function.getName().toUpperCase(Locale.ROOT);
        String operator = ACCUMULATORS.get(name);
        ExpressionList<?> parameters = function.getParameters();
        // An unknown function is reported before its arguments are checked, and parameters is
        // indexed only after the null and size checks pass.
        refuseIf(operator == null, "The function " + function.getName());
        refuseIf(function.isDistinct() || function.isUnique(), name + "(DISTINCT ...)");
        refuseIf(parameters == null || parameters.size() != 1, "The call " + function);
        // COUNT(*) adds 1 per document; * in any other function is refused.
        if (parameters.get(0) instanceof AllColumns) {
            refuseIf(!name.equals("COUNT"), "The call " + function);
            return new Document(operator, 1);
        }
        String field = "$" + conditions.field(column(parameters.get(0), "The call " + function + " on "));
        if (name.equals("COUNT")) {
            // counts the documents where the field is neither missing nor null
            Document isNull = new Document("$eq", Arrays.asList(new Document("$ifNull", Arrays.asList(field, null)), null));
            // Documents with x = 1, x = null and no x at all give COUNT(x) = 1.
            return new Document(operator, new Document("$cond", List.of(isNull, 0, 1)));
        }
        return new Document(operator, field);
    }

    private static String defaultName(Function function, ConditionTranslator conditions) {
        // Names an unaliased call by the lower-cased function name plus the column's key name, so
        // SUM(o.price) with o a qualifier gives sum_price, and COUNT(*) gives count.
        Expression parameter = function.getParameters() == null ? null : function.getParameters().get(0);
        String name = function.getName().toLowerCase(Locale.ROOT);
        return parameter instanceof Column c ? name + "_" + keyName(conditions.field(c)) : name;
    }

    private static String keyName(String path) {
        // Turns a dotted path into a single field name, so a.b.c becomes a_b_c.
        return path.replace('.', '_');
    }

    private static Column column(Expression e, String context) {
        if (e instanceof Column c) {
            return c;
        }
        // context starts the refusal message and the expression follows it, as in "ORDER BY " plus
        // the expression's text.
        throw unsupported(context + e);
    }

    private static Integer number(Expression e, String clause) {
        if (e == null) {
            return null;
        }
        // Only a whole-number literal up to Integer.MAX_VALUE is accepted; anything else,
        // including a larger literal, is refused with the clause name.
        if (e instanceof LongValue l && l.getValue() <= Integer.MAX_VALUE) {
            return (int) l.getValue();
        }
        throw unsupported(clause + " " + e);
    }

    private static void refuseIf(boolean refused, String what) {
        if (refused) {
            throw unsupported(what);
        }
    }
}
