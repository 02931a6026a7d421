# Unpacks the AARs that Maven copied into target/classes, then links their res/ and the app's with
# Debian's aapt, making R for every package and the resource apk that Robolectric reads.
set -e
cd target
rm -rf aar gen && mkdir -p aar gen classes
for a in dependency/*.aar; do
  d=aar/$(basename $a .aar)
  unzip -qo $a -d $d
  [ ! -f $d/classes.jar ] || unzip -qo $d/classes.jar -d classes
  # aapt does not take <id name=…/> in values: write it as an id item.
  [ ! -d $d/res ] || { S="$S -S $d/res"; sed -i 's/<id name=/<item type="id" name=/' $d/res/values/*.xml 2>/dev/null || :; }
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt p -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${P#:} -J gen -F r.apk
javac -nowarn -d classes $(find gen -name R.java)
