#!/usr/bin/env bash
# Packages src/main/res and src/main/assets with Debian's aapt into target/resources.ap_,
# every resource id pinned to its value in the given R.java (two passes, see README).
# Usage: aapt-package.sh <framework-res.apk> <target dir>
set -euo pipefail
cd "$(dirname "$0")"
framework=$1
target=$2
manifest=src/main/AndroidManifest.xml
rjava=src/main/java/com/pelsatec/cat/R.java
gen=$target/aapt
rm -rf "$gen"
mkdir -p "$gen/pass1" "$gen/pass2" "$gen/res/values"

# Pass 1: which names the resources define.
aapt package -f -M "$manifest" -S src/main/res -I "$framework" -J "$gen/pass1"

# public.xml: the value R.java gives each defined name; every id declared in a values file.
awk '
  FNR == NR {
    if ($0 ~ /class [a-z_]+ \{/) { match($0, /class [a-z_]+/); type = substr($0, RSTART + 6, RLENGTH - 6) }
    else if ($0 ~ /int [A-Za-z0-9_]+ *= *[0-9]+;/) {
      match($0, /int [A-Za-z0-9_]+/); name = substr($0, RSTART + 4, RLENGTH - 4)
      match($0, /= *[0-9]+/); value = substr($0, RSTART, RLENGTH); sub(/= */, "", value)
      given[type "/" name] = value
    }
    next
  }
  /class [a-z_]+ \{/ { match($0, /class [a-z_]+/); type = substr($0, RSTART + 6, RLENGTH - 6); next }
  /int [A-Za-z0-9_]+ *=/ {
    match($0, /int [A-Za-z0-9_]+/); name = substr($0, RSTART + 4, RLENGTH - 4)
    if ((type "/" name) in given) {
      if (type == "id") ids = ids sprintf("  <item type=\"id\" name=\"%s\"/>\n", name)
      pub = pub sprintf("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name, given[type "/" name])
    }
  }
  END { printf "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n%s%s</resources>\n", ids, pub }
' "$rjava" "$(find "$gen/pass1" -name R.java)" > "$gen/res/values/public.xml"

# Pass 2: the package Robolectric reads.
aapt package -f -M "$manifest" -S "$gen/res" -S src/main/res --auto-add-overlay -A src/main/assets \
  -I "$framework" -J "$gen/pass2" -F "$target/resources.ap_"

# Every defined name must keep the value R.java gives it.
awk '
  function hex(s,   i, n) { n = 0; for (i = 3; i <= length(s); i++) n = n * 16 + index("0123456789abcdef", substr(s, i, 1)) - 1; return n }
  /class [a-z_]+ \{/ { match($0, /class [a-z_]+/); type = substr($0, RSTART + 6, RLENGTH - 6); next }
  /int [A-Za-z0-9_]+ *= *(0x)?[0-9a-f]+;/ {
    match($0, /int [A-Za-z0-9_]+/); name = substr($0, RSTART + 4, RLENGTH - 4)
    match($0, /= *(0x)?[0-9a-f]+/); value = substr($0, RSTART, RLENGTH); sub(/= */, "", value)
    if (value ~ /^0x/) value = hex(value)
    if (FNR == NR) given[type "/" name] = value
    else if ((type "/" name) in given && given[type "/" name] != value) { print "id differs from R.java: " type "/" name; bad = 1 }
  }
  END { exit bad }
' "$rjava" "$(find "$gen/pass2" -name R.java)"
