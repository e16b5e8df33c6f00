#!/bin/bash
# Build step run by Maven (generate-sources): puts the classes of the unpacked AARs into the
# build output, runs Debian's aapt over the app's and the AARs' resources (R for all of them,
# one set of ids) and writes the test config through which Robolectric finds the resource apk.
set -euo pipefail
out="$(cd "$1" && pwd)"
root="$(cd "$(dirname "$0")/.." && pwd)"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/robolectric/com/android/tools"
res_args=()
packages=()
for aar in $(find "$out/aar" -name '*.aar' | sort); do
  dir="${aar%.aar}"
  [ "$dir" -nt "$aar" ] || { rm -rf "$dir"; unzip -qo "$aar" -d "$dir"; }
  manifest="$dir/AndroidManifest.xml"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)")
  fi
done
extra="$(IFS=:; echo "${packages[*]}")"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  -A "$root/src/main/assets" -I "$framework" \
  -J "$out/generated-sources/r" --extra-packages "$extra" \
  -F "$out/robolectric/resources.ap_"
cat > "$out/robolectric/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/robolectric/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.obvovan.diagnosis.gt
PROPS
