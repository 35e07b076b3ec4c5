#!/usr/bin/env bash
# Called by Maven in generate-sources: unpacks the AARs that Maven copied to target/aars, puts
# their classes on the class path, runs aapt over the app's and the libraries' resources (R
# classes and target/resources.ap_) and writes Robolectric's test_config.properties.
set -euo pipefail
framework_res=$1
target=$PWD/target
aars=$target/aar
gen=$target/generated-sources/r
assets=$target/assets
rm -rf "$aars" && mkdir -p "$aars" "$gen" "$assets" "$target/classes" "$target/test-classes/com/android/tools"

res=() pkgs=""
unpack() { # aar, classes folder
    local d=$aars/$(basename "$1" .aar)
    mkdir -p "$d" && unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*'
    done
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
}
for a in "$target"/aars/main/*.aar; do unpack "$a" "$target/classes"; done
main_res=("${res[@]}") main_pkgs=$pkgs
for a in "$target"/aars/test/*.aar; do unpack "$a" "$target/test-classes"; done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework_res" \
    -S src/main/res "${main_res[@]}" -A "$assets" -J "$gen" -F "$target/resources.ap_" \
    --extra-packages "${main_pkgs#:}"

printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\nandroid_custom_package=ru.sc72.iksytal\n' \
    "$PWD/src/main/AndroidManifest.xml" "$target/resources.ap_" "$assets" \
    > "$target/test-classes/com/android/tools/test_config.properties"
