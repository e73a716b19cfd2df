#!/bin/bash
# Joins the AARs that Maven resolved into the build (Maven puts none on a class path):
# unzips each AAR, puts its classes on the main (or test) class path, runs Debian's aapt
# over the app's and the AARs' resources to make R and the resource package that Robolectric
# reads, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p $T/aar-x $T/classes $T/aar-test-classes $T/generated-sources/r $T/test-classes/com/android/tools $T/assets

unpack() { # $1 = folder of AARs in repository layout, $2 = where their classes go
  find "$1" -name '*.aar' 2>/dev/null | sort | while read -r aar; do
    rel=${aar#$1/}; name=$(echo "${rel%.aar}" | tr '/' '_')
    dir=$T/aar-x/$name
    if [ ! -f "$dir/.done" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -qo "$aar" -d "$dir" 'classes.jar' 'libs/*.jar' 'res/*' 'assets/*' 'AndroidManifest.xml' 2>/dev/null || true
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || true
      done
      touch "$dir/.done"
    fi
    echo "$dir"
  done
}
MAIN=$(unpack $T/aar/main $T/classes)
unpack $T/aar/test $T/aar-test-classes > /dev/null

RES=(-S src/main/res)
PKGS=()
for dir in $MAIN; do
  # androidx's resources repeat the support library's (the AndroidX classes only serve Maps).
  case "$dir" in */androidx_*) continue;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES+=(-S "$dir/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." $T/assets/
done
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${RES[@]}" -A $T/assets --extra-packages "$EXTRA" \
  -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(realpath $T)/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.fentazo.auctions.bidalotcoinauction
PROPS
