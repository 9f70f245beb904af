package com.alnedex.model.video.message;

/**
 * The header of a command: a 4-byte tag, the command type and the XML body's length.
 */
public class MsgHead {

    /**
     * The tests write these four bytes, then the command type and the body length as big-endian
     * ints: 12 bytes in all.
     */
    private static final byte[] TAG = {'H', 'E', 'A', 'D'};

    private final int cmdType;
    private final int length;
    private final String xmlString;

    public MsgHead(int cmdType, int length, String xmlString) {
        this.cmdType = cmdType;
        this.length = length;
        this.xmlString = xmlString;
    }

    public byte[] getTag() {
        return TAG;
    }

    public int getCmdType() {
        return cmdType;
    }

    public int getLength() {
        return length;
    }

    public String getXmlString() {
        return xmlString;
    }
}
