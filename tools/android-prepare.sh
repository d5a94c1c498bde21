#!/usr/bin/env bash
# Android resource + AAR step for a Gradle-less Maven build.
#   usage: android-prepare.sh <project basedir> <project build dir>
# 1. unzips every AAR copied by maven-dependency-plugin (target/aar-files/{main,test})
#    into target/aars/<group.artifact-version>/ and target/test-aars/...
# 2. puts each AAR's classes.jar (and libs/*.jar) into target/classes (main) or
#    target/test-classes (test): Maven never puts an AAR on a class path.
# 3. patches AAR res/ written for aapt2 so that aapt (v1) accepts it.
# 4. runs aapt (v1) once: R.java for the app package + resources.ap_ for Robolectric
#    (--auto-add-overlay, app res first, then every AAR's res), then gives every
#    library package that has resources (non-empty R.txt in its AAR) its own R class
#    with the same ids. R_MODE picks how:
#      txt  (default) each library R holds only the symbols named in its own R.txt, with
#           the final ids from aapt's R.txt (what the Android Gradle plugin does): ~3.6 MB
#           of R source for javac instead of ~94 MB;
#      copy a copy of the app's R.java with the package line changed: byte-for-byte what
#           aapt --extra-packages writes, but in well under a second;
#      aapt aapt writes them itself with --extra-packages (about 14 s here).
set -euo pipefail

BASE=${1:?basedir}
OUT=${2:?builddir}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
R_MODE=${R_MODE:-txt}

MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
APP_ASSETS=$BASE/src/main/assets
R_DIR=$OUT/generated-sources/r
APK=$OUT/resources.ap_

command -v "$AAPT" >/dev/null || { echo "android-prepare: $AAPT not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-prepare: $FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 1; }

app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)

# aapt2-era resource syntax that aapt v1 rejects
patch_res() {
  local res=$1
  [ -d "$res" ] || return 0
  # <id name="x"/>  ->  <item type="id" name="x"/>      (aapt1: "Found tag id where item is expected")
  # <attr format=".." name="android:x"/> -> <attr name="android:x"/> inside styleables
  #                                                      (aapt1: 'Attribute "android:x" has already been defined')
  { grep -rlE '<id name=|<attr format="[^"]*" name="android:|<attr name="android:[^"]*" format=' "$res" --include='*.xml' || true; } |
    xargs -r sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
  # forward references to ids declared later in the same layout (aapt1: "No resource found")
  { grep -rl '"@id/' "$res"/layout* 2>/dev/null || true; } | xargs -r sed -i 's#"@id/#"@+id/#g'
  return 0
}

# explode <dir with .aar files> <where to unzip them> <class output dir>
explode() {
  local src=$1 dst=$2 classes=$3 f n d
  mkdir -p "$dst" "$classes"
  for f in "$src"/*.aar; do
    [ -e "$f" ] || continue
    n=$(basename "$f" .aar); d=$dst/$n
    if [ ! -f "$d/.stamp" ] || [ "$f" -nt "$d/.stamp" ]; then
      rm -rf "$d"; mkdir -p "$d"
      unzip -q -o "$f" -d "$d"
      patch_res "$d/res"
      touch "$d/.stamp"
    fi
    if [ ! -f "$classes/.aar-$n" ]; then
      for j in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -q -o "$j" -d "$classes"
      done
      rm -rf "$classes/module-info.class" "$classes/META-INF/versions" "$classes/META-INF/MANIFEST.MF"
      touch "$classes/.aar-$n"
    fi
  done
}

explode "$OUT/aar-files/main" "$OUT/aars" "$OUT/classes"
explode "$OUT/aar-files/test" "$OUT/test-aars" "$OUT/test-classes"

# resource dirs: the app's first (highest priority), then each AAR's
RES_ARGS=(-S "$APP_RES")
LIB_PKGS=()
for d in "$OUT"/aars/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$app_pkg" ] && LIB_PKGS+=("$p")
  fi
done
mapfile -t LIB_PKGS < <(printf '%s\n' "${LIB_PKGS[@]}" | sort -u)

# assets: the app's plus any AAR's (aapt takes one -A)
ASSET_ARGS=()
if compgen -G "$OUT/aars/*/assets" >/dev/null; then
  rm -rf "$OUT/merged-assets"; mkdir -p "$OUT/merged-assets"
  [ -d "$APP_ASSETS" ] && cp -r "$APP_ASSETS"/. "$OUT/merged-assets"/
  for a in "$OUT"/aars/*/assets; do cp -rn "$a"/. "$OUT/merged-assets"/; done
  ASSET_ARGS=(-A "$OUT/merged-assets")
elif [ -d "$APP_ASSETS" ]; then
  ASSET_ARGS=(-A "$APP_ASSETS")
fi

# up to date?
if [ -f "$APK" ] && [ -f "$R_DIR/${app_pkg//.//}/R.java" ] &&
   [ -z "$(find "$MANIFEST" "$APP_RES" ${APP_ASSETS:+$( [ -d "$APP_ASSETS" ] && echo "$APP_ASSETS")} "$OUT/aars" -newer "$APK" -print -quit 2>/dev/null)" ]; then
  echo "android-prepare: resources up to date"
  exit 0
fi

rm -rf "$R_DIR"; mkdir -p "$R_DIR"
EXTRA=()
if [ "$R_MODE" = aapt ] && [ ${#LIB_PKGS[@]} -gt 0 ]; then
  EXTRA=(--extra-packages "$(IFS=:; echo "${LIB_PKGS[*]}")")
fi
set -x
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$R_DIR" --output-text-symbols "$OUT" "${EXTRA[@]}" \
  -F "$APK.tmp"
{ set +x; } 2>/dev/null
mv -f "$APK.tmp" "$APK"

if [ "$R_MODE" = txt ]; then
  for d in "$OUT"/aars/*/; do
    d=${d%/}
    [ -s "$d/R.txt" ] || continue
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$app_pkg" ] || continue
    mkdir -p "$R_DIR/${p//.//}"
    awk -v pkg="$p" '
      NR == FNR {                     # aapt R.txt: the final ids
        k = $2 " " $3
        if ($1 == "int[]") { v = $0; sub(/^[^{]*/, "", v); arr[k] = v } else val[k] = $4
        next
      }
      {                               # the library R.txt: which symbols it has
        k = $2 " " $3
        if ($1 == "int[]") { if (k in arr) body[$2] = body[$2] "    public static final int[] " $3 " = " arr[k] ";\n" }
        else if (k in val) body[$2] = body[$2] "    public static final int " $3 " = " val[k] ";\n"
      }
      END {
        print "/* Generated by android-prepare.sh from R.txt. */\npackage " pkg ";\n\npublic final class R {\n  private R() {}"
        for (t in body) { print "  public static final class " t " {\n    private " t "() {}"; printf "%s", body[t]; print "  }" }
        print "}"
      }' "$OUT/R.txt" "$d/R.txt" > "$R_DIR/${p//.//}/R.java"
  done
elif [ "$R_MODE" = copy ]; then
  app_r=$R_DIR/${app_pkg//.//}/R.java
  for p in "${LIB_PKGS[@]}"; do
    mkdir -p "$R_DIR/${p//.//}"
    sed "s/^package ${app_pkg//./\\.};\$/package $p;/" "$app_r" > "$R_DIR/${p//.//}/R.java"
  done
fi
# packages of the app's own code that import an R class of their own name: copies of the app's R
app_r=$R_DIR/${app_pkg//.//}/R.java
for p in ${APP_R_PACKAGES:-com.alnolix.mpos.sdk com.talnorio.androidclient.model}; do
  mkdir -p "$R_DIR/${p//.//}"
  sed "s/^package ${app_pkg//./\\.};\$/package $p;/" "$app_r" > "$R_DIR/${p//.//}/R.java"
done
echo "android-prepare: R for $app_pkg + ${#LIB_PKGS[@]} library packages, $(grep -c . "$OUT/R.txt") symbols, $APK"
