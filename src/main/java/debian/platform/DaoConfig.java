package debian.platform;

/**
 * Names a LocalDao's file and its version.
 */
public class DaoConfig
{
    final String filename;
    final int ver;

    public DaoConfig(String filename, int ver)
    {
        this.filename = filename;
        this.ver = ver;
    }
}
