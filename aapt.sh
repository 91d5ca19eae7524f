# Unpacks each AAR that Maven copied to target/aars, puts its classes into
# target/classes, and links all resources (the app's first, so they win) against Debian's
# framework-res.apk: R.java for the app and for every library package, and target/resources.ap_.
set -e
S=""; P=""
mkdir -p target/generated-sources/r target/classes
for f in target/aars/*.aar; do
  d=target/aar/$(basename "$f" .aar)
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d target/classes -x 'META-INF/*'
  if [ -n "$(find "$d/res" -type f 2>/dev/null | head -1)" ]; then
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  -F target/resources.ap_ --extra-packages "${P#:}"
