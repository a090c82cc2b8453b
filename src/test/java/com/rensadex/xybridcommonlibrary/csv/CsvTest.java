/*
 * Exercises the CSV writers for each radio type and the Wi-Fi reader against files in a temporary
 * folder. Writers come from a factory keyed by radio type; each is opened on a folder and name
 * with an append flag, fed one writeInfo call per reading, then closed. Each line holds the time,
 * position and observation type, followed by the radio's own columns. The tests pin down the
 * header, field order, rounding, escaping, empty fields for zeros and nulls, and the round trip
 * through the reader.
 */
package com.rensadex.xybridcommonlibrary.csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfoType;
import com.rensadex.xybridcommonlibrary.datacollector.SensorInfo;
import com.rensadex.xybridcommonlibrary.location.RXN_RefLocation_t;
import com.rensadex.xybridcommonlibrary.location.RXN_RefLocation_t.RXN_PositionType;
import com.rensadex.xybridcommonlibrary.telephony.cdma.CdmaRadioInfo;
import com.rensadex.xybridcommonlibrary.telephony.gsm.GsmRadioInfo;
import com.rensadex.xybridcommonlibrary.wifi.WifiRadioInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CsvTest {

    /**
     * Milliseconds with a .123 fraction, so the millisecond part of the written time can be
     * checked.
     */
    private static final long UTC = 1700000000123L;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The folder path with a trailing separator, which is how open receives the folder in every
     * call here.
     */
    private String dir() {
        return folder.getRoot().getPath() + File.separator;
    }

    private List<String> lines(String name) throws IOException {
        return Files.readAllLines(new File(folder.getRoot(), name).toPath());
    }

    private static RXN_RefLocation_t gpsLocation() {
        // Nine latitude decimals, so the written 49.12345679 shows rounding to eight.
        RXN_RefLocation_t location = new RXN_RefLocation_t(49.123456789, -123.5, 70.25, 12.5f);
        // A GPS position type is what the writers print as GNSS in the observation-type column.
        location.setFixPositionType(RXN_PositionType.GPS);
        return location;
    }

    @Test
    public void wifiFileReadsBackInAnyTimeZone() throws Exception {
        TimeZone saved = TimeZone.getDefault();
        // The default zone is moved off UTC to show the written time still reads back as the same
        // instant; the finally block restores it so later tests see the usual default.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Vancouver"));
        try {
            CsvWriter writer = CsvWriter.getCsvWriter(RadioInfoType.RADIO_TYPE_WIFI);
            writer.open(dir(), "wifi.csv", false);
            writer.writeInfo(UTC, gpsLocation(), new WifiRadioInfo("aa:bb:cc:dd:ee:01", -55, 54, "home", "N"));
            writer.writeInfo(UTC, gpsLocation(), new WifiRadioInfo("aa:bb:cc:dd:ee:02", -71, 0, "cafe", ""));
            writer.close();

            CsvReader reader = CsvReader.getCsvReader(RadioInfoType.RADIO_TYPE_WIFI);
            reader.open(dir(), "wifi.csv");
            assertTrue(reader.readLine());
            // The reader returns the exact millisecond value, so writer and reader use one zone
            // regardless of the default.
            assertEquals(UTC, reader.getRecordDatetime());
            RXN_RefLocation_t location = reader.getLocation();
            // The reader returns the rounded eight-decimal latitude, not the nine-decimal value
            // that was written.
            assertEquals(49.12345679, location.getLat(), 0);
            assertEquals(-123.5, location.getLon(), 0);
            assertEquals(70.25, location.getAlt(), 0);
            assertEquals(12.5f, location.getUncertainty(), 0);
            WifiRadioInfo first = (WifiRadioInfo) reader.getRadioInfo();
            assertEquals("aa:bb:cc:dd:ee:01", first.getMacAddress());
            assertEquals(-55, (int) first.getRxLev());
            assertEquals("home", first.getSsid());
            assertEquals(54, (int) first.getLinkSpeed());
            assertEquals("N", first.getType());
            // Each readLine advances one record. The second record's empty type reads back as an
            // empty string, and a third call returns false at the end of the file.
            assertTrue(reader.readLine());
            WifiRadioInfo second = (WifiRadioInfo) reader.getRadioInfo();
            assertEquals("aa:bb:cc:dd:ee:02", second.getMacAddress());
            assertEquals("cafe", second.getSsid());
            assertEquals("", second.getType());
            assertFalse(reader.readLine());
            reader.close();
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    /** Writes one reading, reopens with append and writes another; returns the file's lines. */
    private List<String> writeTwice(RadioInfoType type, String name, Writing first, Writing second) throws Exception {
        CsvWriter writer = CsvWriter.getCsvWriter(type);
        writer.open(dir(), name, false);
        first.write(writer);
        writer.close();
        // Reopening with append true must not write the header again, so the file ends with one
        // header and two data rows.
        writer.open(dir(), name, true);
        second.write(writer);
        writer.close();
        // The measurement count spans both opens, so close does not reset it.
        assertEquals(2, writer.getNumMeasurements());
        List<String> lines = lines(name);
        // Seven lines: five header lines (the first names the file, the last at index 4 lists the
        // columns), then the two readings at indexes 5 and 6.
        assertEquals(7, lines.size());
        assertEquals("# Filename : " + name, lines.get(0));
        return lines;
    }

    /**
     * Lets each lambda call whichever writeInfo overload its writer type needs, including the
     * sensor one.
     */
    private interface Writing {
        void write(CsvWriter writer) throws IOException;
    }

    @Test
    public void writersWriteHeaderOnceAndOneLineEach() throws Exception {
        // The time field is in UTC with milliseconds, not in the default zone; at adds the rounded
        // position, altitude, uncertainty and GNSS.
        String time = "2023-11-14 22:13:20.123,";
        String at = time + "49.12345679,-123.5,70.25,12.5,GNSS,";

        List<String> wifi = writeTwice(RadioInfoType.RADIO_TYPE_WIFI, "w.csv",
                w -> w.writeInfo(UTC, gpsLocation(), new WifiRadioInfo("m1", -60, 11, "a,b", "G")),
                w -> w.writeInfo(UTC, gpsLocation(), new WifiRadioInfo("m2", -61, 0, "say \"hi\"", "")));
        assertEquals("UTC,LAT,LON,ALT,UNCERTAINTY,OBSERVATION_TYPE,MAC,RXLEV,SSID,SPEED,TYPE", wifi.get(4));
        // An SSID containing a comma is wrapped in quotes. The columns run MAC, RXLEV, SSID,
        // SPEED, TYPE, so the link speed written comes after the SSID.
        assertEquals(at + "m1,-60,\"a,b\",11,G", wifi.get(5));
        // Quotes inside the SSID become backslash-quote, and the empty type leaves the line ending
        // in a comma.
        assertEquals(at + "m2,-61,\"say \\\"hi\\\"\",0,", wifi.get(6));

        List<String> gsm = writeTwice(RadioInfoType.RADIO_TYPE_GSM, "g.csv",
                w -> w.writeInfo(UTC, gpsLocation(), new GsmRadioInfo(310, 260, 1234, 5678, -70, 0)),
                w -> w.writeInfo(UTC, gpsLocation(), new GsmRadioInfo(310, 260, 1234, 5679, -80, 3)));
        // A zero timing advance leaves the last GSM field empty, while the 3 below is written.
        assertEquals(at + "310,260,1234,5678,-70,", gsm.get(5));
        assertEquals(at + "310,260,1234,5679,-80,3", gsm.get(6));

        List<String> cdma = writeTwice(RadioInfoType.RADIO_TYPE_CDMA, "c.csv",
                w -> w.writeInfo(UTC, gpsLocation(), new CdmaRadioInfo(4, 2, 7, 0, -75)),
                w -> w.writeInfo(UTC, gpsLocation(), new CdmaRadioInfo(4, 2, 7, 12, -76)));
        // CDMA columns put rxLev before refPn, and a refPn of zero is written as an empty field.
        assertEquals(at + "4,2,7,-75,", cdma.get(5));
        assertEquals(at + "4,2,7,-76,12", cdma.get(6));

        List<String> sensor = writeTwice(RadioInfoType.RADIO_TYPE_SENSOR, "s.csv",
                w -> ((SensorCsvWriter) w).writeInfo(UTC, null, new SensorInfo().setPressure(1013.25f)),
                w -> ((SensorCsvWriter) w).writeInfo(UTC + 1000, gpsLocation(), new SensorInfo().setPressure(990.5f)));
        assertEquals(time + ",,,,SENSOR,1013.25,,,,,,,,,", sensor.get(5));
        // UTC + 1000 moves the time by exactly one second; the pressure fills the first sensor
        // column and the other nine stay empty.
        assertEquals("2023-11-14 22:13:21.123,49.12345679,-123.5,70.25,12.5,GNSS,990.5,,,,,,,,,", sensor.get(6));
    }

    @Test
    public void cellIdentityOfZerosIsWrittenFirstAndAfterReopen() throws Exception {
        String at = "2023-11-14 22:13:20.123,49.12345679,-123.5,70.25,12.5,GNSS,";
        CsvWriter gsm = CsvWriter.getCsvWriter(RadioInfoType.RADIO_TYPE_GSM);
        gsm.open(dir(), "g.csv", false);
        // An all-zero cell identity is still written in full, both as the file's first record and
        // as the first record after the append reopen.
        gsm.writeInfo(UTC, gpsLocation(), new GsmRadioInfo(0, 0, 0, 0, -70));
        gsm.writeInfo(UTC, gpsLocation(), new GsmRadioInfo(310, 260, 1234, 5678, -71));
        gsm.close();
        gsm.open(dir(), "g.csv", true);
        gsm.writeInfo(UTC, gpsLocation(), new GsmRadioInfo(0, 0, 0, 0, -72));
        gsm.close();
        assertEquals(Arrays.asList(at + "0,0,0,0,-70,", at + "310,260,1234,5678,-71,", at + "0,0,0,0,-72,"),
                lines("g.csv").subList(5, 8));

        CsvWriter cdma = CsvWriter.getCsvWriter(RadioInfoType.RADIO_TYPE_CDMA);
        cdma.open(dir(), "c.csv", false);
        // The same holds for CDMA: a zero identity is written as zeros, and only the zero refPn
        // becomes empty.
        cdma.writeInfo(UTC, gpsLocation(), new CdmaRadioInfo(0, 0, 0, 0, -75));
        cdma.close();
        assertEquals(at + "0,0,0,-75,", lines("c.csv").get(5));
    }

    @Test
    public void escapeCsvQuotesOnlyCommasAndQuotes() {
        // Text with neither comma nor quote passes unchanged.
        assertEquals("plain", CsvWriter.escapeCsv("plain"));
        assertEquals("\"a,b\"", CsvWriter.escapeCsv("a,b"));
        // For the input a\b": the backslash is doubled, the quote becomes backslash-quote, and the
        // whole is wrapped in quotes even though it has no comma.
        assertEquals("\"a\\\\b\\\"\"", CsvWriter.escapeCsv("a\\b\""));
    }

    @Test
    public void unservedTypesThrow() {
        // There is no writer for the none type and no reader for GSM; both factories throw
        // IOException rather than return null.
        assertThrows(IOException.class, () -> CsvWriter.getCsvWriter(RadioInfoType.RADIO_TYPE_NONE));
        assertThrows(IOException.class, () -> CsvReader.getCsvReader(RadioInfoType.RADIO_TYPE_GSM));
    }
}
