#!/usr/bin/env bash
# Resource step of the Maven build: compiles the app's and each Android library's resources with
# aapt2, links them against the framework into the APK that Robolectric loads, writes R for the app
# and for every library package with resources, and puts each library's classes on the class path.
set -euo pipefail
out=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
work=$out/aapt
rm -rf "$work"
mkdir -p "$work" "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
overlays=()
packages=()
for aar in "$out"/aar/*.aar; do
    dir=$work/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d "$out/classes"
    fi
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        aapt2 compile --dir "$dir/res" -o "$dir/res.zip"
        overlays+=(-R "$dir/res.zip")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt2 compile --dir "$root/src/main/res" -o "$work/app.zip"
aapt2 link -o "$out/app.apk" -I "$framework" --manifest "$root/src/main/AndroidManifest.xml" \
    --auto-add-overlay "${overlays[@]}" -R "$work/app.zip" \
    --java "$out/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/app.apk
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=vn.alleren.ioffice
PROPS
