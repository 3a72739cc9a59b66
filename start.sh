#!/usr/bin/env bash
# Starts the stand-in game with the mod; with --replaymod also with the ReplayMod stand-in.
set -euo pipefail
cd "$(dirname "$0")"
for jdk in /usr/lib/jvm/temurin-25-jdk-*; do export JAVA_HOME="$jdk"; done
mods="mod/target/classes"
if [ "${1:-}" = "--replaymod" ]; then mods="$mods:stubs/replaymod/target/classes"; fi
mvn -B -q install -DskipTests
mvn -B -q -pl mod dependency:build-classpath -DexcludeArtifactIds=telvevik-replaymod -Dmdep.outputFile=target/classpath.txt
"$JAVA_HOME/bin/java" -javaagent:stubs/target/telvevik-stubs-1.0.0-agent.jar -Dfabric.gameDir=run \
    -cp "$mods:$(cat mod/target/classpath.txt)" net.minecraft.client.main.Main
