#!/usr/bin/env bash
# Puts the support library's AAR classes on the class path, makes R with Debian's aapt, writes
# Robolectric's test_config.properties and the stand-in server's certificate.
set -euo pipefail
cd "$(dirname "$0")/../.."
base=$(pwd)
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" \
    "$target/android" "$target/stub"

n=0
res_args=()
packages=()
unpack() { # list, class folder, merge resources
    local list=$1 classes=$2 merge=$3 aar dir pkg
    [ -s "$list" ] || return 0
    while IFS= read -r -d: aar || [ -n "$aar" ]; do
        aar=${aar%$'\n'}
        [ -n "$aar" ] || continue
        n=$((n + 1))
        dir=$target/aar/$(printf %02d $n)-$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
        done
        if [ "$merge" = yes ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_args+=(-S "$dir/res")
            if [ -s "$dir/R.txt" ]; then
                pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
                packages+=("$pkg")
            fi
        fi
    done < "$list"
}
unpack "$target/aar/main.list" "$target/classes" yes
unpack "$target/aar/test.list" "$target/test-classes" no

extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res_args[@]}" "${assets[@]}" --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/android/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/android/resources.ap_
android_custom_package=com.cameras.prettygirls
PROPS

# The stand-in server's self-signed certificate, for every host name in stubs/hosts.
if [ ! -f "$target/stub/truststore.p12" ]; then
    san=$(awk '!/^#/ && NF > 1 {for (i = 2; i <= NF; i++) printf "dns:%s,", $i}' stubs/hosts)
    keytool -genkeypair -storetype PKCS12 -keystore "$target/stub/keystore.p12" -storepass stubstub -keypass stubstub \
        -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
        -ext "SAN=${san}ip:127.0.0.1" >/dev/null 2>&1
    keytool -exportcert -keystore "$target/stub/keystore.p12" -storepass stubstub -alias stub \
        -file "$target/stub/stub.cer" >/dev/null 2>&1
    keytool -importcert -noprompt -storetype PKCS12 -keystore "$target/stub/truststore.p12" -storepass stubstub \
        -alias stub -file "$target/stub/stub.cer" >/dev/null 2>&1
fi
