#!/usr/bin/env bash
# Starts the app under Robolectric with the stand-in app server; reads SERVICE ACTION JSON-ARGS lines
# from standard input (see README.md).
set -euo pipefail
cd "$(dirname "$0")"
mvn -q process-test-classes dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2
exec java -Drobolectric.usePreinstrumentedJars=false \
    -cp "target/test-classes:target/classes:target/aar/monitor/classes.jar:$(cat target/classpath.txt)" \
    com.daltator.kbmapp.doctor.AppHost
