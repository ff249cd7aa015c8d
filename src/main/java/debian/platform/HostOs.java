package debian.platform;

/**
 * The OS this JVM runs on, as far as the platform's factories tell them apart.
 */
public enum HostOs
{
    Linux, Other;

    public static HostOs current = System.getProperty("os.name").startsWith("Linux") ? Linux : Other;
}
