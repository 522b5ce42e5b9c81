#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (lists written by dependency:build-classpath), merges their
# classes into target/classes (test-only ones into target/test-classes) and makes R and
# resources.ap_ with aapt from the app's res and every AAR's res.
set -euo pipefail
t=target
a=$t/aars
res=()
pkgs=()
unpack() {
    local list=() aar d j
    IFS=: read -r -a list < "$1" || true
    for aar in "${list[@]}"; do
        d=$a/$(basename "$aar" .aar)
        if [ ! -d "$d" ]; then
            mkdir -p "$d"
            unzip -qo "$aar" -d "$d"
            # aapt v1 rejects <id name="x"/> and android:lStar in values.
            if ls "$d"/res/values*/*.xml > /dev/null 2>&1; then
                sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g; /android:lStar/d' "$d"/res/values*/*.xml
            fi
        fi
        mkdir -p "$2"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
        done
        if [ "$3" = main ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
            res+=(-S "$d/res")
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
        fi
    done
}
unpack "$a/main.txt" "$t/classes" main
test_aars=$(tr ':' '\n' < "$a/test.txt" | grep -v -x -F -f <(tr ':' '\n' < "$a/main.txt") | paste -s -d: || true)
printf '%s' "$test_aars" > "$a/test-only.txt"
unpack "$a/test-only.txt" "$t/test-classes" test

mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"

mkdir -p "$t/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" \
    "$PWD/$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
