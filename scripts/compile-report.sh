#!/bin/bash
# Developer tool: compiles everything that the pending list lets in and prints each file's errors,
# without stopping at the first failing compiler (Kotlin failing still lets javac report).
# usage: scripts/compile-report.sh BUILD_DIR [PENDING_LIST]   (report in BUILD_DIR/report.txt)
set -uo pipefail
BASEDIR=$(cd "$(dirname "$0")/.." && pwd)
B=$(realpath -m "${1:?build dir}"); P=$(realpath -m "${2:-$BASEDIR/exclude-sources.txt}")
mkdir -p "$B"
rm -rf "$B/classes"   # no class files of an earlier run: each run compiles from its list alone
cd "$BASEDIR"
mvn -B -q compile -Dbuild.dir="$B" -Dpending.list="$P" > "$B/mvn.log" 2>&1
rc=$?
grep -E '^(.\[0m)*\[ERROR\] (/|e: |file://)|^e: ' "$B/mvn.log" > "$B/errors.txt"
if [ $rc -ne 0 ] && grep -q 'kotlin-maven-plugin' "$B/mvn.log"; then
  # Kotlin failed: run javac by hand so Java files are reported too
  [ -f "$B/cp.txt" ] || mvn -B -q dependency:build-classpath -Dbuild.dir="$B" -Dmdep.outputFile="$B/cp.txt" >/dev/null
  find "$B/included-src" "$B/generated-sources" "$BASEDIR/stubs/java" -name '*.java' > "$B/javafiles.txt"
  rm -rf "$B/javac-out"; mkdir -p "$B/javac-out"
  javac -nowarn -proc:none -Xmaxerrs 100000 -encoding UTF-8 -d "$B/javac-out" \
    -cp "$B/classes:$(cat "$B/cp.txt")" @"$B/javafiles.txt" 2> "$B/javac.log" | true
  grep -E '^/.*\.java:[0-9]+: error' "$B/javac.log" >> "$B/errors.txt"
fi
# one line a file: count, path relative to src/main/java (or stubs/, generated)
sed -E -e 's#^.*\[ERROR\] ##' -e 's#^e: ##' -e 's#^file://##' -e 's#^(/[^:]+\.(java|kt))[:\[].*#\1#' "$B/errors.txt" \
  | grep -E '\.(java|kt)$' | sed -e "s#^$B/included-src/##" | sort | uniq -c | sort -rn > "$B/report.txt"
echo "mvn rc=$rc; files with errors: $(wc -l < "$B/report.txt"); details: $B/errors.txt, $B/javac.log, $B/mvn.log"
