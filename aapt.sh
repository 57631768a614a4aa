#!/bin/sh
# Run by Maven (exec-maven-plugin, phase generate-sources) in the project base directory, after
# maven-dependency-plugin copied the AAR/apklib dependencies to <build dir>/libs/main (compile scope)
# and <build dir>/libs/test (test scope). Needs: unzip, aapt (apt-get install aapt android-framework-res).
#  1. unzips every AAR, puts its classes.jar (+ libs/*.jar) into classes (test AARs: test-classes)
#  2. copies every apklib's src/ into generated-sources/android
#  3. one aapt run: R.java for the app and for each library package -> generated-sources/android,
#     compiled resources + binary manifest -> app.ap_ (read by Robolectric, see test_config.properties)
set -e
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
T=${1:-target}
GEN=$T/generated-sources/android
mkdir -p $T/classes $T/test-classes $GEN

RES="-S src/main/res"
PKGS=""
for scope in main test; do
  for f in $T/libs/$scope/*.aar $T/libs/$scope/*.apklib; do
    [ -f "$f" ] || continue
    d=${f%.*}
    rm -rf "$d" && unzip -qo "$f" -d "$d"
    dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d $dest; fi
    done
    [ $scope = main ] || continue
    if [ -d "$d/src" ]; then cp -R "$d/src/." $GEN/; fi
    if [ -d "$d/res" ]; then RES="$RES -S $d/res"; fi
    if [ -s "$d/R.txt" ] || [ -d "$d/res" ]; then
      PKGS="$PKGS $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    fi
  done
done

ASSETS=""
if [ -d src/main/assets ]; then ASSETS="-A src/main/assets"; fi
EXTRA=$(echo $PKGS | tr ' ' '\n' | sort -u | paste -s -d: -)

set -x
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" $RES $ASSETS \
  ${EXTRA:+--extra-packages $EXTRA} \
  -J $GEN -F $T/app.ap_
