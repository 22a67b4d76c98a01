#!/bin/sh
# Builds the native stand-ins (see stubs/native/README.md) into the folder given as $1, against
# the JNI headers of the JDK given as $2 and the headers that javac -h wrote into $3, so that
# each JNI function is checked against its Java declaration.
set -e
out="$1"; jdk="$2"; jni="$3"; src=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$out"
cc="gcc -shared -fPIC -O1 -Wall -Werror=implicit-function-declaration -I$jdk/include -I$jdk/include/linux -I$jni"
$cc -I"$src/mtc" -o "$out/libmtc.so" "$src"/mtc/*.c -lpthread
if ls "$src"/zmf/*.c >/dev/null 2>&1; then
  $cc -I"$src/zmf" -o "$out/libzmf.so" "$src"/zmf/*.c -lpthread
fi
# The engine's loaders also ask for libuvccam.so, a camera driver that no job here calls.
echo 'void uvccam_stand_in(void) {}' | $cc -x c -o "$out/libuvccam.so" -
