#!/usr/bin/env bash
# Starts the app as its host does, under Robolectric, against the web service stand-in: the
# Application and the launcher activity the manifest names. Saves the screen as a PNG.
set -euo pipefail
cd "$(dirname "$0")"
./run-tests.sh -q -Dtest=LauncherTest
echo "screen saved: $(pwd)/target/screens/launcher.png"
