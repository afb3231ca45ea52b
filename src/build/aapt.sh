#!/bin/bash
# Unpacks the support-library aars, puts their classes on the compile and test classpaths, and
# runs Debian's aapt to make R (the app's and each library package's) and the resource apk that
# Robolectric reads.  Usage: aapt.sh <target dir> <AndroidManifest.xml> <res dir>
set -euo pipefail
target=$1 manifest=$2 res=$3
assets=$(dirname "$manifest")/assets
framework=/usr/share/android-framework-res/framework-res.apk
export LC_ALL=C

extract() { # <zip> <member> <dir>
    if command -v unzip >/dev/null; then
        unzip -qo "$1" ${2:+"$2"} -d "$3"
    else
        (cd "$3" && jar xf "$1" ${2:+"$2"})
    fi
}

for kind in main test; do
    classes=$target/classes
    [ "$kind" = test ] && classes=$target/test-classes
    mkdir -p "$classes"
    for aar in "$target"/aars/$kind/*.aar; do
        [ -e "$aar" ] || continue
        dir=${aar%.aar}
        rm -rf "$dir" && mkdir -p "$dir"
        extract "$aar" "" "$dir"
        if [ -f "$dir/classes.jar" ]; then
            extract "$dir/classes.jar" "" "$classes"
        fi
    done
    rm -rf "$classes/META-INF"
done

sources=(-S "$res")
packages=()
for dir in $(ls -d "$target"/aars/main/*/ | sort); do
    [ -d "$dir/res" ] && sources+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
asset_args=()
[ -d "$assets" ] && asset_args=(-A "$assets")

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M "$manifest" -I "$framework" "${sources[@]}" "${asset_args[@]}" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
