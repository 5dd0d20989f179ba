/* Stand-in for the WeChat open SDK (not served by any registry): only what the app calls; the share goes to the WeChat app by an Intent. */
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
