#!/usr/bin/env bash
# Android part of the Maven build: unpacks the AARs, runs Debian's aapt (R classes + resource package)
# and writes Robolectric's test_config.properties. Called by exec-maven-plugin in the initialize phase.
# Args: <basedir> <target dir>
set -euo pipefail
base=$1; target=$2
cd "$base"

# AARs: classes into the class paths, resources beside them
classes_only=$(grep -v '^#' build/aar-classes-only.txt || true)
mkdir -p "$target/classes" "$target/aar-test-classes"
for kind in main test; do
    for aar in "$target"/aar-files/$kind/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar); dir="$target/aar/$kind/$name"
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
            [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
        fi
        out="$target/classes"; [ $kind = test ] && out="$target/aar-test-classes"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qq -o "$jar" -d "$out" -x "META-INF/*" 2>/dev/null || true
            # Kotlin finds a library's top-level functions (core-ktx toBitmap) through its .kotlin_module
            [ -e "$jar" ] && { unzip -qq -o "$jar" 'META-INF/*.kotlin_module' -d "$out" 2>/dev/null || true; }
        done
        for c in $classes_only; do [[ $name == $c-* ]] && rm -rf "$dir/res" "$dir/R.txt"; done
    done
done

# aapt: app resources first, then each library's
res_args=(-S src/main/res); pkgs=()
for dir in "$target"/aar/main/*/; do
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res_args[@]}" "${assets[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$target/generated-sources/r" -F "$target/resources.ap_"

# Robolectric: where the manifest, resources and assets are
pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
mkdir -p "$target/test-classes/com/android/tools"
{
    echo "android_merged_manifest=$base/src/main/AndroidManifest.xml"
    echo "android_resource_apk=$target/resources.ap_"
    [ -d src/main/assets ] && echo "android_merged_assets=$base/src/main/assets"
    echo "android_custom_package=$pkg"
} > "$target/test-classes/com/android/tools/test_config.properties"
