#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (pom.xml). Maven puts no AAR on a class path and has no
# Android resource step, so this script:
#  1. unpacks each AAR that copy-dependencies put in target/aars, and puts its classes on the class
#     path (target/classes; androidx.test's monitor, which Robolectric needs, in target/test-classes);
#  2. runs Debian's aapt once over the app's resources and every AAR's, writing the R classes of the
#     app and of each library package, and the resource apk Robolectric loads (with the assets);
#  3. tells Robolectric where the manifest and that apk are (com/android/tools/test_config.properties);
#  4. makes the localhost TLS key of the replacement backend and a trust store for the tests' JVM.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aar-unpacked" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_args=(-S src/main/res)
packages=com.lornevia.mindnotion.activity
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar-unpacked/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  fi
  case "$name" in androidx.test.*) classes="$target/test-classes" ;; *) classes="$target/classes" ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    # unzip exits 11 when a jar has no META-INF to leave out.
    [ ! -f "$jar" ] || unzip -qo "$jar" -x 'META-INF/*' -d "$classes" || [ $? = 11 ]
  done
  case "$name" in androidx.test.*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
  fi
done
# The CountryCodePicker stand-in (stubs/libs) is read through com.hbb20.R.
packages="$packages:com.hbb20"

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" \
  -I "$framework" --extra-packages "$packages" \
  -J "$target/generated-sources/r" -F "$target/resources.apk"

top=$(pwd)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/$target/resources.apk
EOF

tls="$target/tls"
if [ ! -f "$tls/truststore.p12" ]; then
  mkdir -p "$tls"
  keytool -genkeypair -alias localhost -keyalg RSA -keysize 2048 -dname CN=localhost \
    -ext SAN=dns:localhost -validity 3650 -storetype PKCS12 -keystore "$tls/localhost.p12" \
    -storepass changeit -keypass changeit
  keytool -exportcert -alias localhost -keystore "$tls/localhost.p12" -storepass changeit \
    -file "$tls/localhost.cer"
  keytool -importcert -noprompt -alias localhost -file "$tls/localhost.cer" -storetype PKCS12 \
    -keystore "$tls/truststore.p12" -storepass changeit
fi
