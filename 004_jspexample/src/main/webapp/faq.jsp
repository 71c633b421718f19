<%@ page contentType="text/html; charset=UTF-8" session="false" %>
<%@ taglib prefix="client" uri="http://sydedex.nl/client/jsp" %>
<html>
<head><title>${repository.requestContent.xml.root.title}</title></head>
<body>
<%@ include file="/WEB-INF/nav.jspf" %>
<p>View: faq</p>
<h1>${repository.requestDocument.HTMLPart['title']}</h1>
<div class="body">${repository.requestDocument.HTMLPart['body']}</div>
<h2>All FAQs</h2>
<client:documentsByType contentType="faq"/>
<p>Type: ${repository.requestMetadata.propertyValue['type']['http://sydedex.nl/cms/1.0']}</p>
</body>
</html>
