#!/usr/bin/env bash
# The client start (after the build): the server as scripts/start.sh starts it, plus one local player
# (default "player") whose client runs the mods' client entrypoints in this process, with the client
# mixins applied. It reads actions from standard input; see the README.
cd "$(dirname "$0")/.."
BELROREX_MAIN=host.ClientMain JAVA_OPTS="-Dbelrorex.side=client ${JAVA_OPTS:-}" exec bash scripts/start.sh "${1:-run}" "${2:-player}"
