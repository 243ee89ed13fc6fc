#!/usr/bin/env bash
# Android part of the Maven build (called by exec-maven-plugin at generate-sources).
#  1. unpacks every AAR that maven-dependency-plugin copied into AAR_MAIN / AAR_TEST
#  2. extracts their classes.jar (+ libs/*.jar) into CLASSES / TEST_CLASSES, which Maven
#     puts on the compile and test class paths (Maven itself never puts an AAR there)
#  3. runs Debian's aapt over the app's res/ and every AAR's res/: R.java for the app
#     package and for each AAR package that has resources (one id space), plus a
#     resources apk that Robolectric loads (test_config.properties -> android_resource_apk)
# usage: android-res.sh MANIFEST APP_RES AAR_MAIN AAR_TEST CLASSES TEST_CLASSES R_OUT APK_OUT
set -euo pipefail
manifest=$1 app_res=$2 aar_main=$3 aar_test=$4 classes=$5 test_classes=$6 r_out=$7 apk_out=$8
AAPT=${AAPT:-/usr/bin/aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

unpack_aars() { # DIR_WITH_AARS CLASS_OUTPUT
  local dir=$1 out=$2 aar name
  mkdir -p "$out"
  shopt -s nullglob
  for aar in "$dir"/*.aar; do
    name=$(basename "$aar" .aar)
    rm -rf "${dir:?}/$name"
    unzip -q -o "$aar" -d "$dir/$name"
    if [ -d "$dir/$name/res" ]; then
      # aapt v1 does not accept two AAPT2-era forms found in androidx AARs:
      #   <id name="x"/>                        -> <item type="id" name="x"/>
      #   <attr format="..." name="android:x"/>  -> <attr name="android:x"/>  (framework attr re-declared in a styleable)
      find "$dir/$name/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
    fi
    for jar in "$dir/$name/classes.jar" "$dir/$name"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$out"; fi
    done
  done
  shopt -u nullglob
  rm -f "$out/META-INF/MANIFEST.MF"
}
unpack_aars "$aar_main" "$classes"
unpack_aars "$aar_test" "$test_classes"

res_args=(-S "$app_res")
pkgs=()
for d in "$aar_main"/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then   # the library declares resources, so its classes use its own R
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done

rm -rf "$r_out"
mkdir -p "$r_out" "$(dirname "$apk_out")"
extra=$(IFS=:; echo "${pkgs[*]}")
"$AAPT" package -f -m --auto-add-overlay \
  -M "$manifest" "${res_args[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$r_out" ${extra:+--extra-packages "$extra"} \
  -F "$apk_out"
# the app keeps its own hand-written Manifest class; drop the one aapt makes from <permission>
find "$r_out" -name Manifest.java -delete
