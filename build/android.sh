#!/usr/bin/env bash
# Android's part of the Maven build, run in generate-sources with the site's URL and target/:
# puts the unpacked AARs' classes on the class paths, builds the resources with Debian's aapt
# (the R classes of the libraries, resources.ap_) and tells Robolectric where they are.
set -euo pipefail
url=$1
out=$2
domain=$(sed -E 's#^[a-z]+://([^/:]+).*#\1#' <<<"$url")

# The app's manifest and resources, with the site's URL and domain filled in.
rm -rf "$out/res" "$out/aar-ids" "$out/generated-sources/r"
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
cp -r src/main/res "$out/res"
cp src/main/AndroidManifest.xml "$out/AndroidManifest.xml"
sed -i "s#\${app.url}#$url#g; s#\${app.domain}#$domain#g" "$out/res/values/strings.xml" "$out/AndroidManifest.xml"

# Each AAR's classes join the app's (or the tests') classes; its resources are linked with the app's.
for aar in "$out"/aar/*.aar "$out"/test-aar/*.aar; do
    rm -rf "${aar%.aar}"
    unzip -qo "$aar" -d "${aar%.aar}"
done
# aapt v1 knows ids only as <item type="id">, takes no format for android: attributes in a
# styleable, and wants each id defined before a layout names it: ids.xml defines all of the R.txt ids.
find "$out"/aar/*/res -path '*/values*/*.xml' -exec sed -i -E 's#<id name=#<item type="id" name=#g; s#<attr format="[a-z|]+" name="android:#<attr name="android:#g' {} +
mkdir -p "$out/aar-ids/values"
{ echo '<resources>'; cat "$out"/aar/*/R.txt | awk '$2 == "id" { print "<item type=\"id\" name=\"" $3 "\"/>" }' | sort -u; echo '</resources>'; } > "$out/aar-ids/values/ids.xml"
libraries=()
packages=()
for aar in "$out"/aar/*/; do
    unzip -qo "$aar/classes.jar" -d "$out/classes"
    [ -d "$aar/res" ] && libraries+=(-S "$aar/res")
    packages+=("$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | cut -d'"' -f2)")
done
for aar in "$out"/test-aar/*/; do
    unzip -qo "$aar/classes.jar" -d "$out/test-classes"
done

aapt package -f -m --auto-add-overlay \
    -M "$out/AndroidManifest.xml" -S "$out/res" "${libraries[@]}" -S "$out/aar-ids" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
# The app's own R stays src/main/java/com/lorbetra/webapp/R.java.
rm "$out/generated-sources/r/com/lorbetra/webapp/R.java"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_resource_apk=$out/resources.ap_
android_merged_manifest=$out/AndroidManifest.xml
android_merged_assets=$out/assets
android_custom_package=com.lorbetra.webapp
PROPERTIES
