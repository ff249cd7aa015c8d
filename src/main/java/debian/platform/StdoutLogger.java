/*
 * Writes the platform's log calls to stdout, one line each. d puts the tag, a colon and then each
 * message after a space, e.g. tag "Tag" with "value", 2 prints "Tag: value 2". e prints the tag,
 * the message and the throwable's toString, separated by ": ".
 */
package debian.platform;

import rogo.iot.module.platform.ILogR;

/**
 * Prints one line to stdout for each log call.
 */
public class StdoutLogger extends ILogR
{
    @Override
    protected void d(String tag, Object... msgs)
    {
        StringBuilder line = new StringBuilder(tag).append(':');
        for (Object msg : msgs) line.append(' ').append(msg);
        System.out.println(line);
    }

    @Override
    protected void e(String tag, String msg, Throwable e)
    {
        System.out.println(tag + ": " + msg + ": " + e);
    }
}
