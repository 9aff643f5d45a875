#!/usr/bin/env bash
# Starts the TSDB stand-in (stubs/tsdb) and the TSDB query service against it; Ctrl-C stops both.
# NS_WDIR: the work directory (default target/nswdir); TSDB_DATA: the stand-in's data file
# (default stubs/tsdb/tsdb-data.json). Further arguments go to the service, e.g. --server.port=8081.
set -euo pipefail
cd "$(dirname "$0")"
export NS_WDIR="${NS_WDIR:-$PWD/target/nswdir}"

mvn -B -q package -DskipTests
mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt

rm -f "$NS_WDIR/QueryHead/.port"
java -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" tsdb.TsdbStandIn "${TSDB_DATA:-stubs/tsdb/tsdb-data.json}" &
STAND_IN=$!
trap 'kill $STAND_IN 2>/dev/null' EXIT
# The service reads the port file when it first talks to TSDB; wait until the stand-in wrote it.
for _ in $(seq 100); do [ -s "$NS_WDIR/QueryHead/.port" ] && break; sleep 0.1; done

# Gson, which the request handlers use to log a request that failed to encode, reads
# java.nio.ByteBuffer fields reflectively.
java --add-opens java.base/java.nio=ALL-UNNAMED -jar target/tsdb-query-service-1.0.0-SNAPSHOT.jar "$@"
