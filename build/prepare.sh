#!/usr/bin/env bash
# Run by Maven (generate-sources): Maven puts no AAR on a class path, so this unpacks the AARs that
# dependency:copy-dependencies left in target/aar, puts their classes in target/classes where javac
# and the tests see them, has Debian's aapt write R for the app and every library package and link
# the resources into target/app.ap_ for Robolectric, and makes the backend stand-in's certificate.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aars $t/generated-sources/r
mkdir -p $t/aars $t/classes $t/generated-sources/r
res=() pkgs=()
for aar in $t/aar/*.aar; do
    d=$t/aars/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ ! -f "$jar" ] || unzip -q -o "$jar" -d $t/classes
    done
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
rm -rf $t/classes/META-INF
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -F $t/app.ap_
if [ ! -f $t/standin.jks ]; then
    keytool -genkeypair -alias standin -keyalg RSA -validity 3650 -dname CN=backend.example \
        -ext SAN=dns:backend.example,dns:delivery-api.example,dns:delivery.example \
        -keystore $t/standin.jks -storepass standin -keypass standin
fi
# Robolectric finds the linked resources through test_config.properties; standin.args points the
# backend's host names at this machine and trusts the stand-in's certificate (tests and the start).
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/app.ap_
android_custom_package=panorama.alqassim.intshardeliveryagent
EOT
cat > $t/standin.args <<EOT
-Djdk.net.hosts.file=$PWD/stubs/host/hosts
-Djavax.net.ssl.trustStore=$PWD/$t/standin.jks
-Djavax.net.ssl.trustStorePassword=standin
EOT
