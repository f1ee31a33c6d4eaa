#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin copied
# every AAR into target/aar-files/.
#  0. unzip each AAR to target/aars/<name>/ (+ aapt1 syntax fix-ups)
#  1. AAR classes -> target/classes (javac/kotlinc/surefire all see target/classes);
#     test-only AARs -> target/test-classes
#  2. naive manifest merge, then aapt: R.java for the app and for every AAR package that
#     has resources, plus target/resources.ap_ (compiled resources) for Robolectric
#  3. target/test-classes/com/android/tools/test_config.properties (read by Robolectric)
# usage: android-prep.sh <basedir> <builddir>
set -euo pipefail
base=$1; out=$2
aars=$out/aars
manifest=$base/src/main/AndroidManifest.xml
# Framework resources to link against: Debian's API-29 framework-res.apk (aapt 10 cannot read the
# API-35 resources.arsc inside android-all: "Entry offset ... points outside the Type's boundaries").
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "android-prep: aapt not found (run .ci/run, which installs it)" >&2; exit 1; }
[ -f "$framework" ] || { echo "android-prep: $framework not found (run .ci/run, which installs it)" >&2; exit 1; }

# 0. unzip each AAR (copied to target/aar-files by maven-dependency-plugin) once
mkdir -p "$aars"
for a in "$out"/aar-files/*.aar; do
  d=$aars/$(basename "$a" .aar)
  if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
    rm -rf "$d"; unzip -qo "$a" -d "$d"; rm -f "$d/lint.jar"
    # aapt2-only syntax that Debian's aapt (v1) rejects: <id name="x"/> -> <item type="id" name="x"/>
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
  fi
done

# 1. classes
stamp=$out/aar-classes.stamp
if [ ! -f "$stamp" ] || [ -n "$(find "$aars" -newer "$stamp" -name '*.jar' -print -quit)" ]; then
  mkdir -p "$out/classes"
  for j in "$aars"/*/classes.jar "$aars"/*/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$out/classes"
  done
  touch "$stamp"
fi

# 1b. test-only AARs (e.g. androidx.test:monitor from Robolectric): classes -> target/test-classes
for a in "$out"/aar-files-test/*.aar; do
  [ -f "$a" ] || continue
  [ -f "$out/aar-files/$(basename "$a")" ] && continue
  t=$out/test-aars/$(basename "$a" .aar)
  if [ ! -d "$t" ] || [ "$a" -nt "$t" ]; then
    rm -rf "$t"; mkdir -p "$t" "$out/test-classes"
    unzip -qo "$a" classes.jar -d "$t" && unzip -qo "$t/classes.jar" -d "$out/test-classes"
  fi
done

# 2. resources
res_args=(-S "$base/src/main/res")
pkgs=()
for d in "$aars"/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "${d}res"); fi
  if [ -s "$d/R.txt" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
# Framework attrs newer than the framework-res we link against (API 29), e.g. android:lStar (API 31):
# drop them from the AARs' declare-styleables; their R.styleable index is aliased below.
fw_attrs=$out/framework-attrs.txt
[ -s "$fw_attrs" ] || aapt dump resources "$framework" 2>/dev/null | grep -o 'android:attr/[A-Za-z_]*' | sed 's|android:attr/||' | sort -u > "$fw_attrs"
missing=$(cat "$aars"/*/res/values*/*.xml 2>/dev/null | grep -o '<attr name="android:[A-Za-z_]*"' | sed 's/.*android://; s/"//' | sort -u | comm -23 - "$fw_attrs")
for m in $missing; do
  grep -rl --include='*.xml' "<attr name=\"android:$m\"" "$aars"/*/res | xargs -r sed -i "/<attr name=\"android:$m\"[^>]*\/>/d"
done

# Merge the AARs' manifests (providers, services, meta-data) into the app's: Robolectric reads it.
merged=$out/merged-manifest/AndroidManifest.xml
mkdir -p "$(dirname "$merged")"
python3 "$base/tools/merge-manifests.py" "$manifest" "$merged" "$aars"/*/

gen=$out/generated-sources/aapt
pkg=$(grep -o 'package="[^"]*"' "$manifest" | head -1 | cut -d'"' -f2)
# R and BuildConfig are compiled here, once per change of the resources (R.java is ~20 MB)
sum=$( (cat "$merged"; find "$base/src/main/res" -type f | sort | xargs -r cat; ls "$out"/aar-files) | md5sum | cut -d' ' -f1)
if [ -f "$out/r-classes.sum" ] && [ "$(cat "$out/r-classes.sum")" = "$sum" ] && [ -f "$out/resources.ap_" ]; then
  need_r=0
else
  need_r=1
fi
if [ $need_r = 1 ]; then
rm -rf "$gen"; mkdir -p "$gen"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$merged" "${res_args[@]}" -I "$framework" \
  -J "$gen" ${extra:+--extra-packages "$extra"} \
  -F "$out/resources.ap_"

for m in $missing; do   # R.styleable.X_android_<m> -> same index as X_<m> (the library's own attr)
  find "$gen" -name R.java -exec sed -i -E "s/^([[:space:]]*)public static final int ([A-Za-z0-9_]+)_$m = ([0-9]+);/&\n\1public static final int \2_android_$m = \3;/" {} +
done

mkdir -p "$gen/${pkg//.//}"
cat > "$gen/${pkg//.//}/BuildConfig.java" <<JAVA
package $pkg;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "$pkg";
  public static final String BUILD_TYPE = "debug";
}
JAVA
mkdir -p "$out/classes"
find "$gen" -name '*.java' > "$out/r-sources.txt"
javac -nowarn -d "$out/classes" @"$out/r-sources.txt"
echo "$sum" > "$out/r-classes.sum"
fi

# 3. Robolectric: same keys the Android Gradle plugin writes
cfg=$out/test-classes/com/android/tools
mkdir -p "$cfg"
assets=$base/src/main/assets
cat > "$cfg/test_config.properties" <<PROPS
android_merged_manifest=$merged
android_resource_apk=$out/resources.ap_
android_merged_assets=$assets
android_custom_package=$pkg
PROPS
