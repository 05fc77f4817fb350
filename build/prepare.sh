#!/usr/bin/env bash
# Run by Maven before compiling: unpacks each AAR's classes (Maven puts no AAR on a class path),
# makes R and the resource package with aapt, and tells Robolectric where they are.
set -e
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/tmp $t/generated-sources/r
for aar in $(find $t/aar -name '*.aar'); do
    case $aar in
        */androidx/*) out=$t/test-classes ;;
        *) out=$t/classes ;;
    esac
    unzip -p "$aar" classes.jar > $t/aar/classes.jar
    unzip -qo $t/aar/classes.jar -d $out
done
aapt package -f -m -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res \
    -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<CONF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=cn.privatix.jwydt
CONF
