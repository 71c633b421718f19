<%@ page contentType="text/html; charset=UTF-8" session="false" %>
<%@ taglib prefix="client" uri="http://sydedex.nl/client/jsp" %>
<html>
<head><title>${repository.requestContent.xml.root.title}</title></head>
<body>
<%@ include file="/WEB-INF/nav.jspf" %>
<p>View: news</p>
<h1>${repository.requestDocument.HTMLPart['title']}</h1>
<p class="date">${repository.requestContent.xml.root.date}</p>
<div class="body">${repository.requestDocument.HTMLPart['body']}</div>
<h2>News list</h2>
<client:news/>
<h2>News by page</h2>
<client:paging query="nl.sydedex.client.jspexample.NewsPageQuery" var="page" location="/content/news"/>
<ul>
<% for (Object doc : ((nl.sydedex.client.el.apiextension.ExtendedDocumentCollection) pageContext.getAttribute("page")).getDocuments()) {
     pageContext.setAttribute("doc", doc); %>
<li>${doc.HTMLPart['title']}</li>
<% } %>
</ul>
<p>Total: ${page.total}, pages: ${page.noPages}, page: ${page.currentPage}</p>
<p>Type: ${repository.requestMetadata.propertyValue['type']['http://sydedex.nl/cms/1.0']}</p>
</body>
</html>
