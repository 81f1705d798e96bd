#!/usr/bin/env bash
# Builds the app and the web service stand-in, starts the stand-in, runs every test, stops it.
set -euo pipefail
cd "$(dirname "$0")"
stubs/webservice/start.sh --background
trap 'stubs/webservice/start.sh --stop' EXIT
mvn -B test "$@"
