#!/usr/bin/env bash
# Turns the AARs that maven-dependency-plugin copied into class path entries and runs Debian's aapt
# to make R (for evmevo.bianque and each AAR's package) and the resource package Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/aar-x
res=() pkgs=()
for aar in $t/aars/all/*.aar; do
  name=$(basename "$aar" .aar) dir=$t/aar-x/$name
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  out=$t/test-classes
  [ -f "$t/aars/main/$name.aar" ] && out=$t/classes
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*'
  if [ -f "$t/aars/main/$name.aar" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  ${extra:+--extra-packages "$extra"} -I $fw -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=evmevo.bianque
P
