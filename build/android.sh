#!/usr/bin/env bash
# Android build steps that Maven has no plugin for (run from pom.xml, generate-sources):
# unpacks the AAR dependencies' classes onto the class paths, and compiles the app's resources
# with the AARs' resources into target/resources.ap_ with Debian's aapt, checking that the
# committed R.java ids match the table and generating the libraries' R classes.
set -euo pipefail
framework=$1
t=target
rm -rf "$t/aar-x" "$t/generated-sources/r" "$t/aapt"
mkdir -p "$t/classes" "$t/test-classes" "$t/aar-x" "$t/generated-sources/r" "$t/aapt"
res=(-S src/main/res)
packages=()
for scope in main test; do
  out=$t/classes
  [ "$scope" = test ] && out=$t/test-classes
  for aar in "$t/aar/$scope"/*.aar; do
    name=$(basename "$aar" .aar)
    [ "$scope" = test ] && [ -e "$t/aar/main/$name.aar" ] && continue
    dir=$t/aar-x/$name
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
    done
    if [ -d "$dir/res" ]; then
      # aapt 1 knows <item type="id"> but not <id>, nor the API 31 attribute android:lStar.
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e '/<attr name="android:lStar"\s*\/>/d' {} +
      res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
      package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
      # androidx.viewpager's R is committed (src/main/java/androidx/viewpager/R.java).
      [ "$package" != androidx.viewpager ] && packages+=("$package")
    fi
  done
done

# aapt 1 rejects the manifest attributes of API 30 and later.
sed -E 's/ android:(dataExtractionRules|localeConfig|enableOnBackInvokedCallback)="[^"]*"//g' \
  src/main/AndroidManifest.xml > "$t/aapt/AndroidManifest.xml"

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M "$t/aapt/AndroidManifest.xml" "${res[@]}" -I "$framework" \
  -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"

# The committed R.java is the app's R class: each of its ids must be the table's id.
generated=$t/generated-sources/r/com/beldavio/app/R.java
declare -A table
class=
while read -r line; do
  if [[ $line =~ class\ ([a-z]+) ]]; then class=${BASH_REMATCH[1]}
  elif [[ $line =~ int\ ([A-Za-z0-9_]+)=(0x[0-9a-f]+)\; ]]; then table[$class.${BASH_REMATCH[1]}]=$((BASH_REMATCH[2]))
  fi
done < "$generated"
drift=0
while read -r line; do
  if [[ $line =~ class\ ([a-z]+) ]]; then class=${BASH_REMATCH[1]}
  elif [[ $line =~ int\ ([A-Za-z0-9_]+)\ =\ ([0-9]+)\; ]]; then
    key=$class.${BASH_REMATCH[1]}
    if [ "${table[$key]:-}" != "${BASH_REMATCH[2]}" ]; then echo "R.java: $key is ${BASH_REMATCH[2]}, the table has ${table[$key]:-none}"; drift=1; fi
  fi
done < src/main/java/com/beldavio/app/R.java
rm "$generated"
[ "$drift" = 0 ] || exit 1

# androidx.core's classes read ColorStateListItem_android_lStar, dropped above: alias it to lStar.
grep -rl 'int ColorStateListItem_lStar = ' "$t/generated-sources/r" | xargs sed -i -E \
  's/(int ColorStateListItem_lStar = ([0-9]+);)/\1 public static final int ColorStateListItem_android_lStar = \2;/'
