/*
 * A tag of 256 four-byte pages behind a proxy tag service: only WRITE and READ work, no page is
 * read-only or locked, and once takeAwayAfter runs out every command reports a lost tag.
 */
package standin;

import android.nfc.INfcTag;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * Stand-in for an NFC tag (a device, which can't be had here): a MIFARE Ultralight-like tag with
 * NfcA and MifareUltralight, served through an INfcTag of its own. WRITE (A2, page, 4 bytes)
 * stores the page and answers ACK 0A; READ (30, page) answers the 16 bytes from that page on. A
 * tag taken away fails every command, as a lost tag does.
 */
public class TagStandIn implements InvocationHandler {
    private static final int PAGES = 256;
    private final byte[] memory = new byte[PAGES * 4];
    private int commandsLeft = Integer.MAX_VALUE;

    /**
     * The tag as Android hands it to an app. Robolectric's connect() does not reach the tag
     * service, so the tag is marked connected through MifareUltralight, the technology that an
     * app asking for "mifare" picks on it.
     */
    public Tag tag() {
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0);
        nfcA.putByteArray("atqa", new byte[]{0x44, 0x00});
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(),
                new Class<?>[]{INfcTag.class}, this);
        Tag tag = new Tag(new byte[]{0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66},
                new int[]{TagTechnology.NFC_A, TagTechnology.MIFARE_ULTRALIGHT},
                new Bundle[]{nfcA, new Bundle()}, 1, 1L, service);
        tag.setConnectedTechnology(TagTechnology.MIFARE_ULTRALIGHT);
        return tag;
    }

    /** The tag is taken away once it has answered this many more commands. */
    public void takeAwayAfter(int commands) {
        commandsLeft = commands;
    }

    /** The four bytes of one page. */
    public byte[] page(int page) {
        return Arrays.copyOfRange(memory, page * 4, page * 4 + 4);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "isTagUpToDate":
                return true;
            case "isPresent":
                return commandsLeft > 0;
            case "transceive":
                return transceive((byte[]) args[1]);
            default:
                Class<?> type = method.getReturnType();
                return type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : null;
        }
    }

    private TransceiveResult transceive(byte[] command) {
        if (commandsLeft-- <= 0) {
            return new TransceiveResult(TransceiveResult.RESULT_TAGLOST, null);
        }
        int page = command.length > 1 ? command[1] & 0xFF : PAGES;
        if ((command[0] & 0xFF) == 0xA2 && command.length == 6 && page < PAGES) {
            System.arraycopy(command, 2, memory, page * 4, 4);
            return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, new byte[]{0x0A});
        }
        if (command[0] == 0x30 && command.length == 2 && page < PAGES) {
            byte[] answer = new byte[16];
            for (int i = 0; i < answer.length; i++) {
                // Reading near the end wraps to page 0 of this 1024-byte memory, whereas a real
                // Ultralight wraps after page 15.
                answer[i] = memory[(page * 4 + i) % memory.length];
            }
            return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, answer);
        }
        return new TransceiveResult(TransceiveResult.RESULT_FAILURE, null);
    }
}
