#!/usr/bin/env bash
# Compiles the whole of src/main/java (not only the build's list) with stubs/src and the generated R,
# kotlinc first, then javac, with no cap on the count of errors, and prints the errors by file.
# Output in $BUILD_DIR/whole (default target/whole): kotlinc.txt, javac.txt; counts per file on stdout.
set -uo pipefail
cd "$(dirname "$0")/.."
B=${BUILD_DIR:-$PWD/target}
W=$B/whole
mkdir -p $W
mvn -q -B -Dbuild.dir=$B generate-sources dependency:build-classpath -DincludeScope=compile \
  -Dmdep.outputFile=$W/cp.txt > $W/mvn.txt 2>&1 || { echo "generate-sources failed (aapt?), see $W/mvn.txt"; tail -20 $W/mvn.txt; }
M=${MAVEN_REPO:-$HOME/.m2/repository}
K=1.7.22
kcp=$M/org/jetbrains/kotlin/kotlin-compiler-embeddable/$K/kotlin-compiler-embeddable-$K.jar
for a in kotlin-stdlib kotlin-script-runtime kotlin-daemon-embeddable; do kcp=$kcp:$M/org/jetbrains/kotlin/$a/$K/$a-$K.jar; done
kcp=$kcp:$(ls $M/org/jetbrains/kotlin/kotlin-reflect/*/kotlin-reflect-*.jar | head -1)
kcp=$kcp:$(ls $M/org/jetbrains/intellij/deps/trove4j/*/trove4j-*.jar | head -1)
kcp=$kcp:$M/org/jetbrains/annotations/13.0/annotations-13.0.jar
cp=$B/aar-classes:$(cat $W/cp.txt)
rm -rf $W/kt $W/java $W/src; mkdir -p $W/kt $W/java
# STAYS_OUT=1: leave out the files listed in build/stays-out.txt (a copy of the tree without them)
S=src/main/java
if [ "${STAYS_OUT:-0}" = 1 ]; then
  cp -r src/main/java $W/src; S=$W/src
  grep -v '^#' build/stays-out.txt | while read -r f; do [ -n "$f" ] && rm -f "$S/$f"; done
fi
java -Xmx6g -cp "$kcp" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -jvm-target 1.8 -nowarn \
  -Xnullability-annotations=@android.annotation:ignore -cp "$cp" -d $W/kt \
  -Xplugin=$M/org/jetbrains/kotlin/kotlin-android-extensions/$K/kotlin-android-extensions-$K.jar \
  -P plugin:org.jetbrains.kotlin.android:package=com.privetor.activity \
  -P "plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res" \
  $S stubs/src $B/generated-sources/r > $W/kotlinc.txt 2>&1
find $S stubs/src $B/generated-sources/r -name '*.java' > $W/java-files.txt
javac -nowarn -encoding UTF-8 -source 8 -target 8 -Xmaxerrs 1000000 -proc:none -d $W/java \
  -cp "$W/kt:$cp" @$W/java-files.txt > $W/javac.txt 2>&1
echo "== kotlinc: $(grep -c ': error:' $W/kotlinc.txt) errors ($W/kotlinc.txt)"
grep ': error:' $W/kotlinc.txt | cut -d: -f1 | sed "s#^$S/##" | sort | uniq -c | sort -rn
echo "== javac: $(grep -c ': error:' $W/javac.txt) errors ($W/javac.txt)"
grep ': error:' $W/javac.txt | cut -d: -f1 | sed "s#^$S/##" | sort | uniq -c | sort -rn
