package nl.sydedex.client.dasl.generator;

/**
 * A DASL tag: its name and the key of its namespace, which the generator maps to the prefix the
 * query chose.
 */
public class DaslTag {

    private String name;
    private int nameSpace;

    /**
     * Constructor
     * @param name The name of the tag, without prefix.
     * @param nameSpace The namespace key of the tag.
     */
    public DaslTag(String name, int nameSpace) {
        this.name = name;
        this.nameSpace = nameSpace;
    }

    /**
     * Get the name of this tag.
     * @return The name of the tag.
     */
    public String getName() {
        return name;
    }

    /**
     * Get the namespace key of this tag.
     * @return The namespace key of the tag.
     */
    public int getNameSpace() {
        return nameSpace;
    }
}
