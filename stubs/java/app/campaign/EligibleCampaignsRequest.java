// Stand-in: the in-app messaging service's fetch request message, which no served package holds.
// An empty protobuf-lite message (its fields are the service's); unknown fields round-trip.
package app.campaign;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;

public final class EligibleCampaignsRequest extends GeneratedMessageLite<EligibleCampaignsRequest, EligibleCampaignsRequest.Builder> {
    private static final EligibleCampaignsRequest DEFAULT_INSTANCE = new EligibleCampaignsRequest();
    private static final Parser<EligibleCampaignsRequest> PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);

    static {
        GeneratedMessageLite.registerDefaultInstance(EligibleCampaignsRequest.class, DEFAULT_INSTANCE);
    }

    public static EligibleCampaignsRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final class Builder extends GeneratedMessageLite.Builder<EligibleCampaignsRequest, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }
    }

    @Override
    protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: return new EligibleCampaignsRequest();
            case NEW_BUILDER: return new Builder();
            case BUILD_MESSAGE_INFO: return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0000", null);
            case GET_DEFAULT_INSTANCE: return DEFAULT_INSTANCE;
            case GET_PARSER: return PARSER;
            case GET_MEMOIZED_IS_INITIALIZED: return (byte) 1;
            default: return null;
        }
    }
}
