#!/usr/bin/env bash
# Run by Maven (generate-sources) after copy-dependencies: unpacks each AAR's classes onto the class
# paths, links the app's resources with the AARs' into target/app.apk with Debian's aapt, and writes
# the AARs' R classes to target/generated-sources/r. The app's own R is the committed R.java.
set -e
cd target
res=() packages=()
for aar in aar/*.aar test-aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  out=classes && [[ $aar == test-aar/* ]] && out=test-classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  [ $out = classes ] || continue
  packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
  if [ -d "$dir/res" ]; then
    # aapt1 reads neither the short <id name=".."/> nor a format on an android: attribute.
    find "$dir/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/' {} +
    res+=(-S "$dir/res")
  fi
done
packages=($(printf '%s\n' "${packages[@]}" | sort -u))
extra=$(IFS=:; echo "${packages[*]:1}")
mkdir -p generated-sources/r
aapt package -f --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F app.apk -m -J generated-sources/r \
  --custom-package "${packages[0]}" --extra-packages "$extra"
