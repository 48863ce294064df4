// Stands in for a MongoDB server: mongo-java-server's in-memory backend, plus the explain command
// it lacks, preloaded from JSON-lines files. Not the real server; for trying the program and tests.
package t3.stubs;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;
import io.netty.channel.Channel;

/**
 * Arguments: {@code [port] [db.collection=file.jsonl ...]}; the port defaults to 27017.
 */
public class MongoStandIn extends MemoryBackend {

    @Override
    public Document handleCommand(Channel channel, String databaseName, String command, Document query) {
        if ("explain".equalsIgnoreCase(command)) {
            // The stub ignores the command's verbosity field and always answers with queryPlanner
            // output only. A real MongoDB server defaults to allPlansExecution and adds
            // executionStats.
            return explain(databaseName, (Document) query.get("explain"));
        }
        return super.handleCommand(channel, databaseName, command, query);
    }

    /**
     * A queryPlanner answer whose winning plan follows the explained find or aggregate command.
     */
    static Document explain(String databaseName, Document explained) {
        boolean aggregate = explained.containsKey("aggregate");
        String collection = String.valueOf(explained.get(aggregate ? "aggregate" : "find"));
        List<?> pipeline = aggregate ? (List<?>) explained.get("pipeline") : List.of();
        Object filter = explained.get("filter");
        if (aggregate && !pipeline.isEmpty() && ((Document) pipeline.get(0)).containsKey("$match")) {
            filter = ((Document) pipeline.get(0)).get("$match");
        }
        Document filterDocument = filter == null ? new Document() : (Document) filter;
        // The winning plan is always a COLLSCAN and there are never rejected plans, whatever
        // indexes exist. A real server reports index scans where an index applies.
        Document plan = new Document("stage", "COLLSCAN").append("filter", filterDocument).append("direction", "forward");
        plan = wrap(plan, "SORT", "sortPattern", explained.get("sort"));
        plan = wrap(plan, "SKIP", "skipAmount", explained.get("skip"));
        plan = wrap(plan, "LIMIT", "limitAmount", explained.get("limit"));
        plan = wrap(plan, "PROJECTION", "transformBy", explained.get("projection"));
        Document planner = new Document("plannerVersion", 1)
                .append("namespace", databaseName + "." + collection)
                .append("parsedQuery", filterDocument)
                .append("winningPlan", plan)
                .append("rejectedPlans", List.of());
        Document answer = new Document("queryPlanner", planner);
        if (aggregate) {
            List<Object> stages = new ArrayList<>();
            stages.add(new Document("$cursor", new Document("queryPlanner", planner)));
            stages.addAll(pipeline);
            answer = new Document("stages", stages);
        }
        return answer.append("ok", 1.0);
    }

    private static Document wrap(Document input, String stage, String key, Object value) {
        if (value == null || value instanceof Document && ((Document) value).isEmpty()) {
            return input;
        }
        return new Document("stage", stage).append(key, value).append("inputStage", input);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 && args[0].matches("\\d+") ? Integer.parseInt(args[0]) : 27017;
        MongoServer server = new MongoServer(new MongoStandIn());
        server.bind("127.0.0.1", port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::shutdownNow));
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + port)) {
            for (String arg : args) {
                int equals = arg.indexOf('=');
                if (equals < 0) {
                    continue;
                }
                String namespace = arg.substring(0, equals);
                int dot = namespace.indexOf('.');
                List<org.bson.Document> documents = Files.readAllLines(Path.of(arg.substring(equals + 1))).stream()
                        .filter(line -> !line.isBlank())
                        .map(org.bson.Document::parse)
                        .collect(Collectors.toList());
                client.getDatabase(namespace.substring(0, dot)).getCollection(namespace.substring(dot + 1))
                        .insertMany(documents);
                System.out.println("Loaded " + documents.size() + " documents into " + namespace);
            }
        }
        System.out.println("MongoDB stand-in listening on mongodb://127.0.0.1:" + port);
        Thread.currentThread().join();
    }
}
