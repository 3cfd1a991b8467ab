#!/usr/bin/env bash
# Android's build steps that Maven lacks: puts the AARs' classes on the class path, makes R with
# Debian's aapt, tells Robolectric where the resources are, and makes the campus stand-in's certificate.
set -euo pipefail
t=target
framework=/usr/share/android-framework-res/framework-res.apk
res_args=() packages=()
for file in "$t"/aars/*.aar; do
  aar=${file%.aar}
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  mkdir -p "$t/classes"
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$t/classes" -x 'META-INF/*' 
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res_args+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework" --auto-add-overlay --extra-packages "$extra" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOT
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=at.DS.mobilecis
EOT
if [ ! -f "$t/cis-trust.p12" ]; then
  rm -f "$t/cis-stub.p12"
  keytool -genkeypair -keystore "$t/cis-stub.p12" -storetype PKCS12 -storepass changeit -alias cis \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=cis.technikum-wien.at \
    -ext SAN=dns:cis.technikum-wien.at,dns:webmail.technikum-wien.at,dns:imap.technikum-wien.at,dns:moodle.technikum-wien.at,dns:localhost
  keytool -exportcert -keystore "$t/cis-stub.p12" -storepass changeit -alias cis -file "$t/cis.crt"
  keytool -importcert -noprompt -keystore "$t/cis-trust.p12" -storetype PKCS12 -storepass changeit -alias cis -file "$t/cis.crt"
fi
