# Builds R and the binary resources with Debian's aapt from res/ and the androidx AARs' res/ (called by Maven: res.sh BUILD_DIR).
set -e
T=${1:-target}; case $T in /*) ;; *) T=$PWD/$T;; esac; mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools $T/aars
S=""; P=""
for a in $T/aar/*.aar; do
  d=$T/aars/$(basename $a .aar)
  if [ ! -d $d ]; then
    mkdir -p $d; unzip -q -o $a -d $d
    # aapt v1 knows neither <id name=".."/> nor attributes newer than framework-res.apk (API 29)
    if [ -d $d/res ]; then
      find $d/res -name '*.xml' -exec sed -i -E -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr name="android:lStar"[^>]*/>##g' -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' -e 's#[[:space:]]android:lStar="[^"]*"##g' -e 's#<item name="android:lStar">[^<]*</item>##g' {} +
    fi
  fi
  if [ -f $d/classes.jar ]; then unzip -o -q $d/classes.jar -d $T/classes; fi
  if [ -d $d/res ]; then S="$S -S $d/res"; fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); if [ -n "$pkg" ]; then P="$P:$pkg"; fi
done
for a in $T/aar-test/*.aar; do [ -f "$a" ] || continue; unzip -p $a classes.jar > $T/t.jar; unzip -o -q $T/t.jar -d $T/test-classes; done
# framework-res.apk (API 29) does not know the API 34 service type: aapt gets the manifest without it
sed 's/ android:foregroundServiceType="[^"]*"//' AndroidManifest.xml > $T/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M $T/AndroidManifest.xml -S res $S -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages ${P#:}
# the stripped android:lStar leaves core's code without its R.styleable *_android_lStar fields: give them the app-namespace lStar index
find $T/generated-sources/r -name R.java -exec sed -i -E 's/^( +public static final int )([A-Za-z0-9]+)_lStar( = [0-9]+;)$/&\n\1\2_android_lStar\3/' {} +
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=vellavio.battery
P
