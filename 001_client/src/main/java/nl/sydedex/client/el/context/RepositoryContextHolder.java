package nl.sydedex.client.el.context;

/**
 * Holder class for make the {@link RepositoryContext} available.
 */
public abstract class RepositoryContextHolder {
    
    /**
     * Hold the {@link RepositoryContext} for a given thread.
     */
    private static final ThreadLocal repositoryContextHolder = new ThreadLocal();
    
    /**
     * @param repositoryContext set the {@link RepositoryContext} for the current thread
     */
    public static void setRepositoryContext(RepositoryContext repositoryContext) {
        // The value stays bound to this thread until resetRepositoryContext is called, so pooled
        // threads keep it across requests otherwise.
        repositoryContextHolder.set(repositoryContext);
    }
    
    /**
     * @return the {@link RepositoryContext} for the current thread
     * @throws IllegalStateException if none is assigned to the current thread
     */
    public static RepositoryContext getRepositoryContext() {
        RepositoryContext repositoryContext = (RepositoryContext) repositoryContextHolder.get();
        // Fails fast rather than returning null, so callers never need their own null check.
        if (repositoryContext == null) {
            throw new IllegalStateException("No current RepositoryContext - perhaps an incorrect RepositoryFilter mapping?");
        }
        return repositoryContext;
    }
    
    /**
     * Reset, ie set the {@link RepositoryContext} for the current thread to null.
     */
    public static void resetRepositoryContext() {
        repositoryContextHolder.set(null);
    }

}
