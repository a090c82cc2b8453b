/*
 * Checks the strings the formatter factory builds for GSM, CDMA and Wi-Fi readings: key:value
 * pairs joined by semicolons and led by the radio type, with some zero or empty values left out,
 * and null when an info's radio type does not match its class.
 */
package com.rensadex.xybridclientlibrary.xybridrequest.formatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;
import com.rensadex.xybridcommonlibrary.datacollector.RadioInfoType;
import com.rensadex.xybridcommonlibrary.telephony.cdma.CdmaRadioInfo;
import com.rensadex.xybridcommonlibrary.telephony.gsm.GsmRadioInfo;
import com.rensadex.xybridcommonlibrary.wifi.WifiRadioInfo;

import org.junit.Test;

public class RadioInfoFormatterFactoryTest {

    private static String format(RadioInfo info) {
        return RadioInfoFormatterFactory.getRadioInfoFormatter(info).toString();
    }

    @Test
    public void formatsEachRadioType() {
        // Constructor order is mcc, mnc, lac, cid, rxlev, ta, yet the output puts ta before rxlev;
        // the Wi-Fi SSID never appears in the string.
        assertEquals("ctype:gsm;mcc:310;mnc:260;lac:1234;cid:5678;ta:3;rxlev:-70",
                format(new GsmRadioInfo(310, 260, 1234, 5678, -70, 3)));
        assertEquals("ctype:cdma;nid:4;sid:2;baseid:7;refpn:12;rxlev:-75",
                format(new CdmaRadioInfo(4, 2, 7, 12, -75)));
        assertEquals("ctype:wifi;mac:aa:01;rssi:-55;speed:54;type:N",
                format(new WifiRadioInfo("aa:01", -55, 54, "home", "N")));
    }

    @Test
    public void zeroValuesAreLeftOut() {
        // Zero ta and rxlev drop their GSM fields. A zero CDMA nid stays while zero refpn and
        // rxlev go. Wi-Fi keeps a zero rssi and speed and drops only the empty type.
        assertEquals("ctype:gsm;mcc:310;mnc:260;lac:1234;cid:5678", format(new GsmRadioInfo(310, 260, 1234, 5678, 0, 0)));
        assertEquals("ctype:cdma;nid:0;sid:2;baseid:7", format(new CdmaRadioInfo(0, 2, 7, 0, 0)));
        assertEquals("ctype:wifi;mac:aa:02;rssi:0;speed:0", format(new WifiRadioInfo("aa:02", 0, 0, "x", "")));
    }

    @Test
    public void typeNotMatchingClassGivesNull() {
        GsmRadioInfo info = new GsmRadioInfo(310, 260, 1, 2);
        // With the type and the class disagreeing, the factory returns null rather than a
        // formatter.
        info.setRadioType(RadioInfoType.RADIO_TYPE_CDMA);
        assertNull(RadioInfoFormatterFactory.getRadioInfoFormatter(info));
    }
}
