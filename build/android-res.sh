#!/usr/bin/env bash
# Unpacks the AAR dependencies Maven copied to target/aars/<scope> (classes onto the class path,
# res/ patched for Debian's aapt v1), links the app's and the libraries' resources with aapt into
# target/resources.ap_ and R.java files, and tells Robolectric where they are.
# Usage: android-res.sh main|test FRAMEWORK_APK   (run from the project root by Maven)
set -euo pipefail
scope=$1 framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
t=$root/target
classes=$t/classes
[ "$scope" = test ] && classes=$t/test-classes
mkdir -p "$classes" "$t/aar"

for aar in "$t/aars/$scope"/*.aar; do
  [ -e "$aar" ] || continue
  dir=$t/aar/$(basename "$aar" .aar)
  if [ ! -e "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's/<id name=/<item type="id" name=/g' \
        -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
      find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's/"@id\//"@+id\//g' {} +
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$classes"
    done
    touch "$dir/.done"
  fi
done

if [ "$scope" = main ]; then
  args=(-S "$root/src/main/res")
  packages=()
  for aar in "$t/aars/main"/*.aar; do
    dir=$t/aar/$(basename "$aar" .aar)
    [ -d "$dir/res" ] && args+=(-S "$dir/res")
    pkg=$(python3 -c 'import re,sys; t=re.sub(r"<!--.*?-->", "", open(sys.argv[1]).read(), flags=re.S); print(re.search(r"package=\"([^\"]+)\"", t).group(1))' "$dir/AndroidManifest.xml")
    packages+=("$pkg")
  done
  mkdir -p "$t/generated-sources/r"
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$root/src/main/AndroidManifest.xml" -I "$framework" "${args[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
else
  mkdir -p "$classes/com/android/tools"
  cat > "$classes/com/android/tools/test_config.properties" <<CONFIG
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.qualetor.fileshredder
CONFIG
fi
