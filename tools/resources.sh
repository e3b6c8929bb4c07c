#!/usr/bin/env bash
# Build step (called by the pom at generate-sources): puts the unpacked AARs' classes on the
# class path, links the app's and the libraries' resources with aapt into R.java and a
# resources .ap_, and tells Robolectric where they are.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$aars"
for aar in "$target"/aar-files/*.aar; do
  dir=$aars/$(basename "$aar" .aar)
  [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
done
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/assets" "$target/test-classes/com/android/tools"

res_args=() packages=(com.bririto com.garteno.android.painting com.garteno.multipleselection common
  com.garteno.android.clouddiskexplorer)
for dir in "$aars"/*/; do
  name=$(basename "$dir")
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"; done
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$target/assets/"
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -s "$dir/R.txt" ] && packages+=("$package")
  # The support-library classes material-dialogs needs come without their resources:
  # androidx's twins of them are linked already.
  case $name in com.android.support.*) continue ;; esac
  if [ -d "$dir/res" ]; then
    # aapt (v1) knows ids only as <item type="id">.
    rm -rf "$target/lib-res/$name" && mkdir -p "$target/lib-res" && cp -r "$dir/res" "$target/lib-res/$name"
    find "$target/lib-res/$name" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' {} +
    res_args+=(-S "$target/lib-res/$name")
  fi
done
[ -d "$root/src/main/assets" ] && cp -r "$root/src/main/assets/." "$target/assets/"

extra=$(printf '%s\n' "${packages[@]}" | grep -vx com.miraria.mailapp | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$root/src/main/res" "${res_args[@]}" -A "$target/assets" \
  -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/resources.ap_"
# R's groups stay open to subclassing, so the project's alias classes (app.core.ViewIds and the
# others) can be R under another name.
find "$target/generated-sources/r" -name R.java -exec sed -i 's/public static final class/public static class/; s/^public final class R/public class R/' {} +

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$target/assets
android_custom_package=com.miraria.mailapp
PROPS
