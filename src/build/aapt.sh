#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved, puts their classes beside the app's, and makes the R
# classes and the resource apk (for Robolectric) with Debian's aapt in one run.
# $1: the app's AARs, $2: the test-only AARs, each a list of paths joined by ':'.
set -euo pipefail
rm -rf target/aar target/generated-sources/r
mkdir -p target/aar target/generated-sources/r target/classes target/test-classes
res=() packages=() n=0
unpack() { # the AAR, the folder for its classes
    n=$((n + 1))
    local dir=target/aar/$n
    unzip -q -o "$1" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$2"; fi
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
}
IFS=: read -ra aars <<< "${1:-}"
for aar in "${aars[@]}"; do unpack "$aar" target/classes; done
IFS=: read -ra aars <<< "${2:-}"
for aar in "${aars[@]}"; do unpack "$aar" target/test-classes; done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" -m -J target/generated-sources/r -F target/vehiclecustomerapp.apk
