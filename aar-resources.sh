#!/usr/bin/env bash
# Build step (Maven runs it in generate-sources): makes the AARs that Maven copied to target/aar
# usable. It unpacks their classes where javac and surefire see them (target/classes) and, with
# Debian's aapt, generates com.mivifen.house.R and the R of every AAR package from the project's
# resources and the AARs', plus the resource apk that Robolectric loads (target/resources.ap_).
set -euo pipefail
out=target
res=(-S src/main/res)
pkgs=()
mkdir -p "$out/classes" "$out/generated-sources/r"
for aar in "$out"/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    python3 -m zipfile -e "$aar" "$dir"
    if [ -f "$dir/classes.jar" ]; then
        python3 -m zipfile -e "$dir/classes.jar" "$out/classes"
    fi
    if [ -d "$dir/res" ]; then
        # Debian's aapt rejects <id name="x"/> in values files.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
        res+=(-S "$dir/res")
    fi
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
    --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" -F "$out/resources.ap_"
