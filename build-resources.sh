#!/bin/bash
# Called by the pom (generate-sources): unpacks the AARs and the pull-to-refresh apklib that
# maven-dependency-plugin copied to target/aar-files, puts their classes on the class path,
# makes R for the app and every library package with aapt, and writes Robolectric's config.
set -e
T=target
rm -rf $T/aars $T/apklib $T/generated-sources/r
mkdir -p $T/aars $T/apklib $T/classes $T/test-classes $T/generated-sources/r $T/test-classes/com/android/tools
pkgs=()
res=()
for f in $T/aar-files/*.aar; do
    n=$(basename "$f" .aar)
    d=$T/aars/$n
    unzip -qo "$f" -d "$d"
    out=$T/classes
    [[ $n == androidx.test* ]] && out=$T/test-classes
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
    done
    [[ $n == androidx.test* ]] && continue
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    [ -d "$d/res" ] && res+=(-S "$d/res")
done
unzip -qo $T/aar-files/com.github.chrisbanes.pulltorefresh.library.apklib -d $T/apklib/pulltorefresh
res+=(-S $T/apklib/pulltorefresh/res)
pkgs+=(com.handmark.pulltorefresh.library)

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=np.com.pesalaya.onlinegharbazar
PROPS
