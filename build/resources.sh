#!/usr/bin/env bash
# Run by Maven (generate-sources). Unpacks the AARs that maven-dependency-plugin copied into
# target/aars (compile scope) and target/aars-test (test scope), then runs Debian's aapt once to
# make R.java for the app and for each library that reads its own R, and the resource package
# (target/resources.ap_) that Robolectric's default resource mode reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/aar" "$T/tmp" "$T/generated-sources/r"

unpack_classes() { # aar dir, destination; unzip's 11 is a jar that holds nothing but META-INF
  for jar in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -q -o "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]
  done
}

RES=()
PACKAGES=()
for aar in "$T"/aars/*.aar; do
  dir="$T/aar/$(basename "$aar" .aar)"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  unpack_classes "$dir" "$T/classes"
  [ -d "$dir/res" ] && RES+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
for aar in "$T"/aars-test/*.aar; do
  name=$(basename "$aar")
  [ -f "$T/aars/$name" ] && continue
  dir="$T/aar/test-$(basename "$aar" .aar)"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  unpack_classes "$dir" "$T/test-classes"
done

ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
EXTRA=()
[ ${#PACKAGES[@]} -gt 0 ] && EXTRA=(--extra-packages "$(IFS=:; echo "${PACKAGES[*]}")")

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" "${EXTRA[@]}" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

# how Robolectric finds the app's manifest and resources
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.cyrinix.photocrackerpro
EOF
