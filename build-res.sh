#!/bin/bash
# Called by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied,
# puts their classes in target/classes, and runs Debian's aapt to make R and target/resources.ap_.
set -e
cd "$(dirname "$0")"
out=target
rm -rf $out/aar && mkdir -p $out/aar $out/classes $out/generated-sources/r
overlays=() packages=()
for aar in $out/aars/*.aar; do
    dir=$out/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $out/classes
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        overlays+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${overlays[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $out/generated-sources/r -F $out/resources.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"
