<%@ page trimDirectiveWhitespaces="true" contentType="text/plain; charset=UTF-8" %><%
  request.setCharacterEncoding("UTF-8");
  for (java.util.Map.Entry<String, String[]> field : request.getParameterMap().entrySet()) {
    out.println(field.getKey() + "=" + String.join(",", field.getValue()));
  }
%>
