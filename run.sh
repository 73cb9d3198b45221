#!/usr/bin/env bash
# The start command: builds if needed, then starts the API stand-in and the app under Robolectric,
# does the actions given as arguments and prints the screen after each (see README.md).
set -euo pipefail
cd "$(dirname "$0")"
if [ ! -f target/cp.txt ] || [ ! -f target/test-classes/de/pelraro/android/mailapp/Harness.class ] \
  || [ -n "$(find src stubs build pom.xml -newer target/cp.txt -print -quit)" ]; then
  mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
fi
printf '%s\n' "$@" > target/harness-actions.txt
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED -Dharness.actions=target/harness-actions.txt \
  -cp "target/test-classes:target/classes:target/test-aar-classes:$(cat target/cp.txt)" \
  org.junit.runner.JUnitCore de.pelraro.android.mailapp.Harness
