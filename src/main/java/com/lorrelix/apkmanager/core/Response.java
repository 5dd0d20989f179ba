/*
 * Wraps the outcome of one request: a status model, the caller's request, download progress, an
 * exception, a validity flag with an invalid-type code, and an event. Instances come only from
 * getInvalidResponse. Each starts with isValid false, and interceptors set it to true once they
 * handle the action. The event can be assigned only once.
 */
package com.lorrelix.apkmanager.core;

import com.lorrelix.apkmanager.db.StatusModel;

public class Response {

    private final StatusModel statusModel;
    public final RequestProtocol request;
    private DownloadInfo info;
    public Exception e;
    /**
     * 是否为有效出错请求
     */
    public int invalidType;
    public boolean isValid;
    private Event event;

    public static Response getInvalidResponse(RequestProtocol request, StatusModel model) {
        return getInvalidResponse(request, model, InvalidType.UNKNOWN);
    }

    public static Response getInvalidResponse(RequestProtocol request, StatusModel model, int invalidType) {
        // A ModifiableRequest is unwrapped to its origin request, so response.request is always
        // the object the caller passed in.
        Response response = new Response(request instanceof ModifiableRequest
                ? ((ModifiableRequest) request).getOriginRequest() : request, model);
        response.isValid = false;
        response.invalidType = invalidType;
        return response;
    }

    private Response(RequestProtocol request, StatusModel statusModel) {
        this.request = request;
        this.statusModel = statusModel;
        //dispatcher information first call make status compatible
        if (info == null && statusModel != null) {
            info = new DownloadInfo(0L, statusModel.getTotal(), statusModel.getSofar());
        }
    }

    public int status() {
        // The code 32 is returned when there is no status model. DatabaseInterceptor uses the same
        // code for a newly created status and for failed downloads.
        return statusModel != null ? statusModel.getStatus() : 32;
    }

    public DownloadInfo info() {
        return info;
    }

    public void setInfo(DownloadInfo info) {
        this.info = info;
    }

    public Event event() {
        return this.event;
    }

    public void setEvent(Event e) {
        // A second call throws instead of overwriting, so an event set by one interceptor cannot
        // be silently replaced further up the chain.
        if (this.event != null) {
            throw new RuntimeException("repeat set action");
        }
        this.event = e;
    }

    @Override
    public String toString() {
        return "Response{" +
                ", e=" + e +
                "invalidType=" + invalidType +
                ", isValid=" + isValid +
                ", request=" + request +
                ", info=" + info +
                ", status=" + status() +
                "}";
    }

    /**
     * Codes stored in invalidType. The two-argument getInvalidResponse uses UNKNOWN.
     */
    public static class InvalidType {
        public static final int UNKNOWN = -1;
        public static final int NETWORK_STRATEGY_DENY = 0;
        public static final int DELETE_FILE_FAILED = 1;
        public static final int IO_ERROR = 2;
    }
}
