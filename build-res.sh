#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes into target/classes
# and makes R and the resource package target/app.ap_ with Debian's aapt.
set -e
cd target
mkdir -p classes gen
res=() pkgs=()
for a in aar/*.aar; do
  d=${a%.aar}
  mkdir -p "$d"
  (cd "$d" && jar xf ../$(basename "$a"))
  [ -f "$d/classes.jar" ] && (cd classes && jar xf "../$d/classes.jar")
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J gen -F app.ap_
