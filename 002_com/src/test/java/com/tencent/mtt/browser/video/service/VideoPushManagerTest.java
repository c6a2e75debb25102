/*
 * Builds JCE-encoded VideoPushData messages around a BarragePushData and feeds them to the
 * VideoPushManager singleton. A push with eType 1 goes to the callback registered under its iHash
 * and carries the inner vPushData bytes. Another eType, bytes that do not decode, and null reach
 * no one. A callback that throws RemoteException is dropped after its first failure.
 */
package com.tencent.mtt.browser.video.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import MTT.BarragePushData;
import MTT.VideoPushData;

import android.os.RemoteException;

import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.common.push.IPushResponseCallBack;
import com.tencent.common.push.PushResponse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoPushManagerTest {

    /**
     * Serializes a JCE struct into its byte form.
     */
    private static byte[] encode(JceStruct struct) {
        JceOutputStream os = new JceOutputStream();
        struct.writeTo(os);
        return os.toByteArray();
    }

    /**
     * The barrage is encoded first and nested as bytes in vPushData, so each message is two
     * encodings deep.
     */
    private static byte[] push(int type, String hash) {
        BarragePushData barrage = new BarragePushData();
        barrage.iHash = hash;
        VideoPushData data = new VideoPushData();
        data.eType = type;
        data.vPushData = encode(barrage);
        return encode(data);
    }

    /**
     * Records every delivery before failing, so a call made to a gone receiver is still counted.
     */
    private static class Receiver extends IPushResponseCallBack.Stub {
        final List<byte[]> received = new ArrayList<byte[]>();
        boolean gone;

        @Override
        public void onReceiveData(PushResponse response) throws RemoteException {
            received.add(response.data);
            if (gone) {
                // Thrown after recording, the way a binder call to a dead client fails.
                throw new RemoteException();
            }
        }
    }

    @Test
    public void barragePushReachesThePlayerRegisteredUnderItsHash() {
        Receiver player = new Receiver();
        Receiver other = new Receiver();
        VideoPushManager.getInstance().registerCallback("12345", player);
        // Each test uses its own hashes, because the manager is a singleton shared by every test
        // in the run.
        VideoPushManager.getInstance().registerCallback("999", other);

        byte[] message = push(1, "12345");
        VideoPushManager.getInstance().dispatchPushData(message);

        assertEquals(1, player.received.size());
        // The player gets the inner barrage bytes, not the whole message.
        assertArrayEquals(VideoPushManager.parseVideoPushData(message).vPushData, player.received.get(0));
        assertEquals(0, other.received.size());
    }

    @Test
    public void otherPushTypesAndUndecodableDataAreDropped() {
        Receiver player = new Receiver();
        VideoPushManager.getInstance().registerCallback("777", player);

        VideoPushManager.getInstance().dispatchPushData(push(2, "777"));
        // Three bytes that do not decode, and null, must both be ignored without throwing.
        VideoPushManager.getInstance().dispatchPushData(new byte[] {1, 2, 3});
        VideoPushManager.getInstance().dispatchPushData(null);

        assertEquals(0, player.received.size());
    }

    @Test
    public void aReceiverThatIsGoneIsUnregistered() {
        Receiver player = new Receiver();
        player.gone = true;
        VideoPushManager.getInstance().registerCallback("4242", player);

        VideoPushManager.getInstance().dispatchPushData(push(1, "4242"));
        VideoPushManager.getInstance().dispatchPushData(push(1, "4242"));

        // Only the first push reached the receiver; the RemoteException on that call removed its
        // registration before the second push.
        assertEquals(1, player.received.size());
    }
}
