// Shared by the pages: the app calls init(...) after each load; api() asks the forum server and shows what render(answer) returns.
document.write('<meta name=viewport content="width=device-width"><style>body{font:16px sans-serif;margin:0}.r{display:block;padding:12px;border-bottom:1px solid #ddd;color:#222;text-decoration:none}small{display:block;color:#888}.m{padding:12px;color:#c33}p,h3{margin:0}</style>');
function esc(s){return String(s).replace(/[&<>"']/g,function(c){return'&#'+c.charCodeAt(0)+';'})}
function say(m){document.body.innerHTML='<p class=m>'+esc(m)+'</p>'}
function qs(n,a){var m=location.search.match('[?&]'+n+'=(\\d+)');return m?m[1]:a}
function api(q,render){
 var x=new XMLHttpRequest();
 try{x.open('GET',NativeInterface.getPhpwindUrl()+'api?a='+q+'&securityKey='+encodeURIComponent(NativeInterface.getSecurityKey()||''))}catch(e){return say('Cannot reach the app')}
 x.onload=function(){try{var r=JSON.parse(x.responseText)}catch(e){return say('Bad answer from the server')}
  if(r.code!='0')return say(r.msg||'Error '+r.code);document.body.innerHTML=render(r)};
 x.onerror=function(){say('Cannot reach the server')};
 x.send()}
function rows(l,f){return l.length?l.map(f).join(''):'<p class=m>Nothing here yet</p>'}
function row(href,title,sub){return'<a class=r href="'+href+'">'+esc(title)+'<small>'+esc(sub)+'</small></a>'}
function posts(r){return rows(r.list,function(p){return row('postDetail.html?id='+p.id,p.title,'by '+p.author)})}
