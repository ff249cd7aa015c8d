/*
 * Runs nmcli's wifi list for interface wlanN and turns its fixed-width table into IoTWifiInfo
 * entries. The first output line is the header, from which parseTitles measures each column.
 * splitColumns then cuts every later row at those widths. Each row yields an SSID, a signal and an
 * auth type chosen from the security cell. The list is delivered on finish, and an error is
 * reported as a failure.
 */
package debian.platform;

import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.platform.define.IoTWifiAuthType;
import rogo.iot.module.platform.entity.IoTWifiInfo;

public class WifiScanner extends ShellCommand {

    public WifiScanner(int infNo, RequestCallback<Collection<IoTWifiInfo>> callback) {
        // infNo picks the interface name, so 1 scans wlan1.
        super(String.format("nmcli dev wifi list ifname wlan%d", infNo), new CommandCallback() {
            boolean firstLine = true;
            ArrayList<String> titles;
            ArrayList<IoTWifiInfo> lstWifi = new ArrayList<>();

            @Override
            public void onLine(String line) {
                if (firstLine) {
                    firstLine = false;
                    titles = WifiScanner.parseTitles(line);
                } else {
                    // Cells are read by position: 8 as security, 6 as signal, 2 as SSID.
                    String[] data = WifiScanner.splitColumns(titles, line);
                    IoTWifiInfo wifiInfo = new IoTWifiInfo();

                    // Checked strongest first, so a cell listing both WPA2 and WPA3 counts as
                    // WPA3, and a cell with no WPA tag, even an empty one, falls to WEP.
                    if (data[8].contains("WPA3")) {
                        wifiInfo.setAuthType(IoTWifiAuthType.WPA3_PSK.ordinal());
                    } else if (data[8].contains("WPA2")) {
                        wifiInfo.setAuthType(IoTWifiAuthType.WPA2_PSK.ordinal());
                    } else if (data[8].contains("WPA1")) {
                        wifiInfo.setAuthType(IoTWifiAuthType.WPA_PSK.ordinal());
                    } else {
                        wifiInfo.setAuthType(IoTWifiAuthType.WEP.ordinal());
                    }

                    wifiInfo.setRssi(Integer.parseInt(data[6]));
                    wifiInfo.setSsid(data[2]);
                    lstWifi.add(wifiInfo);
                }
            }

            @Override
            public void onError(String error) {
                // Reported with code -1, and lstWifi is left as it is.
                callback.onFailure(-1, error);
            }

            @Override
            public void onFinish() {
                callback.onSuccess(lstWifi);
            }
        });
    }

    /**
     * Each title keeps the spaces after it, so its length is its column's width.
     */
    static ArrayList<String> parseTitles(String header) {
        ArrayList<String> titles = new ArrayList<>();
        // Each match is a run of non-spaces plus its trailing spaces, so the header "SSID   MODE"
        // gives "SSID   " (width 7) and "MODE".
        Matcher matcher = Pattern.compile("\\S+\\s*").matcher(header);
        while (matcher.find()) titles.add(matcher.group());
        return titles;
    }

    /**
     * Cuts a row at the columns' starts; the last column takes the rest of the row.
     */
    static String[] splitColumns(ArrayList<String> titles, String row) {
        String[] columns = new String[titles.size()];
        int start = 0;
        for (int i = 0; i < columns.length; i++) {
            // With those widths, the row "My Home Infra" gives "My Home" and then "Infra". Cutting
            // by position keeps an SSID with spaces in one cell. A row shorter than the header is
            // clamped, so its later cells come out empty instead of throwing.
            int end = i == columns.length - 1 ? row.length() : Math.min(start + titles.get(i).length(), row.length());
            columns[i] = row.substring(start, end).trim();
            start = end;
        }
        return columns;
    }
}
