/*
 * A shell command with an empty command string whose callback ignores every output line, error and
 * finish event.
 */
package debian.platform;

public class EmptyShellCommand extends ShellCommand {
    public EmptyShellCommand() {
        super("", new CommandCallback() {
            @Override
            public void onLine(String line) {

            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onFinish() {

            }
        });
    }
}
