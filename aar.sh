# Unpacks the AARs in target/aar into target/classes and links their resources with the app's (aapt, R classes).
set -e
cd target
for aar in aar/*.aar; do
  unzip -qo $aar -d ${aar%.aar}
  [ ! -f ${aar%.aar}/classes.jar ] || unzip -qo ${aar%.aar}/classes.jar -d classes
done
sed -i 's/<id name=/<item type="id" name=/' aar/*/res/values/values.xml
mkdir -p r
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M ../src/main/AndroidManifest.xml -S ../src/main/res $(printf -- '-S %s ' aar/*/res) \
  --extra-packages $(sed -n 's/.*package="\([^"]*\)".*/\1/p' aar/*/AndroidManifest.xml | paste -sd:) \
  -J r -F resources.ap_
javac -nowarn -d classes $(find r -name R.java)
