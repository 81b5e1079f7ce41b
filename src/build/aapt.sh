#!/usr/bin/env bash
# Android resources for the Maven build: unpacks the AARs that maven-dependency-plugin copied,
# runs Debian's aapt over the app's res/ and theirs (R for every package), unpacks their classes
# into target/classes and writes the test_config.properties Robolectric reads.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/../.." && pwd)
main=$base/src/main
work=$target/aar
mkdir -p "$work" "$target/generated-sources/r" "$target/classes" "$target/test-classes/com/android/tools"
resdirs=()
packages=(app com.brabevia.kmlib)
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$work/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        if [ -d "$dir/res" ]; then
            { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g'
        fi
        if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'; fi
    fi
    if [ -d "$dir/res" ]; then resdirs+=(-S "$dir/res"); fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -n "$pkg" ]; then packages+=("$pkg"); fi
done
# AARs that only the tests use (androidx.test's monitor, from Robolectric): their classes alone.
for aar in "$target"/test-aars/*.aar; do
    name=$(basename "$aar" .aar)
    if [ ! -e "$target/aars/$name.aar" ] && [ ! -d "$work/$name" ]; then
        mkdir -p "$work/$name"
        unzip -q -o "$aar" -d "$work/$name"
        if [ -f "$work/$name/classes.jar" ]; then unzip -q -o "$work/$name/classes.jar" -d "$target/test-classes" -x 'META-INF/*'; fi
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$main/AndroidManifest.xml" \
    -S "$main/res" "${resdirs[@]}" \
    -A "$main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$main/assets
android_custom_package=com.android.labelprintsdk
PROPS
