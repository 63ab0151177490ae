#!/bin/bash
# Build step run by Maven (generate-sources): readies the AARs, the sources and the resources.
#  1. unpacks the AARs that Maven copied to target/aar-files, points those built on the old support library
#     at AndroidX (build/jetify.py) and mends the AARs' res/ for Debian's aapt (it predates some of their markup);
#  2. puts each AAR's classes.jar (and libs/*.jar) into target/classes, since Maven puts no AAR on a class path;
#  3. copies src/main/java and stubs/ to target/src, less the files that README.md lists as not yet built;
#  4. packages the app's and the AARs' resources with aapt into target/resources.ap_ and writes R for
#     ir.sybevio.root and for each library package.
set -euo pipefail
target=$1
framework=$2
aars=$target/aars
cd "$(dirname "$0")/.."

for aar in "$target"/aar-files/*.aar; do
  dir=$aars/$(basename "$aar" .aar)
  [ "$dir" -nt "$aar" ] || { rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"; }
done

# the AARs still built on the old support library are pointed at AndroidX, as Jetifier does
python3 build/jetify.py "$aars"/com.afollestad.material-dialogs.core "$aars"/com.jaredrummler.animated-svg-view \
  "$aars"/com.joanzapata.iconify.android-iconify "$aars"/me.zhanghai.android.materialprogressbar.library \
  "$aars"/com.squareup.picasso.picasso

for values in "$aars"/*/res/values/values.xml; do
  sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr name="(android:[A-Za-z]+)" format="[^"]*"\s*/>#<attr name="\1"/>#g' \
    -e 's#<attr format="[a-z]*" name="(android:[A-Za-z]+)"\s*/>#<attr name="\1"/>#g' \
    -e '/<attr name="android:lStar"\/>/d' "$values"
done

mkdir -p "$target/classes"
for jar in "$aars"/*/classes.jar "$aars"/*/libs/*.jar; do
  [ -f "$jar" ] && unzip -qqo "$jar" -d "$target/classes"
done

rm -rf "$target/src"
mkdir -p "$target/src"
sed -n '/^<!-- not-built -->/,/^<!-- \/not-built -->/p' README.md | sed -n 's/^- `\([^`]*\)`.*/\1/p' > "$target/not-built.txt"
for root in src/main/java stubs; do
  [ -d $root ] || continue
  (cd $root && find . -name '*.java' -o -name '*.kt') | sed 's#^\./##' | while read -r f; do
    grep -qxF "$root/$f" "$target/not-built.txt" && continue
    mkdir -p "$target/src/$(dirname "$f")"
    cp "$root/$f" "$target/src/$f"
  done
done

res=(-S src/main/res)
packages=()
for dir in "$aars"/*/; do
  [ -d "$dir/res" ] || continue
  res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
# the app's assets and the AARs' (Iconify's fonts, ...) in one folder, as Android's build merges them
rm -rf "$target/assets"
mkdir -p "$target/assets"
for dir in "$aars"/*/assets src/main/assets; do
  [ -d "$dir" ] && cp -r "$dir"/. "$target/assets/"
done
assets=(-A "$target/assets")
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"

# androidx.core's ColorStateListInflaterCompat reads R.styleable.ColorStateListItem_android_lStar,
# whose attribute (API 31) was dropped above; it points at the index of core's own lStar attribute.
find "$target/generated-sources/r" -name R.java -exec sed -i -E \
  's/^(\s*)public static final int ColorStateListItem_lStar = ([0-9]+);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' {} +
