/*
 * Reads network traffic counters and link state for a named interface, or per-UID TCP byte totals,
 * directly from kernel files under /sys/class/net, /proc/net/dev and /proc/uid_stat. Each public
 * static method builds a path, opens the file, reads one line or scans several, and parses the
 * text. The class holds no state, and its private constructor blocks instances. I/O failures are
 * absorbed rather than surfaced: the interface readers return 0 (or false) and either log the
 * error or, when a MobileCounterService instance exists, hand it to that service's Logs to save to
 * file.
 */
package com.elreNia.util;

import android.util.Log;

import com.elreNia.service.MobileCounterService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class SysClassNet {

    /**
     * Paths are joined as prefix + interface name + attribute, so eth0 gives
     * /sys/class/net/eth0/statistics/rx_bytes.
     */
    private static final String SYS_CLASS_NET = "/sys/class/net/";
    private static final String RX_BYTES = "/statistics/rx_bytes";
    private static final String TX_BYTES = "/statistics/tx_bytes";
    private static final String CARRIER = "/carrier";
    private static final String PROC_NET_DEV = "/proc/net/dev";
    /**
     * One-based column indexes into the counters after the colon in a /proc/net/dev line; in that
     * file's standard layout, column 1 is received bytes and column 9 is transmitted bytes.
     */
    private static final int RX_DATA = 1;
    private static final int TX_DATA = 9;

    private SysClassNet() {
    }

    /**
     * Returns true only when the first line of the interface's carrier file is exactly "1". A
     * missing, unreadable or empty file, any other content, or a read error all yield false.
     */
    static public boolean isUp(String dev) {
        File finput = new File(SYS_CLASS_NET + dev + CARRIER);

        if (finput.exists() && finput.canRead()) {
            FileReader fr = null;
            LineNumberReader rd = null;
            try {
                fr = new FileReader(finput);
                rd = new LineNumberReader(fr, 4096);
                String line = rd.readLine();
                if (line != null && line.length() > 0 && line.compareTo("1") == 0) {
                    return true;
                }
            } catch (FileNotFoundException ex) {
                return false;
            } catch (IOException ex) {
                return false;
            } finally {
                // The two readers are closed in separate try blocks, so a failure closing one
                // still lets the other be closed; close errors are only logged.
                try {
                    if (fr != null) {
                        fr.close();
                    }
                } catch (IOException ex) {
                    Log.d("SysClassNet:isUp", ex.getMessage());
                }
                try {
                    if (rd != null) {
                        rd.close();
                    }
                } catch (IOException ex) {
                    Log.d("SysClassNet:isUp", ex.getMessage());
                }
            }
        }
        return false;
    }

    /**
     * Returns the cumulative received byte count from sysfs. It returns 0 when the name is null,
     * or the file is absent, unreadable or unparsable.
     */
    static public long getRxBytes(String dev) throws IOException {
        return readLong(dev, RX_BYTES);
    }

    static public long getTxBytes(String dev) throws IOException {
        return readLong(dev, TX_BYTES);
    }

    private static RandomAccessFile getFile(String fname) throws IOException {
        File f = new File(fname);
        return new RandomAccessFile(f, "r");
    }

    /**
     * Returns the same received-bytes counter as getRxBytes, but taken from column 1 of the
     * interface's line in /proc/net/dev.
     */
    static public long getProcRxBytes(String dev) throws IOException {
        return readProcLong(dev, RX_DATA);
    }

    static public long getProcTxBytes(String dev) throws IOException {
        return readProcLong(dev, TX_DATA);
    }

    /**
     * value stays 0 unless the file exists, is readable and its first line parses as a long.
     */
    private static long readLong(String ifname, String attr) {
        long value = 0L;
        if (ifname != null) {
            StringBuilder filename = new StringBuilder();
            filename.append(SYS_CLASS_NET);
            filename.append(ifname);

            filename.append(attr);

            File finput = new File(filename.toString());
            FileReader fr = null;
            LineNumberReader rd = null;
            try {

                if (finput.exists() && finput.canRead()) {
                    fr = new FileReader(finput);
                    rd = new LineNumberReader(fr, 4096);
                    // A null line from an empty file, or a non-numeric line, makes Long.valueOf
                    // throw. That falls to the general catch and leaves value at 0.
                    value = Long.valueOf(rd.readLine());
                }

            } catch (IOException ex) {
                Log.d("SysClassNet:readLine", ex.getMessage());
            } catch (Exception e) {
                // The exception is saved to file only while a service instance is available;
                // otherwise it is dropped without any record.
                if (MobileCounterService.getMobileCounterService() != null) {
                    Logs.getLogs(
                            MobileCounterService.getMobileCounterService().getServiceContext())
                            .saveExceptionToFile(e);
                }
            } finally {
                try {
                    if (fr != null) {
                        fr.close();
                    }

                } catch (IOException ex) {
                    Log.d("SysClassNet:readLong", ex.getMessage());
                }
                try {
                    if (rd != null) {
                        rd.close();
                    }
                } catch (IOException ex) {
                    Log.d("SysClassNet:readLong", ex.getMessage());
                }


            }
        }

        return value;
    }

    /**
     * Only ifname and field vary; the file is always /proc/net/dev. Only a line whose name before
     * the colon equals ifname matches. The loop does not stop at a match, so the last matching line wins.
     */
    private static long readProcLong(String ifname, int field) {
        long value = 0L;
        if (ifname != null) {
            StringBuilder filename = new StringBuilder();
            filename.append(PROC_NET_DEV);

            File finput = new File(filename.toString());
            FileReader fr = null;
            LineNumberReader rd = null;
            try {

                if (finput.exists() && finput.canRead()) {
                    fr = new FileReader(finput);
                    rd = new LineNumberReader(fr, 4096);
                    // first line is the header and is skipped
                    String oneLine = rd.readLine();

                    // Stays "0" when no line names ifname, so the method then returns 0.
                    String lastField = "0";
                    while (oneLine != null) {
                        // Reading at the top of the loop means the line read before it is never
                        // matched. Each further line is checked for a colon and a trimmed prefix
                        // equal to ifname.
                        oneLine = rd.readLine();
                        if (oneLine != null && oneLine.indexOf(":") >= 0
                                && oneLine.substring(0, oneLine.indexOf(":")).trim().equals(ifname)) {
                            // Keeps only the counters after the colon, so "  eth0: 1234 5 0 ..."
                            // becomes " 1234 5 0 ...".
                            oneLine = oneLine.substring(oneLine.indexOf(":") + 1);

                            // pick the requested space-separated column after the interface name
                            StringBuilder parseString = new StringBuilder();
                            char lastChar = ' ';
                            // j counts completed columns; a column ends at a space that follows a
                            // non-space character.
                            int j = 0;
                            // Trace for " 1234 5" with field 1: the leading space takes the
                            // plain-space branch, digits 1 to 4 are appended and lastChar becomes
                            // '4', then the next space raises j to 1. That equals field, so
                            // lastField is "1234" and the scan stops.
                            for (int i = 0; i <= oneLine.length(); i++) {

                                if (oneLine.charAt(i) == ' ' && lastChar != ' ') {
                                    lastChar = oneLine.charAt(i);
                                    j++;
                                    if (j == field) {
                                        lastField = parseString.toString();
                                        break;
                                    }
                                    // A column that is not the requested one is discarded before
                                    // the next one begins.
                                    parseString = new StringBuilder();
                                } else if (oneLine.charAt(i) == '0' && lastChar != ' ') {
                                    parseString.append(oneLine.charAt(i));
                                    lastChar = oneLine.charAt(i);
                                } else if (oneLine.charAt(i) == ' ') {
                                    lastChar = oneLine.charAt(i);
                                    continue;
                                } else if (oneLine.charAt(i) != ' ') {
                                    parseString.append(oneLine.charAt(i));
                                    lastChar = oneLine.charAt(i);
                                } else if (oneLine.charAt(i) == '0' && lastChar == ' ') {
                                    parseString.append(oneLine.charAt(i));
                                    lastChar = oneLine.charAt(i);
                                    j++;
                                }
                            }
                        }
                    }

                    // Parses the captured column, or "0" when nothing matched; a parse failure
                    // goes to the general catch and leaves value at 0.
                    value = Long.valueOf(lastField);
                }
            } catch (IOException ex) {
                Log.d("SysClassNet:readProcLong", ex.getMessage());
            } catch (Exception e) {
                if (MobileCounterService.getMobileCounterService() != null) {
                    Logs.getLogs(
                            MobileCounterService.getMobileCounterService().getServiceContext())
                            .saveExceptionToFile(e);
                }
            } finally {
                try {
                    if (fr != null) {
                        fr.close();
                    }

                } catch (IOException ex) {
                    Log.d("IOException:readProcLong", ex.getMessage());
                }
                try {
                    if (rd != null) {
                        rd.close();
                    }
                } catch (IOException ex) {
                    Log.d("IOException:readProcLong", ex.getMessage());
                }


            }
        }

        return value;
    }

    /**
     * Reads the first line of /proc/uid_stat/<uid>/tcp_rcv as the TCP bytes received by that UID.
     * It returns 0 when the directory is absent, cannot be listed, or has no entry named by the
     * uid.
     */
    public static Long getReceivedBytesManual(int uid) {

        String recv = "0";
        File uidFileDir = new File("/proc/uid_stat/");
        if (uidFileDir.exists()) {
            String[] fileList = uidFileDir.list();
            if (fileList == null) {
                return Long.valueOf(0);
            }
            // Checks the listing for the uid's decimal name before opening, so an unknown uid
            // returns 0 without touching any per-UID file.
            if (!Arrays.asList(fileList).contains(String.valueOf(uid))) {
                return Long.valueOf(0);
            }

            File uidActualFileReceived = new File("/proc/uid_stat/" + String.valueOf(uid));
            File uidFileReceived = new File(uidActualFileReceived, "tcp_rcv");

            // Defaults to "0", so an IOException, which is swallowed, and an empty file both end
            // up parsed as 0.
            String textFromReceivedFile = "0";
            BufferedReader brReceived = null;
            try {
                brReceived = new BufferedReader(new FileReader(uidFileReceived));

                String receivedLine;
                if ((receivedLine = brReceived.readLine()) != null) {
                    textFromReceivedFile = receivedLine;
                }
            } catch (IOException e) {
            } finally {
                if (brReceived != null) {
                    try {
                        brReceived.close();
                    } catch (IOException e) {
                    }
                }
            }
            recv = textFromReceivedFile;
        }
        // When /proc/uid_stat does not exist, recv keeps its "0" and the result is 0.
        return Long.valueOf(recv);

    }


    /**
     * Mirrors getReceivedBytesManual but reads tcp_snd, returning 0 in the same cases: a missing
     * directory, an unlistable directory or no entry for the uid.
     */
    public static Long getSentBytesManual(int uid) {


        String send = "0";

        File uidFileDir = new File("/proc/uid_stat/");
        if (uidFileDir.exists()) {
            String[] fileList = uidFileDir.list();
            if (fileList == null) {
                return 0L;
            }
            if (!Arrays.asList(fileList).contains(String.valueOf(uid))) {
                return 0L;
            }

            File uidActualFileSend = new File("/proc/uid_stat/" + String.valueOf(uid));
            File uidFileSend = new File(uidActualFileSend, "tcp_snd");

            // Defaults to "0", so an IOException, which is swallowed, and an empty file both end
            // up parsed as 0.
            String textFromSendFile = "0";
            BufferedReader brSend = null;
            try {
                brSend = new BufferedReader(new FileReader(uidFileSend));

                String sendLine;
                if ((sendLine = brSend.readLine()) != null) {
                    textFromSendFile = sendLine;
                }
            } catch (IOException e) {
            } finally {
                if (brSend != null) {
                    try {
                        brSend.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }

            send = textFromSendFile;
        }
        // The first line of tcp_snd, or "0", is parsed into the boxed result.
        return Long.valueOf(send);
    }

}
