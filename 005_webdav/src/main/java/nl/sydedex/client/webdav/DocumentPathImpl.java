/*
 * Normalises WebDAV paths and splits each into a root part and a part below it. The constructor
 * cleans every input with fixPath and builds the root from the files path, placed after the
 * context root, or after the namespace when the context root is null. It then joins the path
 * elements and either appends them to the root or checks that they start with it. Each instance
 * keeps the settings it was built from, so the create methods derive further paths under the same
 * root, and equality uses those settings and the full path.
 */
package nl.sydedex.client.webdav;

import java.util.regex.Pattern;

import nl.sydedex.client.api.content.DocumentPath;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class DocumentPathImpl
implements DocumentPath {

  //~ Static fields/initializers ---------------------------------------------

  private static final long serialVersionUID = 1L;

  //~ Instance fields --------------------------------------------------------

  private String            contextroot;
  private String            namespace;
  private String            filesPath;
  private String            fullPath;
  private String            rootPath;
  private String            relativePath;

  //~ Constructors -----------------------------------------------------------

  public DocumentPathImpl(final String namespace, final String contextroot, final String filesPath, final String path, final boolean isRelative) {
    this(namespace, contextroot, filesPath, new String[] { path }, isRelative);
  }

  public DocumentPathImpl(final String namespace, final String contextroot, final String filesPath, final String[] pathElems, final boolean isRelative) {
    if (namespace == null) {
      throw new IllegalArgumentException("namespace may not be null");
    }
    if (pathElems == null) {
      throw new IllegalArgumentException("pathElems may not be null");
    }

    if (contextroot != null) {
      // A context root of "/" becomes "", the same as fixPath gives for "" or "/", so a root under
      // it starts directly with the files path.
      this.contextroot = contextroot.equals("/") ? "" : fixPath(contextroot);
    } else {
      this.contextroot = null;
    }
    this.namespace = namespace.replaceAll("/+", ""); //TODO careful, what if you want to navigate to a parent namespace?
    this.filesPath = fixPath(filesPath);

    if (this.contextroot != null) {
      rootPath = fixPath(this.contextroot + this.filesPath);
    } else {
      // Namespace "cms" and files path "files" give root "/cms/files"; with context root "/app"
      // instead, it would be "/app/files".
      rootPath = fixPath(this.namespace + this.filesPath);
    }

    final StringBuffer buf = new StringBuffer();
    for (int i = 0; i < pathElems.length; i++) {
      // Each element is normalised before joining, so separators never double. Elements {"a/",
      // "/b"} give "/a" + "/b" = "/a/b", and an empty element adds nothing.
      buf.append(fixPath(pathElems[i]));
    }
    final String path = fixPath(buf.toString());

    if (isRelative) {
      // Under root "/cms/files", relative "a/b" yields full path "/cms/files/a/b" and relative
      // path "/a/b".
      fullPath = rootPath + path;
      relativePath = path;
    } else {
      fullPath = path;

      // The root must be followed by a slash or the end. Under root "/cms/files", "/cms/files/x"
      // gives relative "/x", and "/cms/filesx" is refused.
      if (fullPath.equals(rootPath) || fullPath.startsWith(rootPath + "/")) {
        relativePath = fullPath.substring(rootPath.length(), fullPath.length());
      } else {
        throw new IllegalArgumentException("Absolute path '" + fullPath + "' cannot be constructed if root path is configured as '" + rootPath + "'");
      }
    }
  }

  private static final Pattern multipleSlashes = Pattern.compile("/{2,}");

  //~ Methods ----------------------------------------------------------------

  private String fixPath(String path) {
    if (path == null || path.length() == 0) {
      path = "/";
    }
    path = multipleSlashes.matcher(path).replaceAll("/");
    if (!path.startsWith("/")) {
      path = "/" + path;
    }
    if (path.endsWith("/")) {
      path = path.substring(0, path.length() - 1);
    }
    return path;
  }

  public String getContextRoot() {
    return contextroot;
  }

  public String getNamespace() {
    return namespace;
  }

  public String getFilesPath() {
    return filesPath;
  }

  public String getRootPath() {
    return rootPath;
  }

  public String getRelativePath() {
    return relativePath;
  }

  public String getFullPath() {
    return fullPath;
  }

  public DocumentPath createAbsolutePath(final String absolute) {
    return createAbsolutePath(new String[] { absolute });
  }

  public DocumentPath createAbsolutePath(final String[] pathElems) {
    return new DocumentPathImpl(namespace, contextroot, filesPath, pathElems, false);
  }

  public DocumentPath createRelativePath(final String relative) {
    return createRelativePath(new String[] { relative });
  }

  public DocumentPath createRelativePath(final String[] pathElems) {
    return new DocumentPathImpl(namespace, contextroot, filesPath, pathElems, true);
  }

  public String toString() {
    return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE).append("namespace", namespace).append("contextroot", contextroot != null ? contextroot : "").append("filesPath", filesPath).append("fullPath", fullPath).append("rootPath", rootPath).append("relativePath", relativePath).toString();
  }

  /**
   * Root path and relative path are not compared because both follow from the compared fields. The
   * root comes from context root, namespace and files path, and the relative path is the full path
   * minus the root.
   */
  public boolean equals(final Object obj) {
    boolean eq = false;

    if (obj == null) {
      eq = false;
    } else if (!(obj instanceof DocumentPathImpl)) {
      eq = false;
    } else if (this == obj) {
      eq = true;
    } else {
      final DocumentPathImpl rhs = (DocumentPathImpl) obj;
      eq = (contextroot == null && rhs.contextroot == null || contextroot != null && rhs.contextroot != null && contextroot.equals(rhs.contextroot)) && namespace.equals(rhs.namespace) && filesPath.equals(rhs.filesPath) && fullPath.equals(rhs.fullPath);
    }

    return eq;
  }

  /**
   * Includes the derived root and relative paths, which equal objects share, so the hash stays
   * consistent with equals. A null context root is left out rather than appended.
   */
  public int hashCode() {
    int hash = 0;
    if (contextroot != null) {
      hash = new HashCodeBuilder(23, 77).append(namespace).append(contextroot).append(filesPath).append(fullPath).append(rootPath).append(relativePath).toHashCode();
    } else {
      hash = new HashCodeBuilder(23, 77).append(namespace).append(filesPath).append(fullPath).append(rootPath).append(relativePath).toHashCode();
    }
    return hash;
  }
}
