package com.belralix.vcicomm;

import com.belralix.leolibrary.utils.BitMaskingUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ProgramMode {
    private static final int bufSize = 2000;

    public static final byte err = (byte) 0xff;

    public static final byte[] Ping = BitMaskingUtils.calculateAndAppendChecksum(new byte[]{0x01, 0, 0});
    public static final byte[] Reset = BitMaskingUtils.calculateAndAppendChecksum(new byte[]{0x02, 0, 0});
    public static final byte[] ProductInfo = BitMaskingUtils.calculateAndAppendChecksum(new byte[]{});

    public static final byte[] EraseApp = BitMaskingUtils.calculateAndAppendChecksum(new byte[]{0x03, 0, 0});
    public static final byte writeToROMCmd = (byte) 0x14;
    public static final byte writeToRAMCmd = (byte) 0x15;
    public static final byte[] SetComplete = BitMaskingUtils.calculateAndAppendChecksum(new byte[]{0x04, 0, 0});

    public static final byte[] ProductId = BitMaskingUtils.calculateAndAppendChecksum(new byte[]{});
    public static final byte[] TransferControl = BitMaskingUtils.calculateAndAppendChecksum(new byte[]{0x05, 0, 0});

    public static byte[] writeMsg(String msg, int location, boolean toROM) {
        //convert hex bytes to byte array representing program bytes too big for byte (sign issues)
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        for (int i = 0; i < msg.length(); i = i + 2) {
            os.write((byte) Integer.parseInt(msg.substring(i, i + 2), 16));
        }
        byte[] ret = new byte[os.size() + 7];
        if (toROM) {
            ret[0] = writeToROMCmd;
        } else {
            ret[0] = writeToRAMCmd;
        }
        byte[] lenBytes = BitMaskingUtils.getBytesHiLo((short) (os.size() + 4));
        System.arraycopy(lenBytes, 0, ret, 1, 2);
        System.arraycopy(BitMaskingUtils.getBytesHiLo(location), 0, ret, 3, 4);
        System.arraycopy(os.toByteArray(), 0, ret, 7, os.size());
        return BitMaskingUtils.calculateAndAppendChecksum(ret);
    }

    public static void loadHexIntoMsgs(ArrayList<byte[]> msgs, boolean toROM, BufferedReader br) throws IOException {
        String line;
        byte byteCount;
        int address;
        byte recordType;
        int extendedLinearAddress = 0;
        StringBuffer sb = new StringBuffer(bufSize);
        //these act like part of a stack and store part of the write command
        int writeLoc = -1;
        int writeTotal = -1;
        //byte count of the previous data record, used to check that the next one follows it
        byte lastByteCount = 0;
        while ((line = br.readLine()) != null) {
            //format
            // :1 8hex 4hex 2hex n*2hex 2hex
            // : bytecount address recordType data cksum
            byteCount = (byte) Integer.parseInt(line.substring(1, 3), 16);
            address = Integer.parseInt(line.substring(3, 7), 16);
            recordType = (byte) Integer.parseInt(line.substring(7, 9), 16);
            switch (recordType) {
                case 0:
                    //data record
                    if (writeLoc == -1) {
                        //the first data 
                        writeLoc = address;
                        sb.append(line.substring(9, line.length() - 2));
                    } else {
                        if (writeTotal == -1 && address == (writeLoc + lastByteCount)) {
                            //the new data directly follow the first, so are part of totaling the data for next write
                            sb.append(line.substring(9, line.length() - 2));
                            writeTotal = address;
                        } else {
                            if (writeTotal != -1 && address == (writeTotal + lastByteCount)) {
                                //the new data is part of the current write command
                                sb.append(line.substring(9, line.length() - 2));
                                writeTotal = address;
                            } else {
                                //this data is for a different location 
                                //add this to the msgs, reset the sb, and treat this as the first a new write
                                msgs.add(writeMsg(sb.toString(), writeLoc + extendedLinearAddress, toROM));
                                sb = new StringBuffer(bufSize);
                                sb.append(line.substring(9, line.length() - 2));
                                writeLoc = address;
                                writeTotal = -1;
                            }
                        }
                    }
                    lastByteCount = byteCount;
                    break;
                case 1:
                    //last data record 
                    if (sb.length() > 0) {
                        msgs.add(writeMsg(sb.toString(), writeLoc + extendedLinearAddress, toROM));
                        sb = new StringBuffer(bufSize);
                        writeLoc = -1;
                        writeTotal = -1;
                        lastByteCount = 0;
                    }
                    break;
                case 2:
                    //extended segment address record
                    if (sb.length() > 0) {
                        msgs.add(writeMsg(sb.toString(), writeLoc + extendedLinearAddress, toROM));
                        sb = new StringBuffer(bufSize);
                        writeLoc = -1;
                        writeTotal = -1;
                        lastByteCount = 0;
                    }
                    break;
                case 3:
                    //start segment address record - ignore
                    if (sb.length() > 0) {
                        msgs.add(writeMsg(sb.toString(), writeLoc + extendedLinearAddress, toROM));
                        sb = new StringBuffer(bufSize);
                        writeLoc = -1;
                        writeTotal = -1;
                        lastByteCount = 0;
                    }
                    extendedLinearAddress = 0;
                    break;
                case 4:
                    //extended linear address record
                    if (sb.length() > 0) {
                        msgs.add(writeMsg(sb.toString(), writeLoc + extendedLinearAddress, toROM));
                        sb = new StringBuffer(bufSize);
                        writeLoc = -1;
                        writeTotal = -1;
                        lastByteCount = 0;
                    }
                    extendedLinearAddress = (Integer.parseInt(line.substring(9, 11), 16) << 24) + (Integer.parseInt(line.substring(11, 13), 16) << 16);
                    break;
                case 5:
                    //start linear address record: ignored for our purposes
                    break;
                default:
                    //other record types are not supported
                    break;
            }
            //flush once the buffer is full
            if (sb.length() >= bufSize) {
                msgs.add(writeMsg(sb.toString(), writeLoc + extendedLinearAddress, toROM));
                sb = new StringBuffer(bufSize);
                writeLoc = -1;
                writeTotal = -1;
                lastByteCount = 0;
            }
        }
        br.close();
    }
}
