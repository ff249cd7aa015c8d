/*
 * A key with its string value; Gson writes and reads the fields directly.
 */
package debian.platform;

/**
 * One stored preference.
 */
public class CommonPrefEntity
{
    private String key;
    private String value;

    public CommonPrefEntity(String key, String value)
    {
        this.key = key;
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }
}
