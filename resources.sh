#!/bin/bash
# Run by Maven (initialize): unpacks the AARs that copy-dependencies put in target/aar, puts their
# classes on the class path and builds R and the resource table with Debian's aapt, which reads AAR
# resources only after the fix-ups below. Robolectric finds the table through test_config.properties.
set -e
cd target
rm -rf classes test-classes aar-x generated-sources/r
mkdir -p aar-x classes test-classes/com/android/tools generated-sources/r
res= pkgs=
for a in aar/*.aar; do
  d=aar-x/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  to=classes; case $a in *monitor*|*espresso*) to=test-classes;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $to; done
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      's/<id name=/<item type="id" name=/g; s/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +
    res="$res -S $d/res"
  fi
  pkgs="$pkgs:$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M ../src/main/AndroidManifest.xml \
  -S ../src/main/res $res -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r \
  --extra-packages "${pkgs#:}" -F app.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/../src/main/AndroidManifest.xml" "$PWD/app.ap_" android.gpswox.com.gpswoxclientv3 \
  > test-classes/com/android/tools/test_config.properties
