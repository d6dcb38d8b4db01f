#!/usr/bin/env bash
# Android resource step for a Gradle-less Maven build (called by exec-maven-plugin in generate-sources).
#  - unpacks every AAR listed by maven-dependency-plugin:build-classpath (target/aar/{main,all}.txt)
#  - copies the AARs' classes.jar (+ libs/*.jar) into target/classes (main scope) or
#    target/test-classes (test-only scope), since Maven never puts an .aar on a classpath
#  - copies the AARs' res/ folders, fixing what Debian's aapt1 (framework API 29) cannot read
#  - runs aapt1: R.java for the app package and a resources apk (+ R.txt -> library R classes)
#  - writes com/android/tools/test_config.properties for Robolectric
#  - AARs named in LATE_AARS (comma-separated artifactIds, e.g. conscrypt-android) have a JVM twin
#    on the test classpath (Robolectric's conscrypt-openjdk-uber): their classes are also kept in
#    target/aar/late-classes, and "android-res.sh --strip-late BUILDDIR" (process-classes) deletes
#    them from target/classes again, so tests see the JVM jar first and these classes last
#    (surefire additionalClasspathElements).
# Usage: android-res.sh BASEDIR BUILDDIR APP_PACKAGE MIN_SDK TARGET_SDK [LATE_AARS]
#        android-res.sh --strip-late BUILDDIR
set -euo pipefail
if [ "$1" = --strip-late ]; then
  OUT=$2
  if [ -f "$OUT/aar/late.lst" ]; then
    (cd "$OUT/classes" && xargs -r -d '\n' rm -f < "$OUT/aar/late.lst")
  fi
  exit 0
fi
BASE=$1 OUT=$2 PKG=$3 MIN_SDK=$4 TARGET_SDK=$5 LATE=${6:-}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# --- tools (Debian packages: aapt, android-framework-res, unzip, python3) ---
need=()
command -v aapt >/dev/null || need+=(aapt)
[ -f "$FRAMEWORK" ] || need+=(android-framework-res)
command -v unzip >/dev/null || need+=(unzip)
command -v python3 >/dev/null || need+=(python3)
if [ ${#need[@]} -gt 0 ]; then
  echo "android-res: installing ${need[*]} with apt-get" >&2
  SUDO=; [ "$(id -u)" = 0 ] || SUDO=sudo
  $SUDO apt-get update -qq >/dev/null
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -qq "${need[@]}" >/dev/null
fi

AAR=$OUT/aar
rm -rf "$AAR/x" "$AAR/res" "$AAR/res-compat" "$AAR/libs-r.txt" "$OUT/generated-sources/r" "$AAR/late-classes" "$AAR/late.lst"
mkdir -p "$AAR/x" "$AAR/res" "$AAR/late-classes" "$OUT/classes" "$OUT/test-classes/com/android/tools" "$OUT/generated-sources/r"

tr ':' '\n' < "$AAR/main.txt" | sed '/^$/d' > "$AAR/main.lst"
tr ':' '\n' < "$AAR/all.txt"  | sed '/^$/d' > "$AAR/all.lst"

res_args=()
while read -r aar || [ -n "$aar" ]; do
  name=$(basename "$aar" .aar)
  d=$AAR/x/$name
  unzip -q -o "$aar" -d "$d"
  if grep -qxF "$aar" "$AAR/main.lst"; then dest=$OUT/classes; main=1; else dest=$OUT/test-classes; main=0; fi
  artifact=$(basename "$(dirname "$(dirname "$aar")")")
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -q -o "$j" -d "$dest"
    if [[ ",$LATE," == *",$artifact,"* ]]; then
      unzip -q -o "$j" -d "$AAR/late-classes"
      unzip -Z1 "$j" | grep -v '/$' >> "$AAR/late.lst"
    fi
  done
  rm -rf "$dest/META-INF/MANIFEST.MF" "$dest/META-INF/versions" "$dest/module-info.class"
  [ $main = 1 ] || continue
  if [ -s "$d/R.txt" ]; then   # library code reads its own R class: remember package + R.txt
    echo "$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1) $d/R.txt" >> "$AAR/libs-r.txt"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$AAR/res/$name"
    res_args+=(-S "$AAR/res/$name")
  fi
done < "$AAR/all.lst"

# fix AAR resources that aapt1 + API-29 framework-res cannot compile
python3 "$BASE/build/aapt1-compat.py" "$FRAMEWORK" "$AAR/res" "$AAR/res-compat"
[ -d "$AAR/res-compat" ] && res_args+=(-S "$AAR/res-compat")

aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${res_args[@]}" \
  -I "$FRAMEWORK" \
  --min-sdk-version "$MIN_SDK" --target-sdk-version "$TARGET_SDK" \
  -J "$OUT/generated-sources/r" \
  --output-text-symbols "$AAR" \
  -F "$OUT/resources.ap_"

# R classes of the library packages (only their own symbols, with the app's ids)
python3 "$BASE/build/gen-r.py" "$AAR/R.txt" "$AAR/libs-r.txt" "$OUT/generated-sources/r"

cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$PKG
EOF
echo "android-res: $(wc -l < "$AAR/all.lst") AARs, apk $(stat -c %s "$OUT/resources.ap_") bytes" >&2
