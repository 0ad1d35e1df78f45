#!/usr/bin/env bash
# Called by the pom (maven-antrun, generate-sources) with the build directory as $1.
# Unpacks the AARs that maven-dependency-plugin copied into target/aars and target/test-aars,
# puts their classes on the class paths, and makes R.java and the resources apk with Debian's
# aapt2 (packages aapt and android-framework-res).
set -euo pipefail
target=$1
framework=/usr/share/android-framework-res/framework-res.apk
unpacked=$target/unpacked
gen=$target/generated-sources/r
rm -rf "$unpacked" "$gen"
mkdir -p "$unpacked" "$gen" "$target/classes" "$target/test-classes"

unpack() { # $1 aar, $2 class output folder
  local dir=$unpacked/$(basename "$1" .aar)
  mkdir -p "$dir"
  unzip -qo "$1" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2" -x 'META-INF/*'
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'; done
  return 0
}
for aar in "$target"/aars/*/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/test-aars/*/*.aar; do [ -f "$aar" ] && unpack "$aar" "$target/test-classes"; done

links=() packages=()
for dir in "$unpacked"/*/; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$dir/res.zip"
    links+=(-R "$dir/res.zip")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
aapt2 compile --dir src/main/res -o "$target/app-res.zip"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt2 link --manifest src/main/AndroidManifest.xml -I "$framework" "${links[@]}" \
  -R "$target/app-res.zip" --auto-add-overlay --java "$gen" --extra-packages "$extra" \
  -o "$target/eticket-resources.apk"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/eticket-resources.apk
android_custom_package=manu.apps.eticket
PROPS
