<%@ page contentType="text/html; charset=UTF-8" session="false" %>
<%@ taglib prefix="client" uri="http://sydedex.nl/client/jsp" %>
<%-- Outside the filter's base path (/site): the repository tag gives this page its own repository bean --%>
<client:repository context="/WEB-INF/repository.properties"/>
<html>
<head><title>Repository tag</title></head>
<body>
<p>View: repository</p>
<h1>${repository.document['/content/contact.xml'].HTMLPart['title']}</h1>
<div class="body">${repository.document['/content/contact.xml'].HTMLPart['body']}</div>
</body>
</html>
