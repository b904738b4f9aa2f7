#!/bin/bash
# usage: aapt.sh <aar-dir> <framework (-I) file> <out-dir>
# Generates R.java for the app package and every AAR package that has resources, plus a resource apk
# with the assets.
set -e
AARS=$1; FW=$2; OUT=$3
mkdir -p $OUT/r $OUT
S=""; PKGS=""
for d in $AARS/*/; do
  [ -d "$d/res" ] || continue
  S="$S -S $d/res"
  p=$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2)
  PKGS="$PKGS:$p"
done
# the app's assets, then each AAR's (threetenabp's time-zone data among them)
A=""
for a in src/main/assets $AARS/../aar/*/assets; do [ -d "$a" ] && A="$A -A $a"; done
PKGS="${PKGS#:}:com.allabout.katok:ir.milanor.androidloadingfragment"
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M ${APP_MANIFEST:-src/main/AndroidManifest.xml} -S ${APP_RES:-src/main/res} $S $A \
  -I $FW -J $OUT/r -F $OUT/resources.ap_ --extra-packages "$PKGS" \
  --min-sdk-version 23 --target-sdk-version 35 2>&1
