/*
 * Declares an abstract gRPC stub factory that adds no members of its own.
 */
package app.campaign;

abstract class AbstractCampaignRequestFactory implements
    io.grpc.stub.AbstractStub.StubFactory {}
