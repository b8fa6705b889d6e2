#!/bin/bash
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied to target/aars,
# puts their classes where kotlinc, javac and surefire see them (target/classes), makes R with aapt
# and writes the test config that Robolectric's binary resources read.
set -e
cd "$(dirname "$0")" && root=$PWD && cd target
res=() pkgs=()
for aar in aars/*.aar; do
  dir=aar/$(basename "$aar" .aar)
  mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d classes; done
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  [ -s "$dir/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M "$root/src/main/AndroidManifest.xml" -A "$root/src/main/assets" -S "$root/src/main/res" "${res[@]}" \
  -J generated-sources/r --custom-package com.bralevio.v2.rc --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/target/resources.ap_
android_custom_package=com.bralevio.v2.rc
PROPS
