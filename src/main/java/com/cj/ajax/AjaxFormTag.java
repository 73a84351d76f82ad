package com.cj.ajax;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class AjaxFormTag extends BodyTagSupport {
  
  
  //autoincrement context attribute to handle
  //tags without id
  private static final String AJAXFORMTAG = "jxfrmtgcj2006";
  
  private String method = "GET";
  private String id = null;
  private String name = null;
  private String action = null;
  private String beforeAction = null;
  private String afterAction = null;
  private String error = null;
  private String handler = null;
  private String urlFunction = null;
  private String onSubmit = null;
  
  //body of the tag
  private String sBody = null;

  
  
  public String getMethod() {
    return method;
  }
  public void setMethod(String method) {
    this.method = method;
  }
  
  
  public void setId(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public void setUrlFunction(String urlFunction) {
    this.urlFunction = urlFunction;
  }

  public String getUrlFunction() {
    return urlFunction;
  }
  
  public void setError(String error) {
    this.error = error;
  }

  public String getError() {
    return error;
  }
  
  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
  
  public void setAction(String action) {
    this.action = action;
  }

  public String getAction() {
    return action;
  }
  
  
  public void setHandler(String handler) {
    this.handler = handler;
  }

  public String getHandler() {
    return handler;
  }  
  
  public void setOnSubmit(String onSubmit) {
    this.onSubmit = onSubmit;
  }

  public String getOnSubmit() {
    return onSubmit;
  }
  
  public void setBeforeAction(String beforeAction) {
    this.beforeAction = beforeAction;
  }

  public String getBeforeAction() {
    return beforeAction;
  }
  
   public void setAfterAction(String afterAction) {
    this.afterAction = afterAction;
  }

  public String getAfterAction() {
    return afterAction;
  }
  
  
  //read info from tag code
  public int doAfterBody() throws JspException {
    BodyContent bodyContent = getBodyContent();
    if (bodyContent == null) {
      sBody = "";
    } else {
      sBody = bodyContent.getString();
      bodyContent.clearBody();
    }
    // The body is always trimmed. A tag with no body gets an empty string, so the form is written
    // with empty content.
    sBody = sBody.trim();
    return (SKIP_BODY);
  }
  
  
  public int doEndTag() throws JspException {
    //buffer where we insert html
    StringBuffer sTag = new StringBuffer("");
    
    //generate an id when neither id nor name is given
    if (id == null && name==null) {    
      // The counter lives in page scope, so each form on one page without id or name gets the next
      // number: "_0", then "_1". The stored value is always one past the id just used.
      Integer oIdx = (Integer)pageContext.getAttribute(AJAXFORMTAG,PageContext.PAGE_SCOPE);
      if (oIdx==null) oIdx = new Integer(0);
      id = AJAXFORMTAG+"_"+oIdx;
      pageContext.setAttribute(AJAXFORMTAG, new Integer(oIdx.intValue()+1), PageContext.PAGE_SCOPE);
    }
    sTag.append("<form");
    if (id != null) {
      sTag.append(" id=\"");
      sTag.append(id);
      sTag.append("\"");
    }
    if (name != null) {
      sTag.append(" name=\"");
      sTag.append(name);
      sTag.append("\"");
    }    
    if (method != null) {
      sTag.append(" method=\"");
      sTag.append(method);
      sTag.append("\"");
    }
    //the action attribute is written only when given; otherwise the ajax call uses the request URL
    if (action != null) {
      sTag.append(" action=\"");
      sTag.append(action);
      sTag.append("\"");
    }
    //script actions to collect the form parameters and do ajax call
    sTag.append(" onSubmit=\"");
    // The user function must return a truthy value for the ajax call to run. The brace opened here
    // is closed only under the same condition further down, so both checks must stay in step.
    if (onSubmit != null) {
      sTag.append(" if (");
      sTag.append(onSubmit);
      sTag.append("()){");
    }
    sTag.append("cjAjaxFormParam=formParametersBy");
    // When both are set, the id wins. The name is used only when id is null, and that can happen
    // only if a name was given, because a missing pair gets a generated id above.
    if (id != null) {
      sTag.append("Id('");
      sTag.append(id);
    }
    else {
      sTag.append("Name('");
      sTag.append(name);
    }
    sTag.append("');cjAjaxEngine");
    // The comparison ignores case, so "get" counts as GET. A null method, or any other value,
    // takes the Post path.
    if ("GET".equalsIgnoreCase(method)) {
      sTag.append("Get(");
    }
    else  {
      sTag.append("Post(");
    }
    
    //default way
    if (action == null) {
      //we are posting to the actual url being requested
      HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
      // The request URI has no query string. That is appended separately, and only when it is
      // present and not empty.
      String url = request.getRequestURI();
      String queryString = request.getQueryString();
      if (queryString != null && queryString.length() > 0) {
        url = url +"?"+queryString;
      }
      if ("GET".equalsIgnoreCase(method)) {
        sTag.append("'");
        sTag.append(escapeScriptString(url));
        sTag.append("'");
        //we put the form parameters to our query string        
        if (url.indexOf("?") > 0 ) {
          sTag.append("+'&'+");
        }
        else {
          sTag.append("+'?'+");
        }
        sTag.append("cjAjaxFormParam");
      }
      else {
        sTag.append("'"+escapeScriptString(url)+"'");
      }
    }
    //the page to call via ajax is given by the action attribute
    else {
      if ("GET".equalsIgnoreCase(method)) {
        sTag.append("'");
        sTag.append(action);
        sTag.append("'");
        //we put the form parameters to our query string        
        if (action.indexOf("?") > 0 ) {
          sTag.append("+'&'+");
        }
        else {
          sTag.append("+'?'+");
        }
        sTag.append("cjAjaxFormParam");        
      }
      else {
        sTag.append("'"+action+"'");
      }
    }
    sTag.append(",");
    // The two engine calls differ in shape. GET becomes Get(url+params, handler, error, before,
    // after), with the parameters already in the URL. Any other method becomes Post(url, params,
    // handler, error, before, after).
    if (!"GET".equalsIgnoreCase(method)) {
      sTag.append("cjAjaxFormParam");
      sTag.append(",");      
    }
    //if handler is declared, use user defined function, otherwise
    // write null to use default ajax engine value
    if (handler == null) {
      sTag.append("null");
    }
    else {
      sTag.append(handler);
    }
    sTag.append(",");
    
    //same for other parameters
    if (error == null) {
      sTag.append("null");
    }
    else {
      sTag.append(error);
    }        
    sTag.append(",");
    
    if (beforeAction == null) {
      sTag.append("null");
    }
    else {
      sTag.append(beforeAction);
    }
    sTag.append(",");
    
    if (afterAction == null) {
      sTag.append("null");
    }
    else {
      sTag.append(afterAction);
    }
    sTag.append(");");
    if (onSubmit != null) sTag.append("}");
    // Returning false from onSubmit stops the browser's own submit, so only the ajax request is
    // sent.
    sTag.append("return false;\">");
    if (sBody != null) sTag.append(sBody);
    sTag.append("</form>");
    
    try {
      pageContext.getOut().write(sTag.toString());
    } catch (Exception e) {
      // Any failure while writing to the page surfaces as a JspException with a fixed message.
      throw new JspException("AjaxForm: could not write data");
    }
    //release
    dropData();
    return (EVAL_PAGE);
  }
  
  
  //escape text for a single-quoted JavaScript string inside a double-quoted HTML attribute
  private static String escapeScriptString(String s) {
    // Each character is replaced on its own, so replacements are never escaped a second time. For
    // example, a'b&c becomes a\'b&amp;c.
    StringBuffer out = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '\\': out.append("\\\\"); break;
        case '\'': out.append("\\'"); break;
        case '"': out.append("&quot;"); break;
        case '&': out.append("&amp;"); break;
        case '<': out.append("&lt;"); break;
        case '>': out.append("&gt;"); break;
        default: out.append(c);
      }
    }
    return out.toString();
  }
  
  
  public void release() {  
    dropData();
  }
  
  
  private void dropData() {
    method = "GET";  
    id = null;
    name = null;
    action = null;
    beforeAction = null;
    afterAction = null;
    error = null;
    handler = null;
    urlFunction = null;
    onSubmit = null;
    sBody = null;
  }
}
