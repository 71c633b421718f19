package nl.sydedex.client.el.html.impl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.sydedex.client.api.content.DocumentPath;
import nl.sydedex.client.el.context.RepositoryContext;
import nl.sydedex.client.el.context.RepositoryContextHolder;
import nl.sydedex.client.el.html.DocumentPathsReplacer;
import nl.sydedex.client.el.html.HTMLPart;

/**
 * Finds every quoted href and src attribute value. A value that starts with exactly one slash is a
 * repository path below the base path of the current repository bean and becomes that path's
 * external URL; other values (http://..., //host/..., relative paths, #anchors) stay as they are.
 */
public class RegexpDocumentPathsReplacer implements DocumentPathsReplacer {

    // group 1: the attribute up to the quote, group 2: the quote, group 3: the value
    private static final Pattern ATTRIBUTE = Pattern.compile("(\\s(?:href|src)\\s*=\\s*)([\"'])(.*?)\\2",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    public HTMLPart replaceDocumentPaths(HTMLPart htmlPart) {
        String html = htmlPart.toString();
        Matcher matcher = ATTRIBUTE.matcher(html);
        StringBuffer sb = new StringBuffer();
        RepositoryContext context = null;
        DocumentPath basePath = null;
        while (matcher.find()) {
            String value = matcher.group(3);
            if (value.startsWith("/") && !value.startsWith("//")) {
                // The context is only needed, and only looked up, when there is a path to rewrite.
                if (context == null) {
                    context = RepositoryContextHolder.getRepositoryContext();
                    basePath = context.getRepositoryBean().getBasePath();
                }
                value = context.getExternalURL(basePath.createRelativePath(value));
            }
            matcher.appendReplacement(sb, Matcher.quoteReplacement(matcher.group(1) + matcher.group(2) + value + matcher.group(2)));
        }
        if (context == null) {
            return htmlPart;
        }
        matcher.appendTail(sb);
        return new StringHTMLPart(sb.toString());
    }
}
