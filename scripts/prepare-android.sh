#!/usr/bin/env bash
# Runs in generate-sources (exec-maven-plugin). It
#  1. links the sources that compile now (src/main/java and stubs/java, less scripts/excluded-sources.txt) into target/staged-src,
#  2. unzips each AAR that dependency:copy-dependencies put in target/aar and puts its classes in target/classes,
#  3. runs Debian's aapt once over the app's and every AAR's res, making com.ixdania.R, net.ixdania.R and each AAR's R,
#  4. writes Robolectric's test_config.properties so the tests load these resources.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
cd "$base"

rm -rf "$t/staged-src"
excluded=$(grep -v '^\s*#' scripts/excluded-sources.txt | sed '/^\s*$/d' || true)
for root in src/main/java stubs/java; do
  [ -d "$root" ] || continue
  (cd "$root" && find . -type f \( -name '*.java' -o -name '*.kt' \)) | sed 's|^\./||' | while read -r f; do
    grep -qxF "$root/$f" <<<"$excluded" && continue
    mkdir -p "$t/staged-src/$(dirname "$f")"
    ln -sf "$base/$root/$f" "$t/staged-src/$f"
  done
done

mkdir -p "$t/classes" "$t/aar-x" "$t/generated-sources/r"
res_args=() pkgs=(net.ixdania)
for aar in "$t"/aar/*.aar; do
  x=$t/aar-x/$(basename "$aar" .aar)
  if [ ! -d "$x" ]; then
    mkdir -p "$x" && unzip -q -o "$aar" -d "$x"
    [ -f "$x/classes.jar" ] && unzip -q -o "$x/classes.jar" -d "$t/classes"
    for j in "$x"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$t/classes"; done
  fi
  [ -d "$x/res" ] && res_args+=(-S "$x/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.ixdania
PROPS
