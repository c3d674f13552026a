#!/bin/sh
# Starts the example host: the game's activity under Robolectric with the stand-in backend on loopback
# (port HOST_BACKEND_PORT, default 8765). Console lines are read from standard input; see README.
set -e
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/host.cp -Dmdep.includeScope=test >&2
exec java --add-opens java.base/java.io=ALL-UNNAMED -Dhost.console=true -Drobolectric.usePreinstrumentedJars=false -Dhost.backend.port="${HOST_BACKEND_PORT:-8765}" \
    -cp "target/test-classes:target/classes:target/aar-classes:$(cat target/host.cp)" com.obterex.host.HostConsole
