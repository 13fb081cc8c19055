#!/usr/bin/env bash
# The client start (after the build): the server as scripts/start.sh starts it, plus one local player
# (default "player") whose client runs the mods' client entrypoints in this process, with the client
# mixins applied. It reads actions from standard input; see the README.
set -euo pipefail
cd "$(dirname "$0")/.."
export JAVA_HOME=$(bash scripts/jdk.sh)
cp=mod/target/classpath.txt
if [ ! -s "$cp" ] || [ mod/pom.xml -nt "$cp" ]; then
  mvn -q -o -pl mod dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt >/dev/null
fi
exec "$JAVA_HOME/bin/java" -Dbelrorex.side=client -javaagent:stubs/target/belrorex-stubs-1.0.0.jar \
  -cp "mod/target/belrorex-1.0.0.jar:$(cat "$cp")" ${JAVA_OPTS:-} host.ClientMain "${1:-run}" "${2:-player}"
