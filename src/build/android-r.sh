#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to <target>/aars, puts their classes into
# <target>/classes, generates R.java for the app and every AAR package with Debian's aapt, and
# writes the resource apk and Robolectric's test_config.properties.
set -euo pipefail
base=$1 target=$2 gen=$3
aars=$target/aars out=$target/aar-unpacked
rm -rf "$out" "$gen"
mkdir -p "$out" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

res_args=() packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$out/$name"
  if [ -f "$out/$name/classes.jar" ]; then
    unzip -q -o "$out/$name/classes.jar" -d "$target/classes"
  fi
  if [ -d "$out/$name/res" ]; then
    # aapt 1 does not know aapt2's shorthand <id name="x"/>.
    grep -rl '<id name=' "$out/$name/res" | xargs -r sed -i 's/<id name=/<item type="id" name=/g' || true
    res_args+=(-S "$out/$name/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/$name/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$target/icmecpd.ap_" \
  --extra-packages "$extra" \
  -S "$base/src/main/res" "${res_args[@]}"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/icmecpd.ap_
android_custom_package=midevo.app.icmecpd
EOF
