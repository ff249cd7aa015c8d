// Stand-in for the module core (outside code that cannot be had): only the members the platform calls.
package rogo.iot.module.platform.entity;

public class IoTNetworkConnectivity {
    private int infNo;
    private int infType;
    private byte[] ipV4;
    private int status;

    public void setInfNo(int infNo) {
        this.infNo = infNo;
    }

    public void setInfType(int infType) {
        this.infType = infType;
    }

    public void setIpV4(byte[] ipV4) {
        this.ipV4 = ipV4;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
