#!/usr/bin/env bash
# Builds and tests the live web app:
#   1. mvn -B package            unit tests (Surefire) and target/live.war
#   2. ./run.sh --background     Payara Micro with the WAR and the stand-ins
#   3. Failsafe job tests (*IT under src/test/java, system property live.url) against it
#   4. if a job test is tagged "markdown-off": a second start without the markdown feature
#      (FEATURES= ./run.sh --background) and only those tests
# What run.sh started is always stopped. Exits non-zero on any failure.
set -euo pipefail

cd "$(dirname "$0")"

. ./jdk.sh

LIVE_URL=${LIVE_URL:-http://localhost:8080/live}
MARKDOWN_OFF_TAG=markdown-off

trap './run.sh --stop' EXIT

mvn -B package

second_pass=false
if grep -rqs "@Tag(\"$MARKDOWN_OFF_TAG\")" src/test/java; then
    second_pass=true
fi

./run.sh --background
if [[ "$second_pass" == true ]]; then
    mvn -B failsafe:integration-test failsafe:verify -Dlive.url="$LIVE_URL" \
        -DexcludedGroups="$MARKDOWN_OFF_TAG"
else
    mvn -B failsafe:integration-test failsafe:verify -Dlive.url="$LIVE_URL"
fi
./run.sh --stop

if [[ "$second_pass" == true ]]; then
    echo "test.sh: second pass without the markdown feature (tag $MARKDOWN_OFF_TAG)"
    FEATURES= ./run.sh --background
    mvn -B failsafe:integration-test failsafe:verify -Dlive.url="$LIVE_URL" \
        -Dgroups="$MARKDOWN_OFF_TAG"
    ./run.sh --stop
fi

echo "test.sh: all tests passed"
