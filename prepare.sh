# Writes R.java and the resource table; unpacks two AARs' classes from the Maven repository $1.
set -e
mkdir -p target/r target/classes target/test-classes
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res -I /usr/share/android-framework-res/framework-res.apk -J target/r -F target/app.ap_
unpack() { unzip -p "$1" classes.jar > target/aar.jar && (cd target/$2 && jar xf ../aar.jar); }
unpack "$1/androidx/core/core-ktx/1.13.1/core-ktx-1.13.1.aar" classes
unpack "$1/androidx/test/monitor/1.8.0/monitor-1.8.0.aar" test-classes
