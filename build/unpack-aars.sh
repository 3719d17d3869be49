#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars (or target/test-aars with "test"): their
# classes go on the class path, and their res go to Debian's aapt with src/main/res, which writes R
# for every package and the resources .ap_ that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
if [ "${1:-}" = test ]; then
  for aar in "$T"/test-aars/*.aar; do
    [ -e "$aar" ] || continue
    d="$T/test-aars-unpacked/$(basename "$aar" .aar)"
    rm -rf "$d"; mkdir -p "$d" "$T/test-classes"
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qqo "$d/classes.jar" -d "$T/test-classes" -x 'META-INF/*' >/dev/null 2>&1 || true
  done
  exit 0
fi
mkdir -p "$T/classes" "$T/generated-sources/r"
res=(-S src/main/res)
pkgs=com.renvezo.android_video_apps_common
for aar in "$T"/aars/*.aar; do
  d="$T/aars-unpacked/$(basename "$aar" .aar)"
  # An AAR unpacked before, with its classes in place, is not unpacked again.
  if [ ! -e "$d/.done" ] || [ ! -d "$T/classes/android/support" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qqo "$j" -d "$T/classes" -x 'META-INF/*' >/dev/null 2>&1 || true
    done
    touch "$d/.done"
  fi
  case "$(basename "$aar")" in androidx.*) continue ;; esac
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs="$pkgs:$pkg"
  fi
  # AAR assets (such as the time picker's font) go into the .ap_ too.
  if [ -d "$d/assets" ] && [ -n "$(ls -A "$d/assets")" ]; then
    res+=(-A "$d/assets")
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" --extra-packages "$pkgs" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
# The app keeps aapt's Manifest class in its own sources.
rm -f "$T/generated-sources/r/renvezo/com/pslvideos/Manifest.java"
