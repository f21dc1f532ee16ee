#!/usr/bin/env bash
# Build step for AARs, run by Maven in generate-sources (Maven puts no AAR on a class path):
# puts each AAR's classes in the main output (androidx.test's in the test output), then makes the R
# classes and the resource package with Debian's aapt from src/main/res and the AARs' resources, and
# tells Robolectric where they are.
set -euo pipefail
build=$1
root=$(cd "$(dirname "$0")" && pwd)
gen=$build/generated-sources/r
mkdir -p "$build/classes/com/android/tools" "$build/test-classes" "$gen"
unpack() { # aar file, classes dir
  local dir=${1%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  return 0
}
for aar in "$build"/test-aars/*.aar; do unpack "$aar" "$build/test-classes"; done
res_args=()
packages=()
for aar in "$build"/aars/*.aar; do
  unpack "$aar" "$build/classes"
  dir=${aar%.aar}
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt (v1) reads <item type="id"> only, and the Android 10 framework it links against has no
    # android:lStar (core 1.7+ reads it as well as its own lStar; R gets the field back below).
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' -e '/name="android:lStar"/d' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  -A "$root/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" --extra-packages "$extra" -F "$build/resources.ap_"
core_r=$gen/androidx/core/R.java
if [ -f "$core_r" ] && ! grep -q ColorStateListItem_android_lStar "$core_r"; then
  sed -i -E 's#^(.*)(ColorStateListItem_lStar)( = [0-9]+;)#&\n\1ColorStateListItem_android_lStar\3#' "$core_r"
fi
cat > "$build/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$build/resources.ap_
android_custom_package=com.obroria.vpn
PROPS
