#!/usr/bin/env bash
# Prints the home of a JDK of version 21 or later (the game's Java): $JAVA_HOME when it is one,
# else the newest under /usr/lib/jvm.
newer() { "$1/bin/javac" -version 2>&1 | grep -qE 'javac (2[1-9]|[3-9][0-9])'; }
if [ -n "${JAVA_HOME:-}" ] && newer "$JAVA_HOME"; then echo "$JAVA_HOME"; exit 0; fi
for d in $(ls -d /usr/lib/jvm/*/ 2>/dev/null | sort -rV); do
  if newer "${d%/}"; then echo "${d%/}"; exit 0; fi
done
echo "no JDK 21 or later found" >&2
exit 1
