#!/usr/bin/env bash
# Builds the JNI libraries for this machine: every folder src/main/cpp/NAME and stubs/native/NAME
# becomes target/native/libNAME.so from its *.c files; a file LDLIBS in the folder names what it
# links against (e.g. -lsqlite3). Surefire and the start command put target/native on
# java.library.path, so System.loadLibrary("NAME") finds it.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/native
mkdir -p "$out"
jh=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
shopt -s nullglob
for d in src/main/cpp/*/ stubs/native/*/; do
  name=$(basename "$d")
  srcs=("$d"*.c)
  [ ${#srcs[@]} -eq 0 ] && continue
  libs=""; [ -f "$d/LDLIBS" ] && libs=$(cat "$d/LDLIBS")
  gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -I"$d" "${srcs[@]}" -o "$out/lib$name.so" $libs
done
