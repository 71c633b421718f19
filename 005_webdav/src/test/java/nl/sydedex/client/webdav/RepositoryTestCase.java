package nl.sydedex.client.webdav;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import nl.sydedex.client.api.content.DocumentPath;
import nl.sydedex.stubs.repository.RepositoryServer;

import org.junit.After;
import org.junit.Before;

/**
 * Starts the repository stand-in on a free port over a temporary copy of stubs/repository and
 * builds a WebdavConfig for it, as a user would from properties.
 */
public abstract class RepositoryTestCase {

    protected File folder;
    protected RepositoryServer server;
    protected WebdavConfig config;

    @Before
    public void startRepository() throws IOException {
        Path source = new File(System.getProperty("basedir", "."), "../stubs/repository").toPath();
        Path target = Files.createTempDirectory("repository");
        for (Path p : walk(source)) {
            Path copy = target.resolve(source.relativize(p).toString());
            if (!Files.exists(copy))
                Files.copy(p, copy);
        }
        folder = target.toFile();
        server = RepositoryServer.start(0, folder);
        config = new WebdavConfig(properties(server.getPort()));
    }

    @After
    public void stopRepository() throws IOException {
        server.stop();
        List<Path> paths = walk(folder.toPath());
        paths.sort(Comparator.reverseOrder());
        for (Path p : paths)
            Files.delete(p);
    }

    protected static Properties properties(int port) {
        Properties p = new Properties();
        p.setProperty(AbstractWebdavConfig.WEBDAV_HOST, "127.0.0.1");
        p.setProperty(AbstractWebdavConfig.WEBDAV_PORT, String.valueOf(port));
        p.setProperty(AbstractWebdavConfig.WEBDAV_USERNAME, "editor");
        p.setProperty(AbstractWebdavConfig.WEBDAV_PASSWORD, "secret");
        p.setProperty(AbstractWebdavConfig.WEBDAV_REALM, "repository");
        p.setProperty(AbstractWebdavConfig.WEBDAV_NAMESPACE, "default");
        p.setProperty(AbstractWebdavConfig.WEBDAV_FILESPATH, "/files");
        return p;
    }

    /**
     * A path below the files path, e.g. "/content/news/item1.xml".
     */
    protected DocumentPath path(String relative) {
        return config.getBasePath().createRelativePath(relative);
    }

    /**
     * The file in the temporary repository folder behind a path.
     */
    protected File file(DocumentPath path) {
        return new File(folder, path.getFullPath());
    }

    private static List<Path> walk(Path root) throws IOException {
        try (Stream<Path> s = Files.walk(root)) {
            return s.collect(Collectors.toList());
        }
    }
}
