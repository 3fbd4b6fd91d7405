#!/usr/bin/env bash
# Starts the backend stand-in, starts the app in its host (Robolectric) against it and writes the
# home screen to home.png (or the path given as $1); the stand-in is stopped at the end.
set -e
cd "$(dirname "$0")"
PORT=${PORT:-8181}
PNG=$(realpath -m "${1:-home.png}")
java stubs/server/StubServer.java "$PORT" &
STUB=$!
trap 'kill $STUB 2>/dev/null' EXIT
for i in $(seq 100); do
    (echo > /dev/tcp/127.0.0.1/$PORT) 2>/dev/null && break
    sleep 0.2
done
mvn -B -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false \
    -Delmetec.server=http://127.0.0.1:$PORT -Delmetec.png="$PNG" "${@:2}"
echo "home screen: $PNG"
