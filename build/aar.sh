#!/usr/bin/env bash
# Unzips each AAR that Maven copied, puts its classes under the class path (androidx.test's under
# the test classes only) and makes R with aapt from the app's resources and every AAR's.
# Arguments: the AAR folder, target/classes, the R source folder.
set -euo pipefail
aars=$1 classes=$2 rdir=$3
top=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$classes" "$classes/../test-classes" "$rdir"
res=() pkgs=()
for f in "$aars"/*.aar; do
  d=${f%.aar}
  rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$f" -d "$d"
  dest=$classes
  case $(basename "$d") in androidx.test*) dest=$classes/../test-classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && { unzip -q -o "$j" -d "$dest" -x 'META-INF/*' || [ $? -eq 11 ]; }
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=()
[ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
aapt package -f -m --auto-add-overlay -J "$rdir" -M "$top/src/main/AndroidManifest.xml" \
  -S "$top/src/main/res" "${res[@]}" "${extra[@]}" -A "$top/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$classes/../resources.ap_"
