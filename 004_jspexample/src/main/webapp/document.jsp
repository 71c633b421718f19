<%@ page contentType="text/html; charset=UTF-8" session="false" %>
<%@ taglib prefix="client" uri="http://sydedex.nl/client/jsp" %>
<html>
<head><title>${repository.requestContent.xml.root.title}</title></head>
<body>
<%@ include file="/WEB-INF/nav.jspf" %>
<p>View: document</p>
<h1>${repository.requestDocument.HTMLPart['title']}</h1>
<p class="introduction">${repository.requestContent.xml.root.introduction}</p>
<div class="body">${repository.requestDocument.HTMLPart['body']}</div>
<div class="content">Content tag: <client:content partName="body" documentPath="/content/news/item2.xml"/></div>
<p>Type: ${repository.requestMetadata.propertyValue['type']['http://sydedex.nl/cms/1.0']}</p>
</body>
</html>
