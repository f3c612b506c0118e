#!/usr/bin/env bash
# Maven runs this at generate-sources: it unpacks the AARs that copy-dependencies put in
# target/aars(-test), puts their classes on the class path, links the app's resources with theirs
# through Debian's aapt2, and tells Robolectric where the linked resources are.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/aar" "$t/res" "$t/generated-sources/r"

unpack() { # $1 = folder of AARs, $2 = where their classes go
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -q -o "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
    done
  done
}
unpack "$t/aars" "$t/classes"
unpack "$t/aars-test" "$t/test-classes"

# Compile each resource set once; the app's own comes last, so it overrides the libraries'.
overlays=()
packages=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/$name
  [ -d "$dir/res" ] || continue
  zip=$t/res/$name.zip
  [ -f "$zip" ] && [ "$zip" -nt "$dir" ] || aapt2 compile --dir "$dir/res" -o "$zip"
  overlays+=(-R "$zip")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
rm -f "$t/res/app.zip"
aapt2 compile --dir "$base/src/main/res" -o "$t/res/app.zip"
overlays+=(-R "$t/res/app.zip")

# Every id written in the first commit's own R classes keeps its value.
stable=$t/stable-ids.txt
app=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml" | head -1)
find "$base/src/main/java" -name R.java -print0 | xargs -0 awk -v pkg="$app" '
  /static final class/ { type = $0; sub(/.*class[ \t]+/, "", type); sub(/[ \t{].*/, "", type) }
  type != "styleable" && /static final int [A-Za-z0-9_]+ *= *(0x)?[0-9a-fA-F]+/ {
    line = $0; sub(/.*static final int[ \t]+/, "", line); split(line, kv, /[ \t]*=[ \t]*/)
    value = kv[2]; sub(/[^0-9a-fA-Fx].*/, "", value)
    if (value ~ /^0x/) printf "%s:%s/%s = %s\n", pkg, type, kv[1], tolower(value)
    else printf "%s:%s/%s = 0x%08x\n", pkg, type, kv[1], value }' | sort -u > "$stable"

# The share module's R has no hand copy in the first commit: it is generated like the AARs'.
packages+=(com.alipay.mobile.share.ui)
extra=$(IFS=:; echo "${packages[*]}")
rm -rf "$t/generated-sources/r" && mkdir -p "$t/generated-sources/r"
# Debian's aapt2 predates <queries>: --warn-manifest-validation keeps the element with a warning.
aapt2 link -o "$t/app.ap_" -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" \
  -A "$base/src/main/assets" --java "$t/generated-sources/r" --stable-ids "$stable" --auto-add-overlay \
  --extra-packages "$extra" --warn-manifest-validation "${overlays[@]}"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$t/app.ap_
android_custom_package=$app
EOF
