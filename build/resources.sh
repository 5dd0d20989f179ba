#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes, res/ for aapt) and compiles the app's
# resources with Debian's aapt into target/resources.ap_ and the R classes, as ANDROID-BUILD.md tells.
set -euo pipefail
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r/aapt" "$T/test-classes/com/android/tools"
pkgs=com.lorrelix.baselibrary:com.lorrelix.pay.sdk.library:com.lantarex.badamtest:com.lorrelix.textprogressbar
res=()
for a in "$T"/aar/*.aar; do
    d="$T/aar-x/$(basename "$a" .aar)"
    if [ ! -d "$d" ]; then
        mkdir -p "$d" && unzip -qo "$a" -d "$d"
        if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/*'; fi
    fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
    pkgs+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
# AARs of the tests (androidx.test): their classes only, onto the test class path.
for a in "$T"/aar-test/*.aar; do
    if [ -f "$a" ]; then unzip -qo -p "$a" classes.jar > "$T/aar-test/$(basename "$a" .aar).jar"; unzip -qo "$T/aar-test/$(basename "$a" .aar).jar" -d "$T/test-classes" -x 'META-INF/*'; fi
done
# R goes one folder below the source root, so the compiler's exclude of the committed textprogressbar/R.java
# (a path from the root) leaves the generated one in.
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r/aapt" -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -A src/main/assets -I "$FRAMEWORK" -F "$T/resources.ap_" --extra-packages "$pkgs"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$T" && pwd)/resources.ap_
android_custom_package=com.lorrelix.softcenter
PROPS
