package debian.platform;

import rogo.iot.module.platform.IoTContext;

/**
 * The platform's context; it carries nothing on this OS.
 */
public class AgentContext implements IoTContext
{
}
