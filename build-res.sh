#!/bin/sh
# generate-sources helper: target/aar/*.aar (copied by maven-dependency-plugin) -> classes + R + resource APK
set -e
cd "$(dirname "$0")"
T=target; mkdir -p $T/classes $T/r
RES="-S src/main/res"; PKGS=""
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $T/classes
  done
  [ -d $d/res ] && RES="$RES -S $d/res"
  PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml $RES \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${PKGS#:}" -J $T/r -F $T/res.apk
javac -nowarn -d $T/classes $(find $T/r -name R.java)
