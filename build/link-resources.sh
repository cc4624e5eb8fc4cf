#!/usr/bin/env bash
# Links src/main/AndroidManifest.xml and src/main/res with aapt into <target>/smartsetup.ap_, the
# resource package that Robolectric reads, and fails where an id that aapt gives differs from a
# value in the committed R.java files. Usage: link-resources.sh <target dir> <framework-res.apk>
set -euo pipefail
out=$1
gen=$out/aapt-r
rm -rf "$gen"
mkdir -p "$gen"
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res -I "$2" \
    -F "$out/smartsetup.ap_" -m -J "$gen" --extra-packages com.raltenia.smartsetuplibrary

# every type.name=value of an R.java, one a line
ids() {
    awk '/ class [a-z]+ \{/ { type = $5 } / int [A-Za-z0-9_]+=0x/ { sub(/.* int /, ""); sub(/;.*/, ""); print type "." $0 }' "$1" | sort
}
status=0
for pkg in smartsetup smartsetuplibrary; do
    committed=src/main/java/com/raltenia/$pkg/R.java
    differ=$(comm -23 <(ids "$committed") <(ids "$gen/com/raltenia/$pkg/R.java"))
    if [ -n "$differ" ]; then
        echo "aapt gives other ids than $committed for:" >&2
        echo "$differ" >&2
        status=1
    fi
done
exit $status
