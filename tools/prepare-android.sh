#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AAR libraries Maven fetched, puts their classes on the
# class path, and runs Debian's aapt once over the app's and the libraries' resources to make R and
# the resource package Robolectric reads.
set -euo pipefail
aars="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/aar-unpacked"

res_args=()
packages=()
for aar in "$aars"/*.aar; do
    name="$(basename "$aar" .aar)"
    dir="$target/aar-unpacked/$name"
    case "$name" in
        monitor-*|espresso-idling-resource-*) classes="$target/test-classes" ;;
        *) classes="$target/classes" ;;
    esac
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then
            unzip -q -o "$dir/classes.jar" -d "$classes"
        fi
    fi
    if [ "$classes" = "$target/classes" ]; then
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_args+=(-S "$dir/res")
        fi
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra="$(IFS=:; echo "${packages[*]}")"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" \
    --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.galnevel.in.sewellsplay
PROPS
