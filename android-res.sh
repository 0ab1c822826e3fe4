#!/bin/sh
# Android resource step of the Maven build (exec-maven-plugin, phase generate-sources).
#   $1 = ${project.build.directory}   $2 = extra R packages (colon-separated), e.g. com.example.lib
# 1. explodes target/aars/{main,test}/*.aar (copied there by maven-dependency-plugin) and unpacks
#    each classes.jar into target/classes (main AARs) or target/test-classes (test-only AARs), which
#    are on the class paths of kotlinc, javac and surefire;
# 2. aapt (v1) compiles src/main/res + every AAR's res/ into target/resources.ap_ and writes R.java
#    (target/generated-sources/r) for the app package, the extra packages and each AAR package
#    that has R symbols (non-empty R.txt);
# 3. writes com/android/tools/test_config.properties, which Robolectric reads from the class path.
set -eu
T=$1; PKGS=$2
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -n 1)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk   # API 29
RES_ARGS=""

unz() {   # $1 = zip file, $2 = folder; unzip is much faster than a JVM per archive
  if command -v unzip >/dev/null 2>&1; then unzip -qo "$1" -d "$2"
  else (cd "$2" && "${JAVA_HOME:+$JAVA_HOME/bin/}jar" xf "$1"); fi
}

explode() {   # $1 = folder of .aar files, $2 = folder for the classes
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d=${aar%.aar}
    rm -rf "$d"; mkdir -p "$d"
    unz "$aar" "$d"
    if [ -f "$d/classes.jar" ]; then unz "$d/classes.jar" "$2"; fi
    if [ -d "$d/res" ]; then
      # the API 29 framework does not know the attributes of API 30+ (e.g. core-splashscreen's
      # android:windowSplashScreen*): an AAR's resource folders for API 30+ stay out of aapt's input
      find "$d/res" -mindepth 1 -maxdepth 1 -type d -name '*-v3[0-9]*' -exec rm -rf {} +
      # AARs' values are written for aapt2; aapt v1 rejects the <id name=".."/> shorthand
      find "$d/res" -path '*/values*' -name '*.xml' -exec \
        sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      RES_ARGS="$RES_ARGS -S $d/res"
    fi
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    # androidx.recyclerview.R stands in the tree with its own ids: aapt must not write a second one
    if [ -s "$d/R.txt" ] && [ "$p" != androidx.recyclerview ]; then PKGS="$PKGS:$p"; fi
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}
explode "$T/aars/main" "$T/classes"
explode "$T/aars/test" "$T/test-classes"

mkdir -p "$T/generated-sources/r"
# the API 29 framework does not know API 34's foreground-service types: aapt gets the manifest
# without them (Robolectric reads src/main/AndroidManifest.xml as it is)
sed 's#android:foregroundServiceType="[^"]*"##' src/main/AndroidManifest.xml > "$T/AndroidManifest.xml"
# the example host's assets (src/test/assets: the ad SDK's adrop_service.json) go into the
# resource APK, where Robolectric's AssetManager finds them
ASSET_ARGS=""
if [ -d src/test/assets ]; then ASSET_ARGS="-A src/test/assets"; fi
# and its values and layouts (src/test/res), which take precedence over src/main/res's as a host
# app's resources do over a library's (aapt: the first -S wins)
HOST_RES=""
if [ -d src/test/res ]; then HOST_RES="-S src/test/res"; fi
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay \
  -M "$T/AndroidManifest.xml" $HOST_RES -S src/main/res $RES_ARGS \
  -I "$FRAMEWORK" --extra-packages "$PKGS" \
  $ASSET_ARGS -J "$T/generated-sources/r" -F "$T/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
