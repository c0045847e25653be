/*
 * Opens an Android TagTechnology on a discovered tag, trying the requested names in list order and
 * mapping each to the technology classes it covers. connect() must come before the getters hold
 * values, and close() releases what connect() opened. The chosen short name and handle stay in
 * fields between those calls.
 */
package com.gizwits.gizwifisdk.api.nfc;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.nfc.tech.TagTechnology;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Connects a tag through the first of the asked technologies that it has. Names are Android's
 * (NfcA, Ndef, ...) or the generic ones: "mifare" (MifareClassic or MifareUltralight),
 * "iso15693" (NfcV) and "felica" (NfcF).
 */
public class TagTechnologyRequest {
    /**
     * Order matters: the first entry whose technology the tag lists is the only one tried.
     */
    private final List<String> techs;
    private String techType;
    private TagTechnology techHandle;

    public TagTechnologyRequest(List<String> techs) {
        this.techs = techs;
    }

    /**
     * Example: for ["mifare", "Ndef"] and a tag listing MifareUltralight and Ndef, "mifare"
     * expands to MifareClassic then MifareUltralight, the second one matches, and techType becomes
     * "MifareUltralight".
     */
    public boolean connect(Tag tag) {
        // Cleared first so a call with no match leaves both getters returning null rather than an
        // earlier tag's values.
        techType = null;
        techHandle = null;
        // getTechList() holds full class names such as "android.nfc.tech.NfcA", which is why the
        // short name gets the package prefix below.
        List<String> tagTechs = Arrays.asList(tag.getTechList());
        for (String tech : techs) {
            String[] names;
            if (tech.equals("mifare")) {
                names = new String[]{"MifareClassic", "MifareUltralight"};
            } else if (tech.equals("iso15693")) {
                names = new String[]{"NfcV"};
            } else if (tech.equals("felica")) {
                names = new String[]{"NfcF"};
            } else {
                // Any other entry is taken as Android's short class name, for example "IsoDep" or
                // "Ndef".
                names = new String[]{tech};
            }
            for (String name : names) {
                if (tagTechs.contains("android.nfc.tech." + name)) {
                    techType = name;
                    // The handle is stored before connect(), so after a failed connect the getters
                    // still return this technology.
                    techHandle = get(name, tag);
                    try {
                        techHandle.connect();
                        return true;
                    } catch (Exception e) {
                        // A failed connect ends the search with false; later entries in the list
                        // are not tried.
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Names outside the switch fall to Ndef.get(tag), so "Ndef" needs no case of its own.
     */
    private static TagTechnology get(String name, Tag tag) {
        switch (name) {
            case "MifareClassic":
                return MifareClassic.get(tag);
            case "MifareUltralight":
                return MifareUltralight.get(tag);
            case "NfcA":
                return NfcA.get(tag);
            case "NfcB":
                return NfcB.get(tag);
            case "NfcF":
                return NfcF.get(tag);
            case "NfcV":
                return NfcV.get(tag);
            case "IsoDep":
                return IsoDep.get(tag);
            default:
                return Ndef.get(tag);
        }
    }

    /** Closes the connected technology, once the write on it is over. */
    public void close() {
        try {
            if (techHandle != null) {
                techHandle.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getTechType() {
        return techType;
    }

    public TagTechnology getTechHandle() {
        return techHandle;
    }
}
