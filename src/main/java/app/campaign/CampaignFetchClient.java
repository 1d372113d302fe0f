/*
 * Defines a unary gRPC call that sends an EligibleCampaignsRequest and gets back a
 * FunctionObserver, plus a blocking stub for making it. getInstance lazily builds and caches the
 * shared method descriptor, with protobuf-lite marshallers made from each message's default
 * instance. create wraps a channel in a FetchRequest stub through an anonymous factory.
 * FetchRequest.execute runs the call using that cached descriptor.
 */
package app.campaign;

import io.grpc.MethodDescriptor;

public abstract class CampaignFetchClient {

    /**
     * Volatile is needed for double-checked locking, so other threads see a fully built descriptor
     * rather than a partly constructed one.
     */
    private static volatile MethodDescriptor
        instance;

    // Lazily builds the unary method definition (double-checked locking).
    public static MethodDescriptor
    getInstance() {
        // Copying into a local means the fast path, once built, does a single volatile read.
        MethodDescriptor
            result = instance;
        if (result == null) {
            synchronized (CampaignFetchClient.class) {
                // Re-read under the lock because another thread may have built the descriptor
                // between the first check and acquiring the lock.
                result = instance;
                if (result == null) {
                    instance = result =
                        MethodDescriptor.<EligibleCampaignsRequest, FunctionObserver>newBuilder()
                            .setType(MethodDescriptor.MethodType.UNARY)
                            .setFullMethodName(
                                MethodDescriptor
                                    .generateFullMethodName(
                                        "google.internal.firebase.inappmessaging.v1.sdkserving.InAppMessagingSdkServing",
                                        "FetchEligibleCampaigns"))
                            .setSampledToLocalTracing(true)
                            .setRequestMarshaller(
                                io.grpc.protobuf.lite.ProtoLiteUtils
                                    .marshaller(
                                        EligibleCampaignsRequest
                                            .getDefaultInstance()))
                            .setResponseMarshaller(
                                io.grpc.protobuf.lite.ProtoLiteUtils
                                    .marshaller(
                                        FunctionObserver
                                            .getDefaultInstance()))
                            .build();
                }
            }
        }
        return result;
    }

    public static FetchRequest create(io.grpc.Channel channel) {
        // gRPC's newStub passes this channel and default call options to the factory, which
        // returns the concrete FetchRequest.
        return (FetchRequest) io.grpc.stub.AbstractBlockingStub.newStub(
            new io.grpc.stub.AbstractStub.StubFactory() {
                @Override
                public FetchRequest newStub(io.grpc.Channel channel,
                                            io.grpc.CallOptions callOptions) {
                    return new FetchRequest(channel, callOptions);
                }
            },
            channel);
    }

    public static final class FetchRequest
        extends io.grpc.stub.AbstractBlockingStub {
        public FunctionObserver execute(EligibleCampaignsRequest fetchRequest) {
            // Blocks the calling thread until the single reply arrives; a failed call is raised as
            // a gRPC status exception.
            return (FunctionObserver) io.grpc.stub.ClientCalls.blockingUnaryCall(getChannel(),
                getInstance(),
                getCallOptions(),
                fetchRequest);
        }

        /**
         * AbstractStub's with-style methods call this to make a copy carrying changed call
         * options.
         */
        @Override
        protected FetchRequest build(
            io.grpc.Channel channel,
            io.grpc.CallOptions callOptions) {
            return new FetchRequest(channel, callOptions);
        }

        /**
         * Private, so stubs come only from create or from build.
         */
        private FetchRequest(io.grpc.Channel channel,
                             io.grpc.CallOptions callOptions) {
            super(channel, callOptions);
        }
    }
}
