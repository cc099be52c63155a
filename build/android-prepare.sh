#!/usr/bin/env bash
# Unpacks the androidx AARs that maven-dependency-plugin copied to target/aars: their classes go
# into target/classes, their resources are patched for Debian's aapt, and aapt builds the R
# classes (target/generated-sources/r) and the resource table Robolectric loads (target/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/aar-res" "$T/generated-sources/r" "$T/assets"
packages=()
resdirs=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-res/$name"
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -qqo "$jar" -d "$T/classes" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 2>/dev/null || [ $? -eq 11 ]
    done
    if [ -d "$dir/res" ]; then
      # aapt (API 29) knows neither android:lStar nor <id name="x"/> in values
      { grep -rl 'android:lStar' "$dir/res" || true; } | while read -r f; do
        case "$f" in
          */values/*) sed -i 's/<attr name="android:lStar"\/>/<attr name="android_lStar"\/>/' "$f" ;;
          *) sed -i 's/ android:lStar="[^"]*"//' "$f" ;;
        esac
      done
      { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g'
    fi
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ]; then
    resdirs+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
# One library attribute stands in for android:lStar so the styleable keeps its field name.
mkdir -p "$T/lstar-res/values"
cat > "$T/lstar-res/values/attrs.xml" <<'XML'
<?xml version="1.0" encoding="utf-8"?>
<resources><attr name="android_lStar" format="float"/></resources>
XML
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" -S "$T/lstar-res" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"
