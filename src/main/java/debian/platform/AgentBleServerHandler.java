/*
 * Adapts BleAgentHandler to the platform's BLE server interface. Outgoing data is written to the
 * agent's socket, and the data callback goes to the handler, whose reader thread calls it with
 * each chunk the agent sends.
 */
package debian.platform;

import rogo.iot.module.platform.IoTDataInOutHandler;
import rogo.iot.module.platform.ble.handler.IoTBleServerHandler;

/**
 * The BLE server role, played by the BLE agent that BleAgentHandler talks to.
 */
public class AgentBleServerHandler implements IoTBleServerHandler
{
    private final BleAgentHandler agentHandler;

    public AgentBleServerHandler(BleAgentHandler agentHandler)
    {
        this.agentHandler = agentHandler;
    }

    @Override
    public void sendData(byte[] data)
    {
        agentHandler.write(data);
    }

    @Override
    public void setDataCallback(IoTDataInOutHandler.IoTDataInOutCallback callback)
    {
        agentHandler.setDataCallback(callback);
    }
}
