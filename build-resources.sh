#!/bin/sh
# Run by Maven in generate-sources: unpacks the aars that maven-dependency-plugin copied to
# target/aar, builds the bundled database from its SQL script, makes the stand-in servers' key
# store, and has aapt make R and the binary resources (target/resources.ap_) for Robolectric.
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T/generated-sources/r $T/generated-res/raw $T/classes $T/test-classes $T/aar-res

rm -f $T/generated-res/raw/games_dba.db
sqlite3 $T/generated-res/raw/games_dba.db < src/main/sql/games_dba.sql

[ -f $T/stubs.p12 ] || keytool -genkeypair -keystore $T/stubs.p12 -storetype PKCS12 \
    -storepass changeit -alias stub -keyalg RSA -validity 3650 \
    -dname CN=www.pricecharting.com -ext SAN=dns:www.pricecharting.com >/dev/null 2>&1

RES="-S src/main/res -S $T/generated-res -S stubs/res"
PKGS="com.appyvet.rangebar"
for scope in compile test; do
    [ -d $T/aar/$scope ] || continue
    [ $scope = test ] && out=$T/test-classes || out=$T/classes
    for aar in $T/aar/$scope/*.aar; do
        name=$(basename "$aar" .aar)
        dir=$T/aar-res/$name
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $out
        for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $out; done
        [ $scope = compile ] || continue
        [ -d "$dir/res" ] && RES="$RES -S $dir/res"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        PKGS="$PKGS:$pkg"
    done
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$PKGS" \
    -J $T/generated-sources/r -F $T/resources.ap_
