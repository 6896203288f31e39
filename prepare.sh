# Unpacks the AARs that maven-dependency-plugin copied into target/aar, puts their classes on the
# class paths and builds R and the resource apk with aapt.
set -e
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk
RES="-S src/main/res"
PKGS=
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
for aar in $(find $T/aar -name '*.aar' | sort); do
  scope=$(basename $(dirname $aar))
  dir=$T/aar-x/$(basename $aar .aar)
  mkdir -p $dir && (cd $dir && jar xf $aar)
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for j in $dir/classes.jar $dir/libs/*.jar; do [ -f $j ] && (cd $out && jar xf $j); done
  if [ $scope != test ]; then
    [ -d $dir/res ] && RES="$RES -S $dir/res"
    PKGS=$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml | head -1)
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES -I $FW \
  --extra-packages ${PKGS#:} -J $T/generated-sources/r -F $T/fmd.apk
