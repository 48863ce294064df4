/*
 * Turns SQL text into MongoDB queries through SqlStatements parsing and SqlTarget translation,
 * then runs them against an in-memory server seeded once with four people. The helpers chain:
 * query parses and translates the first statement, run executes it and drains the cursor, and ids
 * wraps a WHERE clause with "order by _id" so results compare as ordered lists. The seeded rows
 * differ in which fields exist: Dee has no city and Cid has nick set to null. This lets missing,
 * null and negated cases be told apart.
 */
package t3.utils.query.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoCursor;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.mongo.query.AggregateQuery;
import t3.utils.mongo.query.ExecutableQuery;
import t3.utils.mongo.query.FindQuery;
import t3.utils.query.sql.context.SqlTarget;
import t3.utils.query.sql.errors.SqlQueryException;

class SqlQueryTest {

    /**
     * These are shared by every test. They are created once before all tests and closed after all
     * of them, and the tests only read the seeded data.
     */
    private static MongoServer server;
    private static Connection connection;

    @BeforeAll
    static void start() {
        server = new MongoServer(new MemoryBackend());
        connection = ConnectionManager.getInstance().register(new ConnectionInfo("test", server.bindAndGetConnectionString()));
        connection.getClient().getDatabase("shop").getCollection("people").insertMany(List.of(
                Document.parse("{_id: 1, name: 'Ann', age: 30, city: 'Oslo', address: {zip: '0150'}}"),
                Document.parse("{_id: 2, name: 'Bob', age: 25, city: 'Bergen'}"),
                Document.parse("{_id: 3, name: 'Cid', age: 40, city: 'Oslo', nick: null}"),
                Document.parse("{_id: 4, name: 'Dee', age: 35}")));
    }

    @AfterAll
    static void stop() {
        connection.getClient().close();
        server.shutdownNow();
    }

    private static ExecutableQuery query(String sql) throws Exception {
        // "other" is only the target's default collection. The findShapedSelect assertions show
        // that the FROM clause wins over it, since every query here names people.
        return SqlStatements.parse(sql).statementAt(0).toQuery(new SqlTarget(connection, "shop", "other"));
    }

    private static List<Document> run(String sql) throws Exception {
        List<Document> documents = new ArrayList<>();
        // try-with-resources closes the cursor even if draining it throws.
        try (MongoCursor<Document> cursor = query(sql).execute()) {
            cursor.forEachRemaining(documents::add);
        }
        return documents;
    }

    private static List<Object> ids(String where) throws Exception {
        return run("select _id from people where " + where + " order by _id").stream().map(d -> d.get("_id")).toList();
    }

    @Test
    void findShapedSelect() throws Exception {
        FindQuery find = assertInstanceOf(FindQuery.class, query("select name, p.address.zip from shop.people p"
                + " where city = 'Oslo' order by age desc limit 1 offset 1"));
        assertEquals("shop", find.getDatabase());
        assertEquals("people", find.getCollection());
        assertEquals(List.of(Document.parse("{_id: 1, name: 'Ann', address: {zip: '0150'}}")),
                run("select name, p.address.zip from [people] p where city = 'Oslo' order by age desc limit 1 offset 1"));
    }

    @Test
    void aggregateShapedSelect() throws Exception {
        assertInstanceOf(AggregateQuery.class, query("select count(*) from people"));
        // avg(age) without an alias is named avg_age. The Oslo average is (30+40)/2 = 35.0. Dee is
        // excluded by "is not null", and the rows are ordered by n descending.
        assertEquals(List.of(Document.parse("{town: 'Oslo', n: 2, avg_age: 35.0}"), Document.parse("{town: 'Bergen', n: 1, avg_age: 25.0}")),
                run("select city as town, count(*) as n, avg(age) from people where city is not null"
                        + " group by city order by n desc limit 5"));
        // count(*) counts all 4 rows, while count(city) skips Dee's missing city and gives 3. The
        // sum is 30+25+40+35 = 130.
        assertEquals(List.of(Document.parse("{count: 4, c: 3, sum_age: 130, min_age: 25, max_age: 40}")),
                run("select count(*), count(city) as c, sum(age), min(age), max(age) from `people`"));
    }

    @Test
    void comparisons() throws Exception {
        assertEquals(List.of(1), ids("age = 30"));
        assertEquals(List.of(2, 3, 4), ids("age <> 30"));
        // The double literal 30.0 is expected to compare equal to the stored int 30.
        assertEquals(List.of(2, 3, 4), ids("age != 30.0"));
        assertEquals(List.of(2), ids("age < 30"));
        assertEquals(List.of(1, 2), ids("age <= 30"));
        assertEquals(List.of(3), ids("age > 35"));
        assertEquals(List.of(3, 4), ids("age >= 35"));
        // A literal on the left is read as the mirrored comparison, so this is age >= 40.
        assertEquals(List.of(3), ids("40 <= age"));
    }

    @Test
    void logicalOperatorsAndIn() throws Exception {
        assertEquals(List.of(3), ids("city = 'Oslo' and age > 30"));
        assertEquals(List.of(2, 4), ids("city = 'Bergen' or age = 35"));
        // Dee has no city at all and is still expected in the NOT result.
        assertEquals(List.of(2, 4), ids("not city = 'Oslo'"));
        assertEquals(List.of(3), ids("(age < 30 or age > 35) and city = 'Oslo'"));
        assertEquals(List.of(3), ids("age in (25, 40) and city = 'Oslo'"));
        assertEquals(List.of(3, 4), ids("name not in ('Ann', 'Bob')"));
    }

    @Test
    void likeNullAndBetween() throws Exception {
        assertEquals(List.of(1), ids("name like 'A%'"));
        // Each _ matches exactly one character, so only the three-letter Bob, with an o in the
        // middle, matches.
        assertEquals(List.of(2), ids("name like '_o_'"));
        assertEquals(List.of(1, 2, 3), ids("name not like '%e%'"));
        // A "." in the pattern is expected to be literal rather than a regex wildcard, so Oslo
        // does not match.
        assertEquals(List.of(), ids("city like 'O.lo'"));
        // Dee, whose city field is missing, counts as null.
        assertEquals(List.of(4), ids("city is null"));
        assertEquals(List.of(1, 2, 3), ids("city is not null"));
        // Both bounds are inclusive, so Ann (30) and Dee (35) both match.
        assertEquals(List.of(1, 4), ids("age between 30 and 35"));
        assertEquals(List.of(2, 3), ids("age not between 30 and 35"));
    }

    @Test
    void unsupportedStatementsAreRefusedByName() {
        // Each pair holds a refused SQL statement and a word that the error message must contain.
        for (String[] sqlAndName : new String[][] {{"delete from people", "DELETE"},
                {"select * from people p join towns t on p.city = t.name", "JOIN"},
                {"select distinct city from people", "DISTINCT"},
                {"select upper(name) from people", "upper"},
                {"select * from people where city in (select name from towns)", "subquery"},
                {"select city, count(*) from people group by city having count(*) > 1", "HAVING"}}) {
            SqlQueryException error = assertThrows(SqlQueryException.class, () -> query(sqlAndName[0]));
            assertTrue(error.getMessage().contains(sqlAndName[1]), error.getMessage());
        }
    }
}
