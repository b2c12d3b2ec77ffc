#!/bin/bash
# Makes R and the resource apk with Debian's aapt from src/main/res and the manifest, with each AAR's res/ merged,
# and puts the AARs' classes on the class path (androidx.test ones, Robolectric's, on the test class path only).
set -e
T=${1:-target}
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-aar-classes" "$T/generated-sources/r"
res=(); pkgs=()
for a in "$T"/aars/*.aar; do
  n=$(basename "$a" .aar); d="$T/aar/$n"
  unzip -qo "$a" -d "$d"
  out="$T/classes"; case "$n" in androidx.*) out="$T/test-aar-classes";; esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
  case "$n" in androidx.*) continue;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I "$FW" -J "$T/generated-sources/r" -F "$T/resources.ap_"
