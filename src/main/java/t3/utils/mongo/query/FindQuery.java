/*
 * Runs a find with an optional projection, sort, skip and limit, and builds the matching find
 * command for explain. Both paths apply the same options, so an explained plan describes what
 * execute would run.
 */
package t3.utils.mongo.query;

import org.bson.Document;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCursor;

import t3.utils.connman.Connection;

/**
 * A find: the filter is never null; projection, sort, skip and limit are null when not given.
 */
public class FindQuery extends ExecutableQuery {

    private final Document filter;
    private final Document projection;
    private final Document sort;
    private final Integer skip;
    private final Integer limit;

    public FindQuery(Connection connection, String database, String collection, Document filter,
            Document projection, Document sort, Integer skip, Integer limit) {
        super(connection, database, collection);
        this.filter = filter;
        this.projection = projection;
        this.sort = sort;
        this.skip = skip;
        this.limit = limit;
    }

    @Override
    public MongoCursor<Document> execute() {
        // The driver treats a null projection or sort as none, so these are passed straight on.
        // skip and limit need a null check because they unbox to int.
        FindIterable<Document> find = mongoCollection().find(filter).projection(projection).sort(sort);
        if (skip != null) {
            find.skip(skip);
        }
        if (limit != null) {
            find.limit(limit);
        }
        return find.iterator();
    }

    @Override
    public Document toCommand() {
        // Options left null are left out of the command rather than sent as null fields.
        Document command = new Document("find", getCollection()).append("filter", filter);
        if (projection != null) {
            command.append("projection", projection);
        }
        if (sort != null) {
            command.append("sort", sort);
        }
        if (skip != null) {
            // LIMIT 10 OFFSET 20 gives skip: 20 and limit: 10 here, the same values execute
            // applies.
            command.append("skip", skip);
        }
        if (limit != null) {
            command.append("limit", limit);
        }
        return command;
    }
}
