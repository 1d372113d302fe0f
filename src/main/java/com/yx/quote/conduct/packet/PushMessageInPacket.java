package com.yx.quote.conduct.packet;

/** A message the quote server pushes to the app (type and its content). */
public class PushMessageInPacket {
    private final int type;
    private final String content;

    public PushMessageInPacket(int type, String content) {
        this.type = type;
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
