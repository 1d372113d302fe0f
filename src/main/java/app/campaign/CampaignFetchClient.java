package app.campaign;

import hpa.MethodDefinition;

public abstract class CampaignFetchClient {

    private static volatile MethodDefinition
        instance;

    // Lazily builds the unary method definition (double-checked locking).
    public static MethodDefinition
    getInstance() {
        MethodDefinition
            result = instance;
        if (result == null) {
            synchronized (CampaignFetchClient.class) {
                result = instance;
                if (result == null) {
                    instance = result =
                        MethodDefinition.newBuilder()
                            .setType(MethodDefinition.CallType.UNARY)
                            .setFullMethodName(
                                MethodDefinition
                                    .fullMethodName(
                                        "google.internal.firebase.inappmessaging.v1.sdkserving.InAppMessagingSdkServing",
                                        "FetchEligibleCampaigns"))
                            .setSampledToLocalTracing(true)
                            .setRequestMarshaller(
                                pub.ProtoMarshallers
                                    .marshaller(
                                        EligibleCampaignsRequest
                                            .getDefaultInstance()))
                            .setResponseMarshaller(
                                pub.ProtoMarshallers
                                    .marshaller(
                                        FunctionObserver
                                            .getDefaultInstance()))
                            .build();
                }
            }
        }
        return result;
    }

    public static FetchRequest create(hpa.RpcChannel channel) {
        return (FetchRequest) ixq.BlockingStub.newStub(
            new ixq.BaseStub.StubFactory() {
                @Override
                public FetchRequest newStub(hpa.RpcChannel channel,
                                            hpa.CallSettings callOptions) {
                    return new FetchRequest(channel, callOptions);
                }
            },
            channel);
    }

    public static final class FetchRequest
        extends ixq.BlockingStub {
        public FunctionObserver execute(EligibleCampaignsRequest fetchRequest) {
            return (FunctionObserver) ixq.RpcCalls.blockingUnaryCall(getChannel(),
                getInstance(),
                getCallSettings(),
                fetchRequest);
        }

        @Override
        protected FetchRequest build(
            hpa.RpcChannel channel,
            hpa.CallSettings callOptions) {
            return new FetchRequest(channel, callOptions);
        }

        private FetchRequest(hpa.RpcChannel channel,
                             hpa.CallSettings callOptions) {
            super(channel, callOptions);
        }
    }
}
