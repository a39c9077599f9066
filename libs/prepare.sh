#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into TARGET/aar: their classes into
# TARGET/classes, their resources beside the app's for Debian's aapt (API 29), which writes R.java
# for the app and for every library package and the resource package that Robolectric loads.
# Usage: prepare.sh TARGET MAIN, MAIN being the widgets' src/main.
set -euo pipefail
target=$1 main=$2
classes=$target/classes unpacked=$target/aar-unpacked
rm -rf "$unpacked" && mkdir -p "$unpacked" "$classes/com/android/tools" "$target/generated-sources/r"
overlays=() packages=
for aar in "$target"/aar/*.aar; do
  dir=$unpacked/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  unzip -qo "$dir/classes.jar" -d "$classes"
  [ -d "$dir/res" ] || continue
  # aapt v1 knows no API 31 framework names, nor the <id name=".."/> shorthand or android:lStar.
  rm -rf "$dir"/res/values-v31 "$dir"/res/values-night-v31 "$dir"/res/drawable-v31
  find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
    -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d' {} +
  overlays+=(-S "$dir/res")
  packages+=${packages:+:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
done
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" -S "$main/res" "${overlays[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$main/AndroidManifest.xml" | head -n 1)
PROPERTIES
