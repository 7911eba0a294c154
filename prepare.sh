#!/bin/bash
# Unpacks the support AARs, makes R and the resource APK with Debian's aapt, writes Robolectric's
# test config and builds the native core libmlplayer-jni. Run by Maven in generate-sources.
set -e
cd "$(dirname "$0")"
T=target
JDK=${1:-$(dirname $(dirname $(readlink -f $(which javac))))}
mkdir -p $T/generated-sources/r $T/test-config/com/android/tools $T/classes $T/native
RES_DIRS=""; PACKAGES=""
for f in $T/aar-files/*.aar; do
  n=$(basename $f .aar); rm -rf $T/aar/$n; mkdir -p $T/aar/$n; unzip -q -o $f -d $T/aar/$n
  [ -f $T/aar/$n/classes.jar ] && unzip -q -o $T/aar/$n/classes.jar -d $T/classes -x 'META-INF/*'
done
for d in $T/aar/*/; do
  case $d in *androidx*) continue;; esac
  [ -d "$d/res" ] && RES_DIRS="$RES_DIRS -S $d/res"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  [ -n "$pkg" ] && PACKAGES="$PACKAGES:$pkg"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES_DIRS \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages ${PACKAGES#:}
cat > $T/test-config/com/android/tools/test_config.properties <<EOP
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.soldenor.blxt
EOP
g++ -shared -fPIC -O1 -std=c++17 -pthread -I$JDK/include -I$JDK/include/linux src/main/jni/*.cpp -lcurl \
  -o $T/native/libmlplayer-jni.so
