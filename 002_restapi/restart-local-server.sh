#!/bin/sh
# The passthrough's restart_command: starts the local REST server (005_local, port 8082) again
# in the background, as the README starts it, and returns at once.
cd "$(dirname "$0")/.." || exit 1
nohup mvn -q -pl 005_local exec:java -Dcom.elmelix.cyflex.rest_api.CyflexRestResourceTesting=true > local-server.log 2>&1 &
