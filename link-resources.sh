#!/bin/bash
# Links the app's resources into target/app.ap_ with the ids that R.java pins, and unpacks
# androidx.test:monitor's classes from the Maven repository given as $1 for the tests.
set -e
T=target/res
rm -rf $T && mkdir -p $T/values $T/drawable $T/raw target/npm target/monitor
awk '/class [a-z]+ \{/ { t = $5 } / = 0x/ { n = $4; if (t == "style") gsub("_", ".", n); print t, n, substr($6, 1, 10) }' \
  src/main/java/com/LordaTix/android/R.java > target/ids
{ echo '<resources>'; awk '{ print "<public type=\"" $1 "\" name=\"" $2 "\" id=\"" $3 "\"/>" }' target/ids; echo '</resources>'; } \
  > $T/values/public.xml
# Unpacks an npm package into each node_modules path that the bundler flattened into R.java's names.
fetch() {
  local tgz=$(cd target/npm && npm pack -s "$1") d
  for d in "${@:2}"; do mkdir -p target/npm/$d && tar xzf target/npm/$tgz -C target/npm/$d --strip-components=1; done
}
fetch @expo/vector-icons@14.0.4 node_modules/@expo/vector-icons
fetch @expo-google-fonts/manrope@0.2.3 node_modules/@expo-google-fonts/manrope
fetch expo-router@4.0.21 node_modules/expo-router
fetch @react-navigation/elements@2.2.5 \
  node_modules/expo-router/node_modules/@react-navigation/{bottom-tabs,native-stack}/node_modules/@react-navigation/elements
declare -A types
while read -r t n id; do types[$n]=$t; done < target/ids
(cd target/npm && find node_modules -type f) | while read -r f; do
  n=${f%.*} && n=${n,,} && n=${n//\//_} && n=${n//[^a-z0-9_]/}
  t=${types[$n]}
  if [ -n "$t" ]; then cp "target/npm/$f" "$T/$t/$n.${f##*.}"; fi
done
aapt2 compile --dir src/main/res -o target/main.zip
aapt2 compile --dir $T -o target/picked.zip
aapt2 compile --dir stubs/res -o target/stubs.zip
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
  -o target/app.ap_ target/main.zip target/picked.zip target/stubs.zip
cd target/monitor && jar xf "$1/androidx/test/monitor/1.8.0/monitor-1.8.0.aar" classes.jar
