#!/usr/bin/env bash
# Unpacks the AARs (Maven puts none on a class path): their classes go into target/classes
# (test AARs into target/test-classes); then aapt makes R from src/main/res and the AARs' res.
set -e
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
unpack() { # $1 folder of AARs, $2 classes folder
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        [ "$1" != $t/aar-test ] || [ ! -e $t/aar/$(basename "$aar") ] || continue
        d=$t/aar-x/$(basename "$aar" .aar)
        rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
        [ -f "$d/classes.jar" ] && { unzip -q -o "$d/classes.jar" -d "$2" || [ $? = 11 ]; }
        if [ "$2" = $t/classes ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
            res="$res -S $d/res"
            pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
        fi
    done
}
res=""; pkgs=""
unpack $t/aar $t/classes
unpack $t/aar-test $t/test-classes
assets=""; [ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay --extra-packages "${pkgs#:}" -M src/main/AndroidManifest.xml \
    -S src/main/res $res $assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/resources.ap_
