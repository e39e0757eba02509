#!/bin/sh
# Loads each H5 page in headless Chromium against the forum stand-in, as alice, and checks it shows its rows.
cd "$(dirname "$0")/../.." || exit 1
P=${PORT:-8811}; B=http://127.0.0.1:$P/; T=$(mktemp -d); ok=0; bad=0
java stubs/forum/ForumServer.java $P stubs/forum/forum-data.txt >/dev/null & S=$!
trap 'kill $S; rm -rf $T' EXIT
for i in $(seq 100); do curl -s $B >/dev/null && break; sleep .2; done
K=$(curl -s -d username=alice -d password=alice123 "${B}api?a=login" | sed 's/.*"securityKey":"\([^"]*\)".*/\1/')
cp src/main/assets/phpwind-native-h5/* $T
page() { # page[?query] key init-arg, then texts the page must show
	n=$((ok+bad)); f=${1%%\?*}; q=${1#$f}
	{ cat $T/$f.html; echo "<script>NativeInterface={getPhpwindUrl:function(){return'$B'},getSecurityKey:function(){return'$2'}};onload=function(){init('$3')}</script>"; } >$T/c$n.html
	${CHROMIUM:-chromium} --headless --no-sandbox --disable-gpu --disable-quic --no-first-run --disable-background-networking \
		--disable-component-update --disable-sync --user-data-dir=$T/u$n --allow-file-access-from-files \
		--virtual-time-budget=5000 --dump-dom "file://$T/c$n.html$q" >$T/d$n 2>/dev/null
	w=$1; shift 3
	for t; do grep -qF "$t" $T/d$n || { echo "FAIL $w: no '$t'"; bad=$((bad+1)); return; }; done
	ok=$((ok+1)); echo "ok $w"
}
page myFllowUser $K '' bob carol dave 'mySpace.html?uid=2'
page myTags $K '' '#Hiking' '#Photography'
page myCollect $K '' 'Best bread recipe' 'Trail shoes: "light" or &lt;sturdy&gt;?' 'postDetail.html?id=5'
page mySpace $K 1 'Weekend hike to the lake' 'My first film camera'
page 'mySpace?uid=3' $K 1 'Sunset photos'
page myPost $K '' 'Tried it, works great!' 'Beautiful colours.'
page postDetail $K 1 'Weekend hike to the lake' 'Which lake is that?' 'Looks lovely'
page 'postDetail?id=3' $K 1 'Best bread recipe' 'Tried it, works great!'
page myTags bad '' 'not logged in'
echo "pages: $ok passed, $bad failed"
[ $bad = 0 ]
