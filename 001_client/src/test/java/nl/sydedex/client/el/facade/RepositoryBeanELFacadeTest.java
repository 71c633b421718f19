/*
 * Checks that RepositoryBeanELFacade's map views resolve keys as paths below the bean's base path.
 * It also checks that a ClientException from the bean becomes an unchecked exception that carries
 * it as cause.
 */
package nl.sydedex.client.el.facade;

import static nl.sydedex.client.el.Fakes.*;
import static org.junit.Assert.*;

import java.util.Map;

import nl.sydedex.client.api.ClientException;
import nl.sydedex.client.api.content.DocumentPath;
import nl.sydedex.client.el.context.RepositoryBean;

import org.junit.Test;

public class RepositoryBeanELFacadeTest {

    /** ${repository.property[path][name]} fetches below the base path; a ClientException becomes unchecked. */
    @Test
    public void pseudoMapsFetchBelowBasePathAndRethrowClientExceptionUnchecked() {
        // getBasePath gives the root "/files" and fetchProperty echoes the full path and property
        // name. Every other call, such as a document fetch, throws ClientException.
        RepositoryBean bean = fake(RepositoryBean.class, (m, a) -> {
            if (m.equals("getBasePath")) {
                return path("");
            }
            if (m.equals("fetchProperty")) {
                return ((DocumentPath) a[0]).getFullPath() + "#" + a[1];
            }
            throw new ClientException("not found");
        });
        RepositoryBeanELFacade repository = new RepositoryBeanELFacade(bean);
        // "/poll/a.xml" joins the root to give "/files/poll/a.xml", and the inner map's key
        // "count" becomes the property name.
        assertEquals("/files/poll/a.xml#count", ((Map) repository.getProperty().get("/poll/a.xml")).get("count"));
        try {
            repository.getDocument().get("/missing.xml");
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof ClientException);
        }
    }
}
