#!/usr/bin/env bash
# Starts the app under Robolectric (the host) against the radio host's stand-in in stubs/:
# prints the texts of the main screen and saves target/main-screen.png.
set -euo pipefail
cd "$(dirname "$0")"
port=${RADIO_HOST_PORT:-8089}
python3 stubs/radio_host.py "$port" &
stub=$!
trap 'kill $stub' EXIT
sleep 1
mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
    -Dapp.jvm.args="-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=$port" | grep -E '^(SCREEN|Saved)|ERROR'
