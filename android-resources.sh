#!/usr/bin/env bash
# Build step run by pom.xml (initialize phase): puts the AARs' classes into target/classes (Maven
# puts no AAR on a class path, but the output folder is on every one), runs
# Debian's aapt over the app's and the AARs' resources (R classes + resource package), and writes
# Robolectric's test_config.properties. Usage: android-resources.sh <framework-res.apk>
set -euo pipefail
framework=$1
cd "$(dirname "$0")"
t=target
rm -rf $t/aar-res $t/generated-sources/r
mkdir -p $t/classes $t/aar-res $t/generated-sources/r $t/test-classes/com/android/tools
packages=()
res_args=()
for file in $t/aars/*.aar; do
  name=$(basename "$file" .aar)
  aar=$t/aars/$name
  rm -rf "$aar" && unzip -qo "$file" classes.jar 'res/*' AndroidManifest.xml -d "$aar" >/dev/null 2>&1 || true
  if [ -s "$aar/classes.jar" ]; then (cd $t/classes && unzip -qo "../aars/$name/classes.jar" ); fi
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    cp -r "$aar/res" "$t/aar-res/$name"
    # aapt v1 reads neither <id name=".."/> nor the lStar attribute that API 29's framework lacks.
    find "$t/aar-res/$name" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d' {} +
    res_args+=(-S "$t/aar-res/$name")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework" -J $t/generated-sources/r -F $t/supervisor.ap_ --extra-packages "$extra"
# The committed R.java keeps the app's ids (pinned in res/values/public.xml).
rm -f $t/generated-sources/r/com/dorrero/supervisor/R.java
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/supervisor.ap_
android_custom_package=com.dorrero.supervisor
PROPS
