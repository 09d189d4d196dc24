#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the support-library AARs and the apklibs that Maven
# leaves off the class path, generates R with Debian's aapt, and writes Robolectric's test_config.properties.
# Usage: prepare-android.sh <build directory>
set -euo pipefail
out=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
libs=$out/android-libs
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r" "$out/aar" "$out/apklib"

res_args=(-S "$base/src/main/res")
packages=()
for aar in "$libs"/*.aar; do
	name=$(basename "$aar" .aar)
	dir=$out/aar/$name
	if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
		rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
	fi
	# the test runner's own classes go to the test class path, the rest to the app's
	if [ "$name" = test-monitor ]; then
		unzip -qo "$dir/classes.jar" -d "$out/test-classes"
		continue
	fi
	unzip -qo "$dir/classes.jar" -d "$out/classes"
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		res_args+=(-S "$dir/res")
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
	fi
done
for apklib in "$libs"/*.apklib; do
	name=$(basename "$apklib" .apklib)
	dir=$out/apklib/$name
	[ -d "$dir" ] || { mkdir -p "$dir" && unzip -qo "$apklib" -d "$dir"; }
	if [ "$name" = viewpagerindicator ]; then
		# SDK 35's LinearLayout declares this method protected: the library's private copy may not hide it
		sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' \
			"$dir/src/com/viewpagerindicator/IcsLinearLayout.java"
	fi
	res_args+=(-S "$dir/res")
	packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done

extra=$(IFS=:; echo "${packages[*]}")
mkdir -p "$base/src/main/assets"
aapt package -f -m --auto-add-overlay --no-version-vectors \
	-M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -A "$base/src/main/assets" \
	-I "$framework" --extra-packages "$extra" \
	-J "$out/generated-sources/r" -F "$out/resources.ap_"
# the app's Manifest class (its permission) is kept in src/main/java
rm -f "$out/generated-sources/r/com/mellerex/act/Manifest.java"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.mellerex.act
PROPS
