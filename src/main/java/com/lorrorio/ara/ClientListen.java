package com.lorrorio.ara;

import java.io.IOException;
import java.net.DatagramPacket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Receives UDP datagrams on Global.udpSocket and dispatches them by the first byte: types 1 to 4
 * are copied into Global.Rd1 to Rd4, OK/NG replies clear pending-operation flags, and the boot
 * banner and address packets drive the upgrade.
 */
class ClientListen implements Runnable {

    @Override
    public void run() {
        boolean Waiting;

        Waiting = true;
        // udpListen always returns true, so the loop ends only when the thread is interrupted.
        while (!Thread.currentThread().isInterrupted() && Waiting) {
            Waiting = udpListen();
        }
    }

    private boolean udpListen() {
        int sum = 0;
        byte EOT = (byte) 0xFF;

        if (Global.udpSocket != null) {
            // The buffer is new and zero-filled on every call, so any byte past the datagram reads
            // as 0 below.
            byte[] RdL1 = new byte[1024];
            DatagramPacket packet = new DatagramPacket(RdL1, RdL1.length);
            // Reset before receiving so this never carries the previous packet's length.
            Global.RdL = 0;
            try {
                Global.udpSocket.receive(packet);

                Global.RdL = packet.getLength();
                // Any datagram clears NoComm, which ClientSend increments on every send, so it
                // counts sends since the last reply.
                Global.NoComm = 0;
            } catch (IOException e) {
                e.printStackTrace();
                // Receive errors are only logged; the caller keeps listening.
                return true;
            }

            // Checksum: low byte of the sum of all bytes except the last one
            if(Global.RdL != 0 && !Global.Upgrade) {
                // Signed bytes give the same low byte as unsigned ones: 0x01 and 0x80 sum to 1 +
                // (-128) = -127, and -127 & 255 = 0x81, so the last byte must be 0x81.
                for (int i = 0; i < (Global.RdL - 1); i++) {
                    sum += RdL1[i];
                }
                sum = (char) (sum & 255);
                EOT = RdL1[Global.RdL - 1];
            }

            // Empty datagrams, bad checksums, packets over 256 bytes and anything received during
            // an upgrade skip this block. The limit is 256 because slot 255 of each Rd buffer is
            // overwritten with the length.
            if ((Global.RdL != 0) && !Global.Upgrade && (char)(sum & 255) == (EOT & 255) && (Global.RdL <= 256)) {
                Global.AutoConnect = false;
                if (RdL1[0] == 1)
                {
                    Arrays.fill(Global.Rd1, (char)0);
                    for (int i = 0; i < Global.RdL; i++)
                    {
                        // The byte-to-char cast sign-extends, so 0xF0 becomes 0xFFF0; the mask
                        // brings it back to 0xF0.
                        Global.Rd1[i] = (char)RdL1[i];
                        Global.Rd1[i] = (char)(Global.Rd1[i] & 255);
                    }
                    // Slot 255 holds the packet length, so for a 256-byte packet it replaces the
                    // checksum byte.
                    Global.Rd1[255] = (char)Global.RdL;

                    Global.NewData = true;
                    Global.loadRd1();
                }

                if (RdL1[0] == 2)
                {
                    Arrays.fill(Global.Rd2, (char)0);
                    for (int i = 0; i < Global.RdL; i++)
                    {
                        Global.Rd2[i] = (char)RdL1[i];
                        Global.Rd2[i] = (char)(Global.Rd2[i] & 255);
                    }
                    Global.Rd2[255] = (char)Global.RdL;

                    Global.LoadRd2();
                }

                // Type 3 is ignored while an upload is pending. Bytes from 34 up to the checksum
                // are compared with the stored Rd3. Unless First is set, a difference starts an
                // upload and Rd3 keeps its old content.
                if (RdL1[0] == 3 && !Global.Upload && !Global.Upload2)
                {
                    Global.WantResend = false;
                    for (int i = 34; i < (Global.RdL - 1); i++)
                    {
                        if ((Global.Rd3[i] & 255) != (RdL1[i] & 255))
                        {
                            Global.WantResend = true;
                            break;
                        }
                    }
                    if (Global.WantResend && !Global.First)
                    {
                        Global.Upload = true;
                        Global.Upload2 = true;
                        Global.WantResend = false;
                    }
                    else
                    {
                        // First lets one type-3 packet replace Rd3 without the comparison. The
                        // replies below set it again.
                        Global.First = false;
                        Arrays.fill(Global.Rd3,(char) 0);
                        for (int i = 0; i < Global.RdL; i++)
                        {
                            Global.Rd3[i] = (char)RdL1[i];
                            Global.Rd3[i] = (char)(Global.Rd3[i] & 255);
                        }
                        Global.Rd3[255] = (char)Global.RdL;
                        Global.Download = false;
                        Global.LoadRd3();
                    }
                }

                if (RdL1[0] == 4)
                {
                    Arrays.fill(Global.Rd4, (char)0);
                    for (int i = 0; i < Global.RdL; i++)
                    {
                        Global.Rd4[i] = (char)RdL1[i];
                        Global.Rd4[i] = (char)(Global.Rd4[i] & 255);
                    }
                    Global.Rd4[255] = (char)Global.RdL;
                    Global.LoadRd4();
                }

                if ((RdL1[0] == 79 && RdL1[1] == 75) || (RdL1[0] == 78 && RdL1[1] == 71))		// OK or NG
                {
                    RdL1[0] = 0;

                    if (Global.Upload)
                    {
                        if (RdL1[3] == 83 && RdL1[5] == 51)
                        {
                            Global.Download = true;
                            Global.Upload = false;
                            Global.Upload2 = false;
                        }
                    }

                    if (Global.UploadPIN)
                    {
                        if (RdL1[3] == 83 && RdL1[5] == 49)
                        {
                            Global.Download = true;
                            Global.UploadPIN = false;
                            Global.First = true;
                        }
                    }

                    if (Global.SendPIN)
                    {
                        if (RdL1[3] == 71 && RdL1[5] == 51)
                        {
                            Global.Download = true;
                            Global.SendPIN = false;
                        }
                    }

                    if (Global.ChangeWiFi)
                    {
                        if (RdL1[3] == 83 && RdL1[5] == 56)
                        {
                            Global.Download = true;
                            Global.ChangeWiFi = false;
                            Global.First = true;
                        }
                    }

                    if (Global.ChangeiLE)
                    {
                        if (RdL1[3] == 83 && RdL1[5] == 57)
                        {
                            Global.Download = true;
                            Global.ChangeiLE = false;
                            Global.First = true;
                        }
                    }

                    if (Global.FinishCalib)
                    {
                        if (RdL1[3] == 83 && (RdL1[5] == 54 || RdL1[5] == 55))
                        {
                            Global.Download = true;
                            Global.FinishCalib = false;
                            Global.SuccessCalib = false;
                            Global.ReadCalib = false;
                            Global.First = true;
                        }
                    }

                    if (Global.Calib)
                    {
                        if (RdL1[3] == 83 && (RdL1[5] == 52 || RdL1[5] == 53))
                        {
                            Global.ReadCalib = true;
                            Global.Calib = false;
                            Global.First = true;
                        }
                    }
                }
            }

            // This check runs on every datagram, even one with a bad checksum or one received
            // during an upgrade. It compares 11 buffer bytes, so a shorter datagram never matches.
            if (RdL1[0] == 65)
            {
                String RdLs = new String(RdL1, 0, 11, StandardCharsets.UTF_8);
                if (RdLs.equalsIgnoreCase("AW-TCS Boot")) {
                    // SdL is set from Sd before WriteOK, so ClientSend finds the lengths equal.
                    // Setting Upgrade turns off the checksum path above.
                    Global.Sd = "BoOt".getBytes();
                    Global.SdL = Global.Sd.length;
                    Global.WriteOK = true;
                    Global.StartUpgrade = true;
                    Global.Upgrade = true;
                    Global.UpgrAddr = 0;
                }
            }

            if (Global.Upgrade && RdL1[0] == 0x50)
            {
                // Bytes 1 and 2 form a big-endian address: 0x12, 0x34 give 0x1234 = 4660. Masking
                // keeps bytes of 0x80 and above from going negative.
                Global.UpgrAddr = ((RdL1[1] & 255) << 8) + (RdL1[2] & 255);
                Global.UpgrAddr2 = ((RdL1[1] & 255) << 8) + (RdL1[2] & 255);
            }
        }


        return true;
    }
}
