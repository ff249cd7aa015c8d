/*
 * Lists attached USB devices that expose a serial tty. getCurrentUsbAttached runs usb-devices and
 * gathers the key=value pairs of each device block, with blocks separated by blank lines, into one
 * map. buildUsbInfo turns a block that has Vendor and ProdID into an IoTUsbInfo, asking
 * findTtyNodes which /dev/tty nodes exist for that vendor, product and revision. Blocks with no
 * tty node, or that fail to parse, are left out.
 */
package debian.platform;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import rogo.iot.module.platform.entity.IoTUsbInfo;
import rogo.iot.module.utils.ByteUtil;

public class DebianUsbManager extends UsbPeripheralManager
{
    /**
     * Closes the printf call and the PRODUCT= quote opened by findTtyCommandPrefix. Each value
     * gets a 0x prefix, so printf %x prints it as hex without leading zeros to match the PRODUCT
     * line in the uevent files.
     */
    private static final String usbProductFormat = "\"0x%s\" \"0x%s\" \"0x%s\")\" ";
    private static final String findTtyCommandPrefix = "find $(grep -l \"PRODUCT=$(printf \"%x/%x/%x\" ";
    /**
     * Finds the uevent files next to each matching interface, turns every DEVNAME entry into a
     * /dev path and also prints INTERFACE values.
     */
    private static final String findTtyCommandSuffix = "/sys/bus/usb/devices/[0-9]*:*/uevent | sed 's,uevent$,,') /dev/null -name dev -o -name dev_id | sed 's,[^/]*$,uevent,' |xargs sed -n -e s,DEVNAME=,/dev/,p -e s,INTERFACE=,,p";

    @Override
    public ArrayList<IoTUsbInfo> getCurrentUsbAttached() {
        System.out.println("getCurrentUsbAttached:");
        ArrayList<IoTUsbInfo> usbInfos = new ArrayList<>();
        try
        {
            Runtime runtime = Runtime.getRuntime();
            Process process = runtime.exec(new String[]{"/bin/sh", "-c", "usb-devices"});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            HashMap<String, String> props = new HashMap<>();
            while((line = reader.readLine()) != null)
            {
                System.out.println("readLine:"+line);
                // A blank line ends a device block. The block is built and the map is cleared, so
                // the next device starts empty.
                if(line.trim().isEmpty())
                {
                    if (!props.isEmpty())
                    {
                        IoTUsbInfo usbInfo = buildUsbInfo(runtime, props);
                        if (usbInfo != null) usbInfos.add(usbInfo);
                    }
                    props.clear();
                    continue;
                }
                // The first field is the line-type letter; S, D and P lines are the only ones
                // used. An S value keeps its own colons and may be empty.
                String[] parts = line.split(":", 2);
                if(parts.length <= 1) continue;
                switch (parts[0])
                {
                    case "S":
                        String[] subparts = parts[1].split("=", 2);
                        props.put(subparts[0].trim(), subparts[1].trim());
                        break;
                    case "D":
                        // A "Ver= 2.00" field has a space after '='. Joining it keeps Ver=2.00 as
                        // one token when splitting on spaces. Tokens without exactly one '=' are
                        // dropped.
                        parts = parts[1].replace("Ver= ", "Ver=").trim().split(" ");
                        for (String part : parts)
                        {
                            subparts = part.split("=");
                            if (subparts.length == 2) props.put(subparts[0].trim(), subparts[1].trim());
                        }
                        break;
                    case "P":
                        parts = parts[1].trim().split(" ");
                        for (String part : parts)
                        {
                            subparts = part.split("=");
                            if (subparts.length == 2) props.put(subparts[0].trim(), subparts[1].trim());
                        }
                        break;
                }
            }
            // The last block may have no trailing blank line. An empty map returns null here
            // because Vendor is missing.
            IoTUsbInfo usbInfo = buildUsbInfo(runtime, props);
            if (usbInfo != null) usbInfos.add(usbInfo);
        }
        catch (Exception e)
        {
            System.out.println("getCurrentUsbAttached:2:"+e.getMessage());
        }
        return usbInfos;
    }

    private IoTUsbInfo buildUsbInfo(Runtime runtime, HashMap<String, String> props) {
        String vendorId = props.get("Vendor");
        String productId = props.get("ProdID");
        String revisionStr = props.get("Rev");
        if (vendorId == null || productId == null) return null;
        try {
            // A revision of "01.00" becomes "0100", then 100 through parseInt, and is passed as
            // "100". A missing Rev or a non-decimal digit throws, and the device is skipped.
            ArrayList<String> ttys = findTtyNodes(runtime, vendorId, productId, "" + Integer.parseInt(revisionStr.replace(".", "").trim()));
            if (ttys.isEmpty()) return null;
            IoTUsbInfo usbInfo = new IoTUsbInfo();
            usbInfo.setUsbVendorId(ByteUtil.getUShort(ByteUtil.hexToBytes(vendorId)));
            usbInfo.setUsbProductId(ByteUtil.getUShort(ByteUtil.hexToBytes(productId)));
            usbInfo.setProductName(props.getOrDefault("Product", ""));
            usbInfo.setManufacturerName(props.getOrDefault("Manufacturer", ""));
            usbInfo.setVersion(props.getOrDefault("Ver", ""));
            usbInfo.setSerialNumber(props.getOrDefault("SerialNumber", ""));
            usbInfo.setTtys(ttys);
            return usbInfo;
        } catch (Exception e) {
            System.out.println("getCurrentUsbAttached:1:"+e.getMessage());
            return null;
        }
    }

    private ArrayList<String> findTtyNodes(Runtime runtime, String vendor, String product, String revision) {
        ArrayList<String> ttys = new ArrayList<>();
        try {
            String command = findTtyCommandPrefix + String.format(usbProductFormat, vendor, product, revision) +
                    findTtyCommandSuffix;
            Process process = runtime.exec(new String[]{"/bin/sh", "-c", command});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty()) continue;
                // INTERFACE lines and device names that are not ttys are dropped here.
                if (line.contains("/dev/tty")) ttys.add(line);
            }
        } catch (Exception e) {
            System.out.println("getTtys:Ex:" + e.getMessage());
        }
        return ttys;
    }
}
