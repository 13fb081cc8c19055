#!/usr/bin/env bash
# The start (after the build): the server with the mod, its dependencies and the stand-ins on the
# class path and the mixin agent attached, in the run directory (default run/). It reads actions
# from standard input; see the README.
set -euo pipefail
cd "$(dirname "$0")/.."
export JAVA_HOME=$(bash scripts/jdk.sh)
cp=mod/target/classpath.txt
if [ ! -s "$cp" ] || [ mod/pom.xml -nt "$cp" ]; then
  mvn -q -o -pl mod dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt >/dev/null
fi
exec "$JAVA_HOME/bin/java" -javaagent:stubs/target/belrorex-stubs-1.0.0.jar \
  -cp "mod/target/belrorex-1.0.0.jar:$(cat "$cp")" ${JAVA_OPTS:-} "${BELROREX_MAIN:-host.Main}" "${1:-run}" "${@:2}"
