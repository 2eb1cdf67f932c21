package com.lorrorio.ara;

import java.io.IOException;
import java.net.DatagramPacket;

/**
 * Sends Global.Sd to Global.serverAddr on UDP port 10001 whenever WriteOK is set.
 */
class ClientSend implements Runnable {
    private byte[] _Sd = new byte[1024];
    private int _SdL = 0;

    @Override
    public void run() {
        while(!Thread.currentThread().isInterrupted())
        {
            if (Global.WriteOK && (Global.serverAddr != null))
            {
                boolean err;
                err = false;

                if (Global.SdL != 0) _SdL = Global.SdL; else err = true;

                // A message goes out only when SdL is nonzero and equals Sd.length. On a mismatch
                // WriteOK stays set and the check repeats on the next pass.
                if (Global.Sd.length == _SdL)
                    _Sd = Global.Sd;
                else
                    err = true;

                if (Global.udpSocket != null && (_Sd.length == _SdL) && (_SdL != 0) && !err) {
                    DatagramPacket packet = new DatagramPacket(_Sd, _SdL, Global.serverAddr, 10001);
                    try {
                        // A failed send is only logged; the message is still cleared and counted
                        // in NoComm.
                        Global.udpSocket.send(packet);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Global.Sd = "".getBytes();
                    Global.NoComm++;
                    _SdL = 0;
                    Global.SdL = 0;
                    Global.WriteOK = false;
                }

                if (Global.WriteOK && Global.SdL == 0) Global.WriteOK = false;
            }
        }
    }
}
