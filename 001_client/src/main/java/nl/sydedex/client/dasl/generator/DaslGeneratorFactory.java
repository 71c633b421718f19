package nl.sydedex.client.dasl.generator;

/**
 * Factory class to get DaslGenerator instances.
 * 
 * 
 */
public class DaslGeneratorFactory {

    /**
     * Creates a new generator on every call; instances are not shared.
     */
    public static DaslGenerator getGenerator() {
        return new DaslGeneratorImpl();
    }
}
