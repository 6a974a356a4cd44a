#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar (classes into target/classes), then has
# Debian's aapt compile the resources of the app and of the AARs and write R for each package.
set -e
cd "$(dirname "$0")/target"
mkdir -p classes generated-sources/r
S=""; P=""
for aar in aar/*.aar; do
  d=aar/$(basename "$aar" .aar)
  rm -rf "$d"; unzip -qo "$aar" -d "$d"; chmod -R u+rwX "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes
  [ -d "$d/res" ] && S="$S -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  P="$P${P:+:}$p"
done
chmod -R u+rwX classes
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
  -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J generated-sources/r --extra-packages "$P" -F resources.ap_
