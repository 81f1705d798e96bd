#!/usr/bin/env bash
# Starts the app as its host does, under Robolectric: the stand-in web service, then the
# Application and the launcher activity the manifest names; saves the screen as a PNG.
set -euo pipefail
cd "$(dirname "$0")"
stubs/webservice/start.sh --background
trap 'stubs/webservice/start.sh --stop' EXIT
mvn -B -q test -Dtest=LauncherTest -Dsurefire.failIfNoSpecifiedTests=false
echo "screen saved: $(pwd)/target/screens/launcher.png"
