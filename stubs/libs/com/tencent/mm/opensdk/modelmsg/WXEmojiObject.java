/* Stand-in for the WeChat open SDK (not served by any registry): only what the app calls; the share goes to the WeChat app by an Intent. */
package com.tencent.mm.opensdk.modelmsg;

public class WXEmojiObject implements WXMediaMessage.IMediaObject {
    public String emojiPath;
    public byte[] emojiData;

    public void setEmojiPath(String emojiPath) {
        this.emojiPath = emojiPath;
    }

    public void setEmojiData(byte[] emojiData) {
        this.emojiData = emojiData;
    }
}
