#!/usr/bin/env bash
# Run by Maven before compiling: links src/main/res with the AARs' resources through Debian's
# aapt2 into target/app.apk and R.java, unpacks the AARs' classes into target/classes, and writes
# the test_config.properties through which Robolectric finds the linked app.
set -euo pipefail
aapt2=/usr/lib/android-sdk/build-tools/debian/aapt2
t=target
rm -rf "$t/res" "$t/generated-sources/r"
mkdir -p "$t/res" "$t/generated-sources/r" "$t/classes/com/android/tools"
links=() packages=()
for aar in "$t"/aar/*.aar; do
  dir="$t/res/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$t/classes"; fi
  if [ -d "$dir/res" ]; then
    "$aapt2" compile --dir "$dir/res" -o "$dir.zip"
    links+=(-R "$dir.zip")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
"$aapt2" compile --dir src/main/res -o "$t/res/app.zip"
"$aapt2" link -o "$t/app.apk" -I "$t/platform.jar" --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay "${links[@]}" -R "$t/res/app.zip" -A src/main/assets \
  --java "$t/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$t/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/app.apk
android_custom_package=com.obsatra.android.birthdaycalendar.trail
PROPS
