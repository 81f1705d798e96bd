#!/bin/sh
# Stand-in for the app's SOAP web service: builds the jar if it is missing, then runs it in the foreground.
set -e
cd "$(dirname "$0")"
if [ ! -f target/webservice-stub.jar ]; then
    mvn -B -q -f pom.xml package
fi
exec java -jar target/webservice-stub.jar
