#!/bin/bash
# Run by the build: unpacks the AARs, pins app/resources' IDs in a public.xml and makes R and the
# resource apk with Debian's aapt; then tells Robolectric where they are.
set -e
t=$PWD/target
rm -rf $t/res && mkdir -p $t/res $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
cp -r src/main/res/. $t/res/
{
    echo '<resources>'
    for kind in drawable layout; do
        sed -n "s#.* int \(\w*\) = \([0-9]*\);#<public type=\"$kind\" name=\"\1\" id=\"\2\"/>#p" \
            src/main/java/app/resources/${kind^}Ids.java
    done
    echo '</resources>'
} > $t/res/values/public.xml
res=(-S $t/res)
packages=()
for scope in main test; do
    out=$t/classes; [ $scope = test ] && out=$t/test-classes
    for aar in $t/aar/$scope/*.aar; do
        dir=${aar%.aar}
        rm -rf $dir && mkdir -p $dir && (cd $dir && jar xf $aar)
        for jar in $dir/classes.jar $dir/libs/*.jar; do
            [ -f $jar ] && (cd $out && jar xf $jar)
        done
        [ $scope = test ] && continue
        [ -d $dir/res ] && res+=(-S $dir/res)
        # aapt v1 reads <id name="x"/> only in its older form
        sed -i 's/<id name=/<item type="id" name=/' $dir/res/values/values.xml 2>/dev/null || true
        packages+=($(grep -o 'package="[^"]*"' $dir/AndroidManifest.xml | cut -d'"' -f2))
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -J $t/generated-sources/r \
    --extra-packages $(IFS=:; echo "${packages[*]}") -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.renlerex.toysvideo
END
