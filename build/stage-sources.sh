#!/usr/bin/env bash
# Lays target/src-build: a tree of links to src/main/java, less the sources that are not in the
# build yet (the pom's <app.pendingSources>, one path under src/main/java a line; that list only
# shrinks). Kotlin and javac both compile from the staged tree.
# Usage: stage-sources.sh BASEDIR BUILDDIR "PENDING"
set -euo pipefail
BASE=$1 OUT=$2 PENDING=${3:-}
rm -rf "$OUT/src-build"
mkdir -p "$OUT/src-build"
cd "$BASE/src/main/java"
# Maven reads "$$" in the pom as "$": names are compared with "$$" folded to "$"
find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||' | sort > "$OUT/src-all.lst"
printf '%s\n' "$PENDING" | sed 's/^[[:space:]]*//;s/[[:space:]]*$//;/^$/d;s/\$\$/$/g' | sort -u > "$OUT/src-pending.lst"
while read -r f || [ -n "$f" ]; do
  grep -qxF "${f//\$\$/\$}" "$OUT/src-pending.lst" && continue
  mkdir -p "$OUT/src-build/$(dirname "$f")"
  ln -s "$BASE/src/main/java/$f" "$OUT/src-build/$f"
done < "$OUT/src-all.lst"
echo "stage-sources: $(find "$OUT/src-build" -type l | wc -l) in the build, $(wc -l < "$OUT/src-pending.lst") pending" >&2
