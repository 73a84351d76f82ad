// Ajax engine for the forms that com.cj.ajax.AjaxFormTag writes: their onSubmit calls these functions.

function formParametersById(id) {
  return formParameters(document.getElementById(id));
}

function formParametersByName(name) {
  return formParameters(document.forms[name]);
}

// the form's named, enabled fields as name=value pairs joined by &
function formParameters(form) {
  var pairs = [];
  function add(name, value) {
    pairs.push(encodeURIComponent(name) + "=" + encodeURIComponent(value));
  }
  for (var i = 0; i < form.elements.length; i++) {
    var field = form.elements[i];
    if (!field.name || field.disabled) continue;
    if ((field.type == "checkbox" || field.type == "radio") && !field.checked) continue;
    if (field.type.indexOf("select") == 0) {
      for (var j = 0; j < field.options.length; j++) {
        if (field.options[j].selected) add(field.name, field.options[j].value);
      }
    } else {
      add(field.name, field.value);
    }
  }
  return pairs.join("&");
}

function cjAjaxEngineGet(url, handler, error, beforeAction, afterAction) {
  cjAjaxEngineSend("GET", url, null, handler, error, beforeAction, afterAction);
}

function cjAjaxEnginePost(url, params, handler, error, beforeAction, afterAction) {
  cjAjaxEngineSend("POST", url, params, handler, error, beforeAction, afterAction);
}

// one asynchronous request; a null function is skipped
function cjAjaxEngineSend(method, url, body, handler, error, beforeAction, afterAction) {
  var request = new XMLHttpRequest();
  request.open(method, url, true);
  if (method == "POST") request.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
  request.onreadystatechange = function () {
    if (request.readyState != 4) return;
    if (afterAction) afterAction();
    if (request.status >= 200 && request.status < 300) {
      if (handler) handler(request.responseText);
    } else if (error) {
      error(request.status);
    }
  };
  if (beforeAction) beforeAction();
  request.send(body);
}
