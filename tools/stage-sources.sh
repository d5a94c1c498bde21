#!/usr/bin/env bash
# Stages the sources that are in the build: src/main/java less the files listed in the
# excluded list (one path under src/main/java a line; '#' starts a comment), plus the
# stand-ins in stubs/src that compile with the app.
#   usage: stage-sources.sh <project basedir> <project build dir> <excluded list>
set -euo pipefail
BASE=${1:?basedir}
OUT=${2:?builddir}
LIST=${3:-$BASE/build-excluded.txt}
DST=$OUT/staged-src
# classes compiled from the app's sources earlier: a file taken out of the build must not
# leave its classes behind (the AAR classes share target/classes, so remove only ours)
CLS=$OUT/classes
if [ -d "$CLS" ]; then
  [ -d "$OUT/kotlin-classes" ] && (cd "$OUT/kotlin-classes" && find . -type f -name '*.class') | (cd "$CLS" && xargs -r rm -f --)
  rm -rf "$OUT/kotlin-classes"
  for src in "$BASE/src/main/java" "$BASE/stubs/src"; do
    [ -d "$src" ] || continue
    (cd "$src" && find . -name '*.java') | sed 's/\.java$//' | while read -r c; do rm -f "$CLS/$c.class" "$CLS/$c"\$*.class; done
  done
fi
rm -rf "$DST"; mkdir -p "$DST"
cp -a "$BASE/src/main/java/." "$DST/"
[ -d "$BASE/stubs/src" ] && cp -a "$BASE/stubs/src/." "$DST/"
# build-pending.txt: files written since the first commit that do not compile yet
for l in "$LIST" "$BASE/build-pending.txt"; do
  [ -f "$l" ] || continue
  (cd "$DST" && sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' "$l" | xargs -r -d '\n' rm -f --)
done
echo "stage-sources: $(find "$DST" -name '*.java' | wc -l) Java, $(find "$DST" -name '*.kt' | wc -l) Kotlin files staged"
