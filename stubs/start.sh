#!/usr/bin/env bash
# Builds the app and starts it on Robolectric (the Android host), with the server stand-ins.
# Commands come from standard input: see stubs/start/host/GameConsole.java or the README.
set -e
cd "$(dirname "$0")/.."
mvn -q -B -DskipTests test-compile < /dev/null >&2
mvn -q -B dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt < /dev/null >&2
# Robolectric's native graphics (real PNG compression) where its native runtime has them: Linux x86_64.
graphics=()
if [ "$(uname -sm)" = "Linux x86_64" ]; then
    graphics=(-Drobolectric.graphicsMode=NATIVE --add-opens java.base/java.io=ALL-UNNAMED)
fi
exec java -XX:+UnlockDiagnosticVMOptions -XX:-BytecodeVerificationRemote -Drobolectric.usePreinstrumentedJars=false "${graphics[@]}" \
    -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" host.GameConsole
