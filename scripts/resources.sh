#!/usr/bin/env bash
# Build step run by Maven (generate-sources). Unpacks the AARs that Maven copied into target/aar,
# puts their classes beside the app's (main) and the tests' (test), and runs Debian's aapt over
# the app's and the libraries' resources: R for the app and for each library package that has
# resources, the resource APK that Robolectric reads, and test_config.properties pointing at it.
set -e
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
cd "$target"

unpack() { # $1: folder of AARs under aar/, $2: class folder that takes their classes
    mkdir -p "$2"
    for aar in aar/"$1"/*.aar; do
        dir=${aar%.aar}
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "$target/$aar")
        (cd "$2" && jar xf "$target/$dir/classes.jar")
    done
}
unpack main classes
unpack test test-classes

res=()
packages=()
for dir in aar/main/*/; do
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)

mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    -A "$base/src/main/assets" -I "$framework" \
    -J generated-sources/r --extra-packages "$extra" -F resources.ap_

mkdir -p test-classes/com/android/tools
cat > test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
PROPERTIES
