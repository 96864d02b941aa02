#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path
# (target/classes), and builds the app's resources with Debian's aapt: R for the app and for each
# library package, and target/stickerkade.ap_ that Robolectric loads.
set -e
BASE="$1"; TARGET="$2"
AARS="$TARGET/aars"; AAR="$TARGET/aar"; GEN="$TARGET/generated-sources/r"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$AAR" "$TARGET/classes" "$GEN"
STAMP="$AAR/.stamp"
if [ ! -f "$STAMP" ] || [ -n "$(find "$AARS" -newer "$STAMP" -name '*.aar')" ]; then
  for f in "$AARS"/*.aar; do
    d="$AAR/$(basename "$f" .aar)"
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$TARGET/classes"
    done
    if [ -d "$d/res" ]; then
      # aapt 1 misreads some newer resource XML: rewrite it to the older forms.
      find "$d/res" -name '*.xml' -path '*values*' -exec perl -pi -e \
        's#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g; s#(<attr [^>]*>)#my $t = $1; $t =~ s/ format="[^"]*"// if $t =~ /name="android:/; $t#ge' {} +
      find "$d/res" -name '*.xml' -path '*layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
  done
  touch "$STAMP"
fi
RES=(-S "$BASE/src/main/res")
for d in "$AAR"/*/; do [ -d "$d/res" ] && RES+=(-S "$d/res"); done
aapt package -m -f --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" "${RES[@]}" -A "$BASE/src/main/assets" \
  -I "$FRAMEWORK" -J "$GEN" -F "$TARGET/stickerkade.ap_" --output-text-symbols "$TARGET"
python3 "$BASE/tools/library_r.py" "$TARGET/R.txt" "$AAR" "$GEN"
