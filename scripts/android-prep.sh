#!/bin/bash
# Android build steps Maven has no plugin for:
#  1. unzip every AAR that maven-dependency-plugin copied to target/aar-files/<scope>/
#  2. put their classes.jar (and libs/*.jar) contents into target/classes (compile/runtime
#     scope) or target/test-classes (test scope), so javac, kotlinc and surefire see them
#  3. compile the app's res/ plus the AARs' res/ with Debian's aapt (aapt1): R.java for the
#     app package and every library package, and target/resources.ap_ for Robolectric
#  4. the manifest given to aapt (BUILD_DIR/AndroidManifest.xml) has the application id APP_ID as its
#     package, as Gradle's applicationId does: the installed package and its resources are APP_ID,
#     its relative class names stay in APP_PACKAGE, and so does R (--custom-package)
# usage: android-prep.sh BASEDIR BUILD_DIR APP_PACKAGE [APP_ID]
set -euo pipefail
BASEDIR=$1; BUILD=$2; APP_PKG=$3; APP_ID=${4:-$3}
FRAMEWORK=${AAPT_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
for tool in aapt unzip; do
  command -v $tool >/dev/null || { echo "$tool not found: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1; }

unz() { unzip -qq -o "$@" || [ $? -eq 11 ]; }   # 11 = some pattern matched nothing

RES_ARGS=()
[ -d "$BASEDIR/src/main/res" ] && RES_ARGS+=(-S "$BASEDIR/src/main/res")   # first -S wins
PKGS=()
for scope in compile runtime test; do
  [ -d "$BUILD/aar-files/$scope" ] || continue
  dest="$BUILD/classes"; [ $scope = test ] && dest="$BUILD/test-classes"
  mkdir -p "$dest"
  for aar in $(ls "$BUILD/aar-files/$scope"/*.aar | sort); do
    dir="$BUILD/aar/$scope/$(basename "$aar" .aar)"
    if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unz "$aar" classes.jar 'libs/*.jar' 'res/*' AndroidManifest.xml R.txt -d "$dir"
      # aapt2-only syntax that aapt1 rejects; both rewrites keep the meaning:
      #  <id name="x"/>                          -> <item type="id" name="x"/>
      #  <attr format="f" name="android:x"/>     -> <attr name="android:x"/> (a reference)
      if [ -d "$dir/res" ]; then
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
          -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
          -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
        #  "@id/x" (forward reference, fine for aapt2) -> "@+id/x" in layouts and other XML files
        find "$dir/res" -name '*.xml' ! -path '*/values*/*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
      fi
      # pre-AndroidX library: its android.support names become AndroidX ones
      case "$aar" in *com.afollestad.material-dialogs*) java "$BASEDIR/stubs/jetify/Jetify.java" "$dir" ;; esac
      touch "$dir/.unpacked"
    fi
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$j" ] && unz "$j" -x 'META-INF/MANIFEST.MF' -d "$dest"
    done
    [ $scope = test ] && continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      RES_ARGS+=(-S "$dir/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && PKGS+=("$pkg")
    fi
  done
done
# R packages that the first commit imports besides the app's own
PKGS+=(com.yxzq.support.app)
EXTRA=$(IFS=:; echo "${PKGS[*]}")

GEN="$BUILD/generated-sources/r"
rm -rf "$GEN"; mkdir -p "$GEN"
MANIFEST="$BUILD/AndroidManifest.xml"
sed -E -e "s#(android:name=\")\.#\1$APP_PKG.#g" -e "s#package=\"$APP_PKG\"#package=\"$APP_ID\"#" \
  "$BASEDIR/src/main/AndroidManifest.xml" > "$MANIFEST"
ASSETS=()
[ -d "$BASEDIR/src/main/assets" ] && ASSETS=(-A "$BASEDIR/src/main/assets")
# pdf.js, which the build unpacked (pom.xml): it joins the viewer pages of src/main/assets
[ -d "$BUILD/pdfjs-assets" ] && ASSETS+=(-A "$BUILD/pdfjs-assets")
set -x
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" --custom-package "$APP_PKG" \
  -I "$FRAMEWORK" \
  "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -J "$GEN" \
  ${EXTRA:+--extra-packages "$EXTRA"} \
  -F "$BUILD/resources.ap_"
set +x
# view-binding classes from the layouts (those the sources hold already are not generated)
rm -rf "$BUILD/generated-sources/bindings"
python3 "$BASEDIR/scripts/gen-bindings.py" "$BASEDIR/src/main/res" "$BUILD/generated-sources/bindings" "$APP_PKG" "$BASEDIR/src/main/java" "$BUILD/included-src"
