/*
 * Checks TelephonyListener's cell list, signal level and enabled state, and the RadioInfo and
 * CellSiteInfo value classes, against a shadowed TelephonyManager. Each listener test sets phone
 * type, network type and cell location on the shadow, then builds, enables and starts a listener.
 * It then pushes service state and signal strength and idles the main looper, so the listener's
 * callbacks run before results are read. NeighbourShadow, registered through @Config, supplies the
 * neighbour list, which only the GSM test fills.
 */
package com.rensadex.xybridcommonlibrary.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.NeighboringCellInfo;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;
import com.rensadex.xybridcommonlibrary.gps.GpsReceiverTest;
import com.rensadex.xybridcommonlibrary.telephony.cdma.CdmaRadioInfo;
import com.rensadex.xybridcommonlibrary.telephony.gsm.GsmRadioInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TelephonyListenerTest.NeighbourShadow.class)
public class TelephonyListenerTest {

    /** getNeighboringCellInfo() has no shadow of Robolectric's own: this one hands out a set list. */
    @Implements(TelephonyManager.class)
    public static class NeighbourShadow extends ShadowTelephonyManager {
        /**
         * Static because Robolectric creates the shadow instance itself, so a test sets the list
         * on the class. The list stays empty unless a test replaces it.
         */
        static List<NeighboringCellInfo> neighbours = Collections.emptyList();

        @Implementation
        protected List<NeighboringCellInfo> getNeighboringCellInfo() {
            return neighbours;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowTelephonyManager phone =
            shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));

    private static ServiceState serviceState(int state) {
        ServiceState serviceState = new ServiceState();
        serviceState.setState(state);
        return serviceState;
    }

    private static SignalStrength signal(CellSignalStrength strength) {
        return SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Arrays.asList(strength)).build();
    }

    /**
     * Phone and network type are set before the listener is built and started, so whatever it
     * reads from the manager sees them.
     */
    private TelephonyListener startedListener(int phoneType, int networkType) {
        phone.setPhoneType(phoneType);
        phone.setNetworkType(networkType);
        TelephonyListener listener = new TelephonyListener(context);
        listener.enable();
        listener.start();
        return listener;
    }

    @Test
    public void gsmServingAndNeighbourCells() {
        AtomicInteger broadcasts = GpsReceiverTest.countBroadcasts(context, TelephonyListener.XYBRID_CELL_AVAILABLE);
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(1234, 5678);
        phone.setCellLocation(cell);
        phone.setNetworkOperator("310260");
        // There are four neighbours: one whose id string holds LAC and CID in hex, one with
        // unknown RSSI, one with an all-F id, and one built from a bare cid with unknown network
        // type. Only the first and last survive, so the list holds the serving cell plus two.
        NeighbourShadow.neighbours = Arrays.asList(
                new NeighboringCellInfo(10, "00640101", TelephonyManager.NETWORK_TYPE_EDGE),
                new NeighboringCellInfo(NeighboringCellInfo.UNKNOWN_RSSI, "00640103", TelephonyManager.NETWORK_TYPE_GPRS),
                new NeighboringCellInfo(12, "FFFFFFFF", TelephonyManager.NETWORK_TYPE_GPRS),
                new NeighboringCellInfo(30, 777));

        TelephonyListener listener = startedListener(TelephonyManager.PHONE_TYPE_GSM, TelephonyManager.NETWORK_TYPE_EDGE);
        phone.setServiceState(serviceState(ServiceState.STATE_IN_SERVICE));
        phone.setSignalStrength(signal(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-89).build()));
        shadowOf(Looper.getMainLooper()).idle();

        // The service state and signal strength together are expected to produce exactly one
        // XYBRID_CELL_AVAILABLE broadcast.
        assertEquals(1, broadcasts.get());
        List<RadioInfo> cells = listener.getCellInfoList();
        assertEquals(3, cells.size());
        GsmRadioInfo serving = (GsmRadioInfo) cells.get(0);
        // MCC and MNC come from splitting the operator string "310260" into its first three digits
        // and the rest.
        assertEquals(310, serving.getMcc());
        assertEquals(260, serving.getMnc());
        assertEquals(1234, serving.getLac());
        assertEquals(5678, serving.getCid());
        assertEquals(-113 + 2 * 12, (int) serving.getRxLev()); // ASU 12 is -89 dBm
        GsmRadioInfo edge = (GsmRadioInfo) cells.get(1);
        // The neighbour takes the serving operator's MCC and MNC, and LAC 0x64 and CID 0x101 from
        // its hex string. Its rxLev uses the same ASU mapping: 2 * 10 - 113 = -93.
        assertEquals(Arrays.asList(310, 260, 0x64, 0x101, 2 * 10 - 113),
                Arrays.asList(edge.getMcc(), edge.getMnc(), edge.getLac(), edge.getCid(), edge.getRxLev()));
        GsmRadioInfo unknownType = (GsmRadioInfo) cells.get(2);
        assertEquals(777, unknownType.getCid());
        // A neighbour of unknown network type uses a different mapping, so RSSI 30 gives -115 + 30
        // = -85.
        assertEquals(-115 + 30, (int) unknownType.getRxLev());
    }

    @Test
    public void cdmaCellWithBasePosition() {
        CdmaCellLocation cell = new CdmaCellLocation();
        // The arguments are base id 7, latitude and longitude in quarter-second units, sid 2 and
        // nid 4. That gives 518400 / 14400 = 36 and -1771200 / 14400 = -123 degrees, as the later
        // assertions expect.
        cell.setCellLocationData(7, 518400, -1771200, 2, 4);
        phone.setCellLocation(cell);
        TelephonyListener listener = startedListener(TelephonyManager.PHONE_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_CDMA);
        phone.setServiceState(serviceState(ServiceState.STATE_IN_SERVICE));
        phone.setSignalStrength(signal(new CellSignalStrengthCdma(-75, -10, -120, -160, -1)));
        shadowOf(Looper.getMainLooper()).idle();

        List<RadioInfo> cells = listener.getCellInfoList();
        assertEquals(1, cells.size());
        CdmaRadioInfo info = (CdmaRadioInfo) cells.get(0);
        assertEquals(4, info.getNid());
        assertEquals(2, info.getSid());
        assertEquals(7, info.getBaseId());
        // The CDMA level is the first value given to CellSignalStrengthCdma, -75.
        assertEquals(-75, (int) info.getRxLev());
        assertEquals(36.0, info.getBaseLat(), 1e-9);
        assertEquals(-123.0, info.getBaseLon(), 1e-9);

        // Integer.MAX_VALUE is the platform's value for an unknown latitude and longitude, and the
        // listener is expected to report 0.0 for both. The new location shows on the next
        // getCellInfoList call without idling the looper.
        cell.setCellLocationData(7, Integer.MAX_VALUE, Integer.MAX_VALUE, 2, 4);
        phone.setCellLocation(cell);
        info = (CdmaRadioInfo) listener.getCellInfoList().get(0);
        assertEquals(0.0, info.getBaseLat(), 0);
        assertEquals(0.0, info.getBaseLon(), 0);
    }

    @Test
    public void outOfRangeSignalIsZeroAndOutOfServiceDisablesUntilServiceReturns() {
        TelephonyListener listener = startedListener(TelephonyManager.PHONE_TYPE_GSM, TelephonyManager.NETWORK_TYPE_GPRS);
        phone.setServiceState(serviceState(ServiceState.STATE_IN_SERVICE));
        // A GSM strength built with no values is out of range, and the listener turns it into
        // rxLev 0 while staying enabled.
        phone.setSignalStrength(signal(CellSignalStrengthGsmBuilder.newBuilder().build()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, listener.getRxLev());
        assertTrue(listener.isEnabled());

        phone.setServiceState(serviceState(ServiceState.STATE_OUT_OF_SERVICE));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(listener.isEnabled());
        // While out of service, enable() has no effect. Only after an in-service state arrives
        // does enable() turn the listener on again.
        listener.enable();
        assertFalse(listener.isEnabled());

        phone.setServiceState(serviceState(ServiceState.STATE_IN_SERVICE));
        shadowOf(Looper.getMainLooper()).idle();
        listener.enable();
        assertTrue(listener.isEnabled());
    }

    @Test
    public void cellsEqualByIdentityAlone() {
        GsmRadioInfo gsm = new GsmRadioInfo(310, 260, 1234, 5678, -70);
        CdmaRadioInfo cdma = new CdmaRadioInfo(4, 2, 7, 12, -75);
        assertFalse(gsm.equals(null));
        assertFalse(gsm.equals(cdma));
        assertFalse(cdma.equals(null));
        assertFalse(cdma.equals(gsm));
        // Equality and hashing ignore signal level and, for CDMA, the fourth constructor argument,
        // so the four cells collapse to one GSM and one CDMA entry. A GSM cell and a CDMA cell are
        // not equal, and neither equals null.
        assertEquals(2, new HashSet<RadioInfo>(Arrays.asList(gsm, new GsmRadioInfo(310, 260, 1234, 5678, -90),
                cdma, new CdmaRadioInfo(4, 2, 7, 0, -80))).size());
    }

    @Test
    public void cellSiteInfoText() {
        CellSiteInfo info = new CellSiteInfo();
        // A new CellSiteInfo reads as out of service, on an unknown network type, and on its home
        // network.
        assertEquals("OUT OF SERVICE", info.getServiceStateString());
        assertEquals("UNKNOWN", info.getNetworkTypeString());
        assertEquals("HOME", info.getRoamingString());
        info.setServiceState(ServiceState.STATE_EMERGENCY_ONLY);
        info.setNetworkType(TelephonyManager.NETWORK_TYPE_HSDPA);
        info.setRoaming(true);
        // The copy constructor carries service state, network type and roaming over.
        CellSiteInfo copy = new CellSiteInfo(info);
        assertEquals("EMERGENCY ONLY", copy.getServiceStateString());
        assertEquals("HSDPA", copy.getNetworkTypeString());
        assertEquals("ROAMING", copy.getRoamingString());
        // A service state code with no known name reads as UNKNOWN.
        copy.setServiceState(42);
        assertEquals("UNKNOWN", copy.getServiceStateString());
    }
}
