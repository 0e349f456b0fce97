#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run by exec-maven-plugin at process-sources
# after maven-dependency-plugin has copied the AARs, the build tools and the class path:
#  1. unpack each AAR (SmartRefreshLayout jetified first, it still names the old support library),
#     mend the three things Debian's aapt v1 rejects in library resources, and put each AAR's
#     classes into target/classes (the test-only AARs into target/test-classes);
#  2. link src/main/res and the libraries' res with aapt against the API 29 framework, writing R.java
#     for the app and every library package and the resources .ap_ that Robolectric reads;
#  3. compile the Kotlin sources (with Kotlin Android Extensions) into target/kotlin-classes and copy
#     them into target/classes, where javac finds them;
#  4. make the backend replacement's TLS key store and the trust store given to the test JVM.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
PKG=com.ixterel.zthx.driver
STAMP=$T/android.stamp
# Nothing to do when no source, resource or build file changed since the last run.
if [ -f $STAMP ] && [ -z "$(find src/main stubs/java build pom.xml -newer $STAMP -print -quit)" ]; then
    exit 0
fi

unpack() { # $1 aar, $2 folder, $3 classes folder
    rm -rf "$2" && mkdir -p "$2" "$3"
    unzip -qo "$1" -d "$2"
    [ -f "$2/classes.jar" ] && unzip -qo "$2/classes.jar" -d "$3"
    for jar in "$2"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$3"; done
    return 0
}

rm -rf $T/aar && mkdir -p $T/aar $T/jetified
for aar in $T/aars/refresh-*.aar; do
    java -cp "$T/tools/*" build/Jetify.java "$aar" "$T/jetified/$(basename "$aar")"
    mv "$T/jetified/$(basename "$aar")" "$aar"
done
for aar in $T/aars/*.aar; do unpack "$aar" "$T/aar/$(basename "$aar" .aar)" $T/classes; done
for aar in $T/test-aars/*.aar; do unpack "$aar" "$T/aar/test-$(basename "$aar" .aar)" $T/test-classes; done

# aapt v1 takes neither <id name=".."/> nor a format on a redeclared android: attribute, and wants
# "@+id/" where a library layout names an id it does not declare.
find $T/aar -path '*/res/values*/*.xml' -print0 | xargs -0 sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g'
find $T/aar -path '*/res/layout*/*.xml' -print0 | xargs -0 sed -i -e 's#"@id/#"@+id/#g'

RES=(-S src/main/res)
EXTRA=()
for dir in $T/aar/*/; do
    case "$dir" in *test-*) continue ;; esac
    [ -d "$dir/res" ] && RES+=(-S "$dir/res")
    lib=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$lib" ] && EXTRA+=("$lib")
done
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${RES[@]}" \
    -I $FRAMEWORK --extra-packages "$(IFS=:; echo "${EXTRA[*]}")" \
    -J $T/generated-sources/r -F $T/resources.ap_

rm -rf $T/kotlin-classes && mkdir -p $T/kotlin-classes
CP="$(cat $T/classpath.txt):$T/classes"
java -Xmx3g -cp "$T/tools/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler \
    -d $T/kotlin-classes -classpath "$CP" -jvm-target 1.8 -no-stdlib -no-reflect -nowarn \
    -Xskip-metadata-version-check -Xnullability-annotations=@android.annotation:ignore \
    -Xplugin=$(ls $T/tools/kotlin-android-extensions-*.jar) \
    -P plugin:org.jetbrains.kotlin.android:package=$PKG \
    -P "plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res" \
    src/main/java stubs/java $T/generated-sources/r
cp -r $T/kotlin-classes/. $T/classes/
touch $STAMP

TLS=$T/tls
if [ ! -f $TLS/truststore.p12 ]; then
    mkdir -p $TLS
    keytool -genkeypair -keystore $TLS/backend.p12 -storetype PKCS12 -storepass changeit -alias backend \
        -keyalg RSA -keysize 2048 -validity 3650 -dname CN=server.example \
        -ext SAN=dns:server.example,dns:api.example,dns:orders.example,dns:download.example,dns:aip.baidubce.com
    keytool -exportcert -keystore $TLS/backend.p12 -storepass changeit -alias backend -file $TLS/backend.crt
    keytool -importcert -noprompt -keystore $TLS/truststore.p12 -storetype PKCS12 -storepass changeit \
        -alias backend -file $TLS/backend.crt
fi
