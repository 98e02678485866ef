#!/usr/bin/env bash
# Unpacks the AAR libraries (classes onto the class path, res/ for aapt), then has Debian's aapt link the app's
# resources with theirs: R.java for the app and each library package, and the binary resources Robolectric reads.
set -euo pipefail
out=$1
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$out/classes" "$out/test-classes" "$out/generated-sources/r"
res=() packages=()
for aar in "$out"/aars/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    unzip -qo "$dir/classes.jar" -d "$out/classes"
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
for aar in "$out"/test-aars/*.aar; do
    unzip -p "$aar" classes.jar > "$out/test-aars/classes.jar"
    unzip -qo "$out/test-aars/classes.jar" -d "$out/test-classes"
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" -A "$root/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"
# The committed Manifest.java is this same aapt output; keep one copy.
rm -f "$out/generated-sources/r/talnenix/crafts/diyprojects/Manifest.java"
