#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the AARs' classes on the class path, compiles and links the
# resources with aapt2 (Debian's package aapt), writes the R classes of the app and of every library,
# and the test config that points Robolectric at the linked resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
PKG=de.pelraro.android.mailapp
rm -rf $T/aar $T/res-compiled $T/generated-sources/r $T/test-aar-classes $T/src-main

# The compiled sources: src/main/java less the files named in build/excluded-sources.txt (linked).
(cd src/main/java && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||') \
  | grep -vxF -f <(grep -v '^#' build/excluded-sources.txt | sed '/^$/d') | while read -r f; do
  mkdir -p "$T/src-main/$(dirname "$f")"; ln -s "$PWD/src/main/java/$f" "$T/src-main/$f"; done
mkdir -p $T/aar $T/res-compiled $T/generated-sources/r $T/classes $T/test-aar-classes \
  $T/test-classes/com/android/tools

unpack() { # aar dir, classes dir
  local aar=$1 out=$2 name d
  name=$(basename "$aar" .aar)
  d=$T/aar/$name
  mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -x 'META-INF/MANIFEST.MF' -d "$out"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -x 'META-INF/MANIFEST.MF' -d "$out"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    aapt2 compile --dir "$d/res" -o "$T/res-compiled/$name.zip"
  fi
  return 0
}
for a in $T/aars/*.aar; do unpack "$a" $T/classes; done
for a in $T/test-aars/*.aar; do [ -f "$a" ] && unpack "$a" $T/test-aar-classes; done

aapt2 compile --dir src/main/res -o $T/res-compiled/app.zip
overlays=()
for z in $T/res-compiled/*.zip; do [ "$z" != $T/res-compiled/app.zip ] && overlays+=(-R "$z"); done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt2 link -I $T/framework/android-framework.jar --manifest src/main/AndroidManifest.xml \
  "${overlays[@]}" -R $T/res-compiled/app.zip --auto-add-overlay "${assets[@]}" \
  --java $T/generated-sources/r --output-text-symbols $T/R.txt -o $T/app.ap_ \
  || { echo "aapt2 link failed (a crash here is mostly a reference to a missing resource in a menu or layout)" >&2; exit 1; }

# Each library's R: the names from its own R.txt, the values from the linked R.txt.
for d in $T/aar/*/; do
  [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ] || continue
  lib=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$lib" ] && [ "$lib" != "$PKG" ] || continue
  out=$T/generated-sources/r/${lib//.//}
  [ -f "$out/R.java" ] && continue
  mkdir -p "$out"
  awk -v pkg="$lib" '
    FNR == NR { key = $2 " " $3; $1 = $2 = $3 = ""; val[key] = substr($0, 4); next }
    { key = $2 " " $3; if (!(key in val)) next
      if (!($2 in seen)) { seen[$2] = 1; types[++n] = $2 }
      body[$2] = body[$2] "    public static " ($1 == "int[]" ? "final int[] " : "int ") $3 " = " \
        (($1 == "int[]") ? "{" substr(val[key], 2, length(val[key]) - 2) "}" : val[key]) ";\n" }
    END { print "package " pkg ";\npublic final class R {"
      for (i = 1; i <= n; i++) print "  public static final class " types[i] " {\n" body[types[i]] "  }"
      print "}" }' $T/R.txt "$d/R.txt" > "$out/R.java"
done

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=$PKG
EOF
