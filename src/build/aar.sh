#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar: the classes of main/ go into
# target/classes and their resources to aapt, the classes of test/ into target/test-classes.
# Debian's aapt then makes R for the app and for each AAR package, and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/../.."
res=() pkgs=()
for aar in target/aar/*/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    out=target/classes
    if [[ $aar == target/aar/test/* ]]; then out=target/test-classes; fi
    mkdir -p "$out"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$out"; fi
    if [ "$out" = target/classes ]; then
        if [ -d "$dir/res" ]; then
            # aapt v1 rejects <id name="x"/> in values.
            find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' {} +
            res+=(-S "$dir/res")
        fi
        if [ -s "$dir/R.txt" ]; then
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
        fi
    fi
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F target/resources.ap_
