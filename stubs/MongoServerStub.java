/*
 * STAND-IN for the MongoDB server of the DOCUMENT_DATABASE data source, which has no package here:
 * the in-memory mongo-java-server (de.bwaldvogel, Maven Central) speaking the MongoDB wire
 * protocol on 127.0.0.1. Its data is lost when it stops.
 *
 * Run from the project root after `mvn compile`:
 *   java -cp "$(cat target/classpath.txt)" stubs/MongoServerStub.java [port, 27017]
 */

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoServerStub {

    public static void main(String[] args) throws InterruptedException {
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 27017);
        Runtime.getRuntime().addShutdownHook(new Thread(server::shutdown));
        System.out.println("MongoDB stand-in listening on " + server.getLocalAddress());
        Thread.currentThread().join();
    }
}
