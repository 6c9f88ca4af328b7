#!/usr/bin/env bash
# Starts the stand-in servers from stubs/ (backend and Aligulac) on 127.0.0.1, then the app's
# launcher under Robolectric pointed at them (AppStart), which prints the screens it reaches.
# Extra arguments go to Maven, e.g. -Dgoogle.account.id=42 to sign in with that Google account.
set -euo pipefail
cd "$(dirname "$0")/.."
BACKEND_PORT="${BACKEND_PORT:-18180}" ALIGULAC_PORT="${ALIGULAC_PORT:-18181}"
mvn -q -B test-compile
CP="target/classes:$(find ~/.m2/repository/org/robolectric/android-all -name 'android-all-15-robolectric-14663667-2.jar' | head -1)"
java -cp "$CP" backend.BackendServer "$BACKEND_PORT" & BACKEND=$!
java -cp "$CP" aligulac.AligulacServer "$ALIGULAC_PORT" & ALIGULAC=$!
trap 'kill $BACKEND $ALIGULAC' EXIT
for port in "$BACKEND_PORT" "$ALIGULAC_PORT"; do
  until (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; do sleep 0.2; done
done
mvn -q -B surefire:test -Dtest=AppStart -Dbackend.port="$BACKEND_PORT" -Daligulac.port="$ALIGULAC_PORT" "$@"
