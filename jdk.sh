# Sourced by run.sh, test.sh and .ci/run: takes the JDK at /usr/lib/jvm/temurin-25-jdk-* (amd64
# or arm64) as JAVA_HOME and puts it first on PATH; stops the caller when there is none.
JAVA_HOME=$(ls -d /usr/lib/jvm/temurin-25-jdk-* 2>/dev/null | sort | tail -1 || true)
if [[ -z "$JAVA_HOME" ]]; then
    echo "$0: no JDK 25 found at /usr/lib/jvm/temurin-25-jdk-*" >&2
    exit 1
fi
export JAVA_HOME
export PATH="$JAVA_HOME/bin:$PATH"
# Maven 3.8/3.9 on JDK 24+ warns about sun.misc.Unsafe at every start; this silences it.
export MAVEN_OPTS="${MAVEN_OPTS:---sun-misc-unsafe-memory-access=allow}"
