#!/usr/bin/env bash
# Starts the app: the stand-in news server as its own process, then the launcher on Robolectric
# (StartApp), which prints the main screen's texts and saves target/start.png.
# Usage: bash build/start.sh [port]
set -euo pipefail
cd "$(dirname "$0")/.."
port=${1:-8080}
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test \
  -Dmdep.outputFile=target/test.classpath
java -cp target/test-classes newsstub.NewsServer "$port" &
server=$!
trap 'kill $server' EXIT
for _ in $(seq 100); do (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && break; sleep 0.1; done
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/test-classes:target/classes:$(cat target/test.classpath)" air.ru.sportbox.sportboxmobile.StartApp
