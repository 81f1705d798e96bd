#!/usr/bin/env bash
# Builds the web service stand-in and starts it, runs every test against it (extra arguments go to
# Maven), then stops it.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -f stubs/webservice/pom.xml package
mkdir -p target
java -jar stubs/webservice/target/webservice-stub.jar > target/webservice.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
for _ in $(seq 1 100); do
    grep -q "listening" target/webservice.log && break
    kill -0 $server 2>/dev/null || { cat target/webservice.log; exit 1; }
    sleep 0.2
done
mvn -B test "$@"
