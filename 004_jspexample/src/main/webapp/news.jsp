<%@ page contentType="text/html; charset=UTF-8" session="false" %>
<html>
<head><title>${repository.requestContent.xml.root.title}</title></head>
<body>
<%@ include file="/WEB-INF/nav.jspf" %>
<p>View: news</p>
<h1>${repository.requestDocument.HTMLPart['title']}</h1>
<p class="date">${repository.requestContent.xml.root.date}</p>
<div class="body">${repository.requestDocument.HTMLPart['body']}</div>
<p>Type: ${repository.requestMetadata.propertyValue['type']['http://sydedex.nl/cms/1.0']}</p>
</body>
</html>
