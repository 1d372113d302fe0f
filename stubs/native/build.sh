#!/bin/bash
# Builds the JNI stand-in of fentalor_safety (see fentalor_safety.c) into BUILD_DIR/native/.
# usage: stubs/native/build.sh BUILD_DIR   (needs gcc and OpenSSL's headers: libssl-dev)
set -euo pipefail
OUT=${1:?build dir}/native
SRC=$(cd "$(dirname "$0")" && pwd)/fentalor_safety.c
JDK=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$OUT"
if [ ! "$OUT/libfentalor_safety.so" -nt "$SRC" ]; then
  gcc -shared -fPIC -O2 -Wall -Wno-deprecated-declarations -I"$JDK/include" -I"$JDK/include/linux" \
    "$SRC" -o "$OUT/libfentalor_safety.so" -lcrypto
fi
