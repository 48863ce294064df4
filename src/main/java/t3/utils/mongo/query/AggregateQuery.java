/*
 * Runs an aggregation pipeline on one collection and describes it as an aggregate command so it
 * can be explained.
 */
package t3.utils.mongo.query;

import java.util.List;

import org.bson.Document;

import com.mongodb.client.MongoCursor;

import t3.utils.connman.Connection;

public class AggregateQuery extends ExecutableQuery {

    private final List<Document> pipeline;

    public AggregateQuery(Connection connection, String database, String collection,
            List<Document> pipeline) {
        super(connection, database, collection);
        this.pipeline = pipeline;
    }

    @Override
    public MongoCursor<Document> execute() {
        // The caller owns the returned cursor and must close it.
        return mongoCollection().aggregate(pipeline).iterator();
    }

    @Override
    public Document toCommand() {
        // The aggregate command needs a cursor field, so an empty one is sent.
        // ExecutableQuery.explain wraps this document as it is.
        return new Document("aggregate", getCollection()).append("pipeline", pipeline).append("cursor", new Document());
    }
}
