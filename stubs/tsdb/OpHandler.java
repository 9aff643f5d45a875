// Stand-in for the TSDB server (stubs/tsdb): one request type of the TSDB protocol.
package tsdb;

/**
 * Answers one request type. The request's 32-byte header is already read; the handler reads the
 * rest as the service's request handler wrote it and writes its reply into a Reply started with
 * the request's opcode. Throwing TsdbError sends the error reply (opcode 999) instead.
 */
public interface OpHandler {
	void handle(Request req, Reply reply) throws TsdbError;
}
