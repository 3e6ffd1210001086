#!/bin/sh
# Run by the build (pom.xml, generate-sources): puts the classes of the AARs that Maven copied to
# target/aar on the class path, and makes R and the resource apk with Debian's aapt.
set -e
cd target
for aar in aar/*.aar; do
    dir=${aar%.aar}
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d classes; fi
    done
done
mkdir -p r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -J r -F app.apk -M ../src/main/AndroidManifest.xml \
    -S ../src/main/res -S aar/com.android.support.appcompat-v7/res \
    -S aar/com.android.support.support-compat/res -S aar/com.android.support.coordinatorlayout/res \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout \
    -I /usr/share/android-framework-res/framework-res.apk
# Robolectric reads the app's resources, package, versionName and targetSdk from here.
printf 'android_resource_apk=%s/app.apk\nandroid_merged_manifest=%s/../src/main/AndroidManifest.xml\n' \
    "$PWD" "$PWD" > test-classes/com/android/tools/test_config.properties
