#!/bin/sh
# Unpacks each AAR's classes onto the class path, then lets Debian's aapt make R and the
# packaged resources from the app's res/ and the AARs' res/ folders.
# Usage: aapt.sh <target dir> <R package> <extra R packages, colon-separated>
set -e
target=$1; rpackage=$2; extra=$3
mkdir -p "$target/classes" "$target/aar-unpacked" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=""
for aar in "$target"/aar/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$target/aar-unpacked/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
  fi
  [ -d "$dir/res" ] && res_args="$res_args -S $dir/res"
done
# Test-scope AARs (androidx.test's monitor, which Robolectric brings) go on the test class path.
for aar in "$target"/aar-test/*.aar; do
  [ -e "$aar" ] || continue
  [ -e "$target/aar/$(basename "$aar")" ] && continue
  dir="$target/aar-unpacked-test/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/test-classes" -x 'META-INF/*'
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$extra" --custom-package "$rpackage" \
  -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res $res_args \
  $( [ -d src/main/assets ] && echo "-A src/main/assets" ) -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
base=$(pwd)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=$rpackage
PROPS
