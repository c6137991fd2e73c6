#!/usr/bin/env bash
# The Android part of the build, run by Maven in generate-sources:
# unzips the AARs, makes R with Debian's aapt, puts the AAR classes on the class paths
# and tells Robolectric where the manifest and the resource apk are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
shopt -s nullglob

aars=("$T"/aar-files/{compile,runtime,provided,system}/*.aar)
test_aars=("$T"/aar-files/test/*.aar)
if [ ${#aars[@]} -eq 0 ] && [ ! -d "$T/aar" ]; then
  echo "aapt.sh: no AARs in $T/aar-files; run it through Maven (mvn generate-sources)" >&2
  exit 1
fi

# 1. unzip the AARs
for f in "${aars[@]}"; do d="$T/aar/$(basename "$f")"; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"; done
for f in "${test_aars[@]}"; do d="$T/aar-test/$(basename "$f")"; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"; done

# 2. the R packages: every AAR's manifest package, plus the extra ones
pkgs=$( { for m in "$T"/aar/*/AndroidManifest.xml; do sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -n1; done
          tr ':' '\n' <<< "${EXTRA_APP_PACKAGES:-}"; } | sed '/^$/d' | sort -u | paste -sd: -)

# 3. aapt: the app's res first, then each library's res as an overlay
res=(-S src/main/res)
for d in "$T"/aar/*/res; do [ -n "$(ls -A "$d")" ] && res+=(-S "$d"); done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" -I "$FRAMEWORK" \
  --extra-packages "$pkgs" -J "$T/generated-sources/r" -F "$T/resources.ap_"
# the project keeps its own Manifest.java with the same custom permissions
find "$T/generated-sources/r" -name Manifest.java -delete

# 4. the AAR classes: compile scope into target/classes, test scope into target/test-aar-classes
mkdir -p "$T/classes" "$T/test-aar-classes"
for d in "$T"/aar/*; do for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done; done
for d in "$T"/aar-test/*; do for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/test-aar-classes"; done; done
rm -rf "$T/classes/META-INF" "$T/test-aar-classes/META-INF"

# 5. where Robolectric finds the app
cfg="$T/robolectric-config/com/android/tools"; mkdir -p "$cfg"
root=$(pwd)
cat > "$cfg/test_config.properties" <<CFG
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$T/resources.ap_
android_custom_package=com.torvania.vod
CFG

# 6. no stale AARs next time
rm -rf "$T/aar-files"
