<%@ page contentType="text/html; charset=UTF-8" session="false" %>
<%@ taglib prefix="client" uri="http://sydedex.nl/client/jsp" %>
<html>
<head><title>${repository.requestContent.xml.root.title}</title></head>
<body>
<%@ include file="/WEB-INF/nav.jspf" %>
<p>View: contact</p>
<h1>${repository.requestDocument.HTMLPart['title']}</h1>
<p class="introduction">${repository.requestContent.xml.root.introduction}</p>
<div class="body">${repository.requestDocument.HTMLPart['body']}</div>
<h2>Poll</h2>
<client:poll location="/content/polls/poll1"/>
<p>Type: ${repository.requestMetadata.propertyValue['type']['http://sydedex.nl/cms/1.0']}</p>
</body>
</html>
