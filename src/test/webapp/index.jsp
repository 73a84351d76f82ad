<%@ taglib prefix="cj" uri="urn:com.cj.ajax" %>
<!DOCTYPE html>
<html>
<head>
<title>AjaxFormTag example</title>
<script src="cjajax.js"></script>
<script>
  function show(text) { document.getElementById('answer').textContent = text; }
  function failed(status) { log('error ' + status); }
  function sending() { log('sending'); }
  function answered() { log('answered'); }
  function log(text) { document.getElementById('log').textContent += text + ' '; }
  function allowed() { return document.getElementById('allow').checked; }
</script>
</head>
<body>
<p>POST to echo.jsp, with all four functions:</p>
<cj:ajaxForm id="post" method="POST" action="echo.jsp" handler="show" error="failed" beforeAction="sending" afterAction="answered">
  <input name="text" value="hello">
  <label><input type="checkbox" name="box" value="yes"> box</label>
  <input type="submit" value="Send">
</cj:ajaxForm>
<p>GET with a name only and no action, to this page's own URL:</p>
<cj:ajaxForm name="search" handler="show">
  <input name="q" value="a b">
  <input type="submit" value="Send">
</cj:ajaxForm>
<p>Neither id nor name, to a page that does not exist:</p>
<cj:ajaxForm method="POST" action="missing.jsp" handler="show" error="failed">
  <input type="submit" value="Send">
</cj:ajaxForm>
<p>Neither id nor name, to echo.jsp, sent only when onSubmit's function answers true:</p>
<cj:ajaxForm method="POST" action="echo.jsp" handler="show" onSubmit="allowed">
  <label><input type="checkbox" id="allow"> allow</label>
  <input name="text" value="allowed">
  <input type="submit" value="Send">
</cj:ajaxForm>
<p>Log: <span id="log"></span></p>
<pre id="answer"></pre>
</body>
</html>
