#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the served AARs (classes into the output directory,
# androidx.test monitor's jar for Surefire) and makes R and the resources apk with Debian's aapt from the
# app's resources, the stand-in resources and the AARs' resources.
set -euo pipefail
base=$(cd "$(dirname "$0")" && pwd)
out=${1:-$base/target}
mkdir -p "$out/classes" "$out/aar-jars" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res_args=() packages=com.sina.lib.common
for aar in "$out"/aar/*.aar; do
  name=$(basename "$aar" .aar) dir=$out/aar-res/$(basename "$aar" .aar)
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  if [[ $name == monitor-* ]]; then cp "$dir/classes.jar" "$out/aar-jars/$name.jar"; continue; fi
  # com.dd.CircularProgressButton is replaced by its stand-in (stubs/com/dd)
  unzip -q -o "$dir/classes.jar" -d "$out/classes" -x 'META-INF/*' 'com/dd/CircularProgressButton*' >/dev/null
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" -S "$base/stubs/res" "${res_args[@]}" -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.sina.mail.list
PROPS
