#!/usr/bin/env bash
# Prepares the Android parts of the JVM build: unpacks the AndroidX AARs copied by Maven onto the class
# folders, links the app's and the libraries' resources with aapt into the resource table that
# Robolectric loads, and compiles the libraries' R classes. The app keeps its committed R.java, whose
# ids res/values/public.xml pins. Usage: prepare-android.sh <project dir> <build dir>
set -euo pipefail
base=$1 out=$2 work=$2/android
rm -rf "$work" && mkdir -p "$work/res" "$work/gen" "$out/classes" "$out/test-classes"

unpack() { # <artifact> <class folder>
    local art=$1 dest=$2 name tmp
    name=$(basename "${art%.*}") tmp=$work/aar/$(basename "${art%.*}")
    if [[ $art == *.jar ]]; then
        unzip -qo "$art" -d "$dest"; rm -rf "$dest/module-info.class" "$dest/META-INF/versions"; return
    fi
    mkdir -p "$tmp" && unzip -qo "$art" -d "$tmp"
    for jar in "$tmp/classes.jar" "$tmp"/libs/*.jar; do
        [[ -f $jar ]] && unzip -qo "$jar" -d "$dest"
    done
    rm -rf "$dest/module-info.class" "$dest/META-INF/versions"
    [[ $dest == "$out/classes" ]] || return 0
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1)")
    if [[ -d $tmp/res ]] && [[ -n $(ls -A "$tmp/res") ]]; then
        # aapt v1 knows API 29: drop newer qualifiers and attributes, and the <id> shorthand.
        cp -r "$tmp/res" "$work/res/$name"
        find "$work/res/$name" -maxdepth 1 -type d -name '*-v3[0-9]*' -exec rm -rf {} +
        find "$work/res/$name" -name '*.xml' -exec sed -i -e '/android:lStar/d' \
            -e 's/<id name=/<item type="id" name=/g' {} +
        res_dirs+=(-S "$work/res/$name")
    fi
}

packages=() res_dirs=()
for art in "$out"/androidx/main/*; do unpack "$art" "$out/classes"; done
for art in "$out"/androidx/test/*; do unpack "$art" "$out/test-classes"; done

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
    "${res_dirs[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$work/gen" -F "$out/resources.ap_"
rm -f "$work/gen/com/example/quizer/R.java"
javac -nowarn -d "$out/classes" $(find "$work/gen" -name '*.java')

mkdir -p "$out/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$base/src/main/AndroidManifest.xml" \
    "$out/resources.ap_" > "$out/test-classes/com/android/tools/test_config.properties"
